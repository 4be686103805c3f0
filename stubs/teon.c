/* Stand-in for the game engine libteon.so (not part of this project): one JNI function for each
 * native method of the Java layer. Each hands its arguments to android.util.Log.i("teon", ...),
 * so a run or a test sees what reached the engine. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void teon_log(JNIEnv *env, const char *format, ...) {
    char text[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "teon");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Up to four string arguments are shown in one call: each takes its own buffer. */
static const char *text_of(JNIEnv *env, jstring value, char *buffer, size_t size) {
    if (value == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buffer;
}

#define B(x) ((x) ? "true" : "false")
#define LL(x) ((long long) (x))

JNIEXPORT jboolean JNICALL Java_com_dortara_java_helper_notifyAudioLevelChange(JNIEnv *env, jclass cls, jlong a, jlong b, jlong c, jint level) {
    teon_log(env, "notifyAudioLevelChange %lld %lld %lld %d", LL(a), LL(b), LL(c), level);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dortara_java_helper_notifyBatteryChange(JNIEnv *env, jclass cls, jlong a, jlong b, jlong c, jboolean charging, jint level, jint temperature, jint voltage) {
    teon_log(env, "notifyBatteryChange %lld %lld %lld %s %d %d %d", LL(a), LL(b), LL(c), B(charging), level, temperature, voltage);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dortara_java_helper_freedPrefabFileUnzipInfoCallback(JNIEnv *env, jclass cls, jlong total, jlong done) {
    teon_log(env, "freedPrefabFileUnzipInfoCallback %lld %lld", LL(total), LL(done));
}

JNIEXPORT void JNICALL Java_com_dortara_java_helper_wechatQrCodeAuthCallback(JNIEnv *env, jclass cls, jlong status, jint errCode) {
    teon_log(env, "wechatQrCodeAuthCallback %lld %d", LL(status), errCode);
}

JNIEXPORT void JNICALL Java_com_lantenor_teon_TeonActivity_firebaseRemoteCallBack(JNIEnv *env, jobject self, jlong key, jlong cached, jboolean ret, jstring callback) {
    char s1[512];
    teon_log(env, "firebaseRemoteCallBack %lld %lld %s %s", LL(key), LL(cached), B(ret), text_of(env, callback, s1, sizeof s1));
}

JNIEXPORT void JNICALL Java_com_dortara_java_GoogleBillingManager_launchPurchaseCallback(JNIEnv *env, jobject self, jlong id, jlong seq, jstring productId, jstring json, jint code, jstring message) {
    char s1[256], s2[1024], s3[256];
    teon_log(env, "launchPurchaseCallback %lld %lld %s %s %d %s", LL(id), LL(seq), text_of(env, productId, s1, sizeof s1), text_of(env, json, s2, sizeof s2), code, text_of(env, message, s3, sizeof s3));
}

JNIEXPORT void JNICALL Java_com_dortara_java_GooglePlayManager_googleSignInCallback(JNIEnv *env, jobject self, jlong id, jlong seq, jint code) {
    teon_log(env, "googleSignInCallback %lld %lld %d", LL(id), LL(seq), code);
}

JNIEXPORT void JNICALL Java_com_dortara_java_VideoManager_videoPlayExitCallback(JNIEnv *env, jobject self, jlong session, jint seconds, jlong token) {
    teon_log(env, "videoPlayExitCallback %lld %d %lld", LL(session), seconds, LL(token));
}

JNIEXPORT void JNICALL Java_com_dortara_java_SurfaceEditText_notifyInputText(JNIEnv *env, jclass cls, jlong a, jlong b, jlong c, jlong d, jstring text, jlong ptr) {
    char s1[1024];
    teon_log(env, "notifyInputText %lld %lld %lld %lld %s %lld", LL(a), LL(b), LL(c), LL(d), text_of(env, text, s1, sizeof s1), LL(ptr));
}

JNIEXPORT void JNICALL Java_com_dortara_java_TranslatorManager_translateCallback(JNIEnv *env, jobject self, jlong callback, jlong data, jstring text) {
    char s1[1024];
    teon_log(env, "translateCallback %lld %lld %s", LL(callback), LL(data), text_of(env, text, s1, sizeof s1));
}

JNIEXPORT void JNICALL Java_com_dortara_java_BranchManager_branchLinkCallback(JNIEnv *env, jobject self, jlong callback, jlong data, jstring link) {
    char s1[1024];
    teon_log(env, "branchLinkCallback %lld %lld %s", LL(callback), LL(data), text_of(env, link, s1, sizeof s1));
}

JNIEXPORT void JNICALL Java_com_dortara_java_RoomManager_roomEventCallback(JNIEnv *env, jobject self, jlong callback, jlong data, jint event, jint result, jstring roomId) {
    char s1[256];
    teon_log(env, "roomEventCallback %lld %lld %d %d %s", LL(callback), LL(data), event, result, text_of(env, roomId, s1, sizeof s1));
}

JNIEXPORT void JNICALL Java_com_dortara_java_RoomManager_micPermissionCallback(JNIEnv *env, jobject self, jlong callback, jlong data, jboolean granted) {
    teon_log(env, "micPermissionCallback %lld %lld %s", LL(callback), LL(data), B(granted));
}
