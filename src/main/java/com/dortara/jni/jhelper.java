/*
 * Exposes a flat set of static entry points that each forward their arguments, in the same order,
 * to a static method on helper, the GooglePlayManager singleton or the running TeonActivity, and
 * hand back that method's result unchanged. The class holds no state, so each call is independent
 * and any lasting effect lives in the callee. Only a few methods do more than forward: the WeChat
 * auth guard, callIme_passthru with its fixed defaults, getFirebaseRemoteConfig with its cast and
 * argument reordering, and openWebPanel with its constant result. Long arguments named as pointers
 * or callbacks are carried through as plain numbers, and array arguments serve as output slots the
 * callee can fill.
 */
package com.dortara.jni;

import android.app.NativeActivity;
import android.graphics.Bitmap;

import com.dortara.java.GooglePlayManager;
import com.dortara.java.helper;
import com.lantenor.teon.TeonActivity;

public class jhelper {
    public static void activityFinish() {
        helper.exitApp();
    }

    /**
     * Checks for WeChat first, so helper.sendWechatAuthRequest is reached only when
     * checkWechatisInstalled is true. Otherwise the notice below is raised and false is returned
     * without any request being attempted.
     */
    public static boolean sendWechatAuthRequest() {
        if (helper.checkWechatisInstalled()) {
            return helper.sendWechatAuthRequest();
        }
        // WeChat is missing, so the request cannot be sent
        helper.notifyWechatNotInstalled();
        return false;
    }

    /**
     * Forwards every argument unchanged, including the hint and the single-line flag, so it
     * behaves exactly like ime. The long arguments pass through as plain numbers and are never
     * read here.
     */
    public static void callIme_buffered(NativeActivity nActivity,
                                        long inputed_text_buffer_ptr,
                                        long customTCB,
                                        long largest_length,
                                        long selection_start,
                                        int mode,
                                        long selection_end,
                                        int width,
                                        int marginY,
                                        String hint,
                                        boolean asASingleLine) {
        helper.showTextInput(nActivity, inputed_text_buffer_ptr, customTCB, largest_length, selection_start,
                mode, selection_end, width, marginY, hint, asASingleLine);
    }

    /**
     * Makes the same helper.showTextInput call as callIme_buffered, but the caller gives no hint
     * or line choice: a null hint and false for asASingleLine are supplied here.
     */
    public static void callIme_passthru(NativeActivity nActivity,
                                        long inputed_text_buffer_ptr,
                                        long customTCB,
                                        long largest_length,
                                        long selection_start,
                                        int mode,
                                        long selection_end,
                                        int width,
                                        int marginY) {
        helper.showTextInput(nActivity, inputed_text_buffer_ptr, customTCB, largest_length, selection_start,
                mode, selection_end, width, marginY, null, false);
    }

    public static boolean checkAdmob() {
        return helper.isAdmobInstalled();
    }

    public static boolean checkAndGrantPermission() {
        return helper.requestPermissions();
    }

    public static boolean checkAppDocumentFiles() {
        return helper.hasStaleFiles();
    }

    public static boolean checkHasBlackListApp(String[] bundleNameList, String[] installedInfoList) {
        return helper.checkHasBlackListApp(bundleNameList, installedInfoList);
    }

    public static boolean checkIsDeviceRooted() {
        return helper.checkIsDeviceRooted();
    }

    public static boolean checkIsEmulator() {
        return helper.checkIsEmulator();
    }

    /**
     * Returns helper's int status as is. call_back_ptr is handed along untouched, and title and
     * description are only forwarded.
     */
    public static int checkMicPermission(boolean needPermission, String title, String description, long call_back_ptr) {
        return helper.requestAudioPermission(needPermission, title, description, call_back_ptr);
    }

    public static boolean checkPermission() {
        return helper.hasAllPermissions();
    }

    public static boolean checkVPN() {
        return helper.isVpnActive();
    }

    public static boolean checkWechatisInstalled() {
        return helper.checkWechatisInstalled();
    }

    public static void cleanWechatAuthCode() {
        helper.cleanWechatAuthCode();
    }

    /**
     * Passes the raw text bytes and the sizes array straight to helper. Java arrays are passed by
     * reference, so anything helper writes into sizes is visible to the caller afterwards.
     * textToBitmapPOT makes the same kind of call without the color and outline arguments.
     */
    public static Bitmap colorTextToBitmapPOT(byte[] text,
                                              int[] sizes, int fontSize,
                                              int strokeWidth, int paintStyle,
                                              int textColor, int outlineColor,
                                              int outlineStyle) {
        return helper.colorTextToBitmap(text, sizes, fontSize, strokeWidth, paintStyle, textColor, outlineColor, outlineStyle);
    }

    public static boolean completePurchase(String jSku) {
        return helper.consumeBillingPurchase(jSku);
    }

    public static String decryptAES(String encrypted, String key) {
        return helper.decryptAes(encrypted, key);
    }

    public static void destroy(NativeActivity nActivity) {
        helper.unregisterReceivers(nActivity);
    }

    public static String encryptAES(String text, String key) {
        return helper.encryptAes(text, key);
    }

    public static void eventFirstCharacter() {
        helper.eventFirstCharacter();
    }

    public static void eventFirstIapPay() {
        helper.eventFirstIapPay();
    }

    public static void eventLevelUp(int jlevel) {
        helper.eventLevelUp(jlevel);
    }

    public static void eventLogin() {
        helper.eventLogin();
    }

    public static void eventPayLog(String log) {
        helper.eventPayLog(log);
    }

    public static void eventStepTutorialMission(int jstep) {
        helper.eventStepTutorialMission(jstep);
    }

    /**
     * Delegates to helper.prepareResources. The caller can read back, through the same array
     * reference, any status values the callee stores in prefab_status.
     */
    public static boolean freedPrefabFile(NativeActivity nActivity, String prefabDirName, int[] prefab_status) {
        return helper.prepareResources(nActivity, prefabDirName, prefab_status);
    }

    public static boolean freedVulkanSpvFiles() {
        return helper.extractDefaultAssets();
    }

    public static void gemInit(NativeActivity nActivity, String userid, String gslbInfo) {
        helper.gemInit(nActivity, userid, gslbInfo);
    }

    public static boolean generateBranchDeeplink(String channel, String buttonText, String alias, String author, String tags,
                                                 String title, String description, long index, long timestamp, boolean showShare) {
        return helper.createBranchLink(channel, buttonText, alias, author, tags, title, description, index,
                timestamp, showShare);
    }

    /**
     * The errorCode array acts as an output slot, so anything helper stores in it reaches the
     * caller alongside the boolean. getAdmobAppIdAndUnitId, getBranchParam, getDeviceSpaceInfo,
     * googlePlayGetLoginInfo and getSubscriptionInfo follow the same pattern with their arrays.
     */
    public static boolean getAdErrorCode(String[] errorCode) {
        return helper.getAdErrorCode(errorCode);
    }

    public static boolean getAdmobAppIdAndUnitId(String[] ids) {
        return helper.getAdIdsInto(ids);
    }

    public static String getAdvertisingId() {
        return helper.getAdvertisingId();
    }

    /**
     * The returned string is whatever helper.getDeviceId yields. In the same way, getImei,
     * getMacAddress and getDeviceUnionID return helper.getDeviceModel, getDeviceSerial and
     * getDeviceName, so callers get those values and nothing computed here.
     */
    public static String getAndroidID() {
        return helper.getDeviceId();
    }

    public static String getAppsFlyerId() {
        return helper.getAppsFlyerId();
    }

    public static boolean getBranchParam(String[] params) {
        return helper.fillBranchParams(params);
    }

    public static boolean getDeviceSpaceInfo(long[] deviceSize) {
        return helper.getStorageInfo(deviceSize);
    }

    public static String getDeviceUnionID() {
        return helper.getDeviceName();
    }

    /**
     * Reads through helper.getPref. saveEncryptValue writes through helper.savePref, the same
     * method TeonActivity.applyIntentOverrides uses for launch extras.
     */
    public static String getEncryptValue(String key) {
        return helper.getPref(key);
    }

    /**
     * The cast throws ClassCastException unless helper.getActivity() returns a TeonActivity. The
     * arguments are reordered on the way. fetchRemoteConfig takes (key, stateCb, pName, treeCb),
     * and its completion calls firebaseRemoteCallBack(stateCb, treeCb, success, pName). So
     * getFirebaseRemoteConfig("k", "p", 7, 9) later yields firebaseRemoteCallBack(7, 9, flag,
     * "p").
     */
    public static void getFirebaseRemoteConfig(String key, String pName, long stateCb, long treeCb) {
        ((TeonActivity) helper.getActivity()).fetchRemoteConfig(key, stateCb, pName, treeCb);
    }

    public static float getFontWidth(byte[] text, int fontSize) {
        return helper.getFontWidth(text, fontSize);
    }

    public static long getFreeMemorySize() {
        return helper.getAvailMemory();
    }

    public static String getImei() {
        return helper.getDeviceModel();
    }

    public static boolean getIsUseFullRes() {
        return helper.isUseFullRes();
    }

    public static int getIsWifi(NativeActivity nActivity) {
        return helper.getWifiFlag(nActivity);
    }

    public static int getLoginResultCode() {
        return helper.getLoginResultCode();
    }

    public static String getMacAddress() {
        return helper.getDeviceSerial();
    }

    public static void getMemInfo(NativeActivity nActivity, long[] deviceInfo) {
        helper.fillMemoryInfo(nActivity, deviceInfo);
    }

    public static String getOneSignalPlayerId() {
        return helper.getOneSignalPlayerIdOrZero();
    }

    public static String getPatchFileETag() {
        return helper.getPatchETag();
    }

    public static long getPatchFileHttpResponeSize() {
        return helper.getHttpResponseSize();
    }

    public static long getPrefabFileSize(NativeActivity nActivity) {
        return helper.getObbSize(nActivity);
    }

    public static int getPrefabVersion(NativeActivity nActivity) {
        return helper.getPrefabVersion(nActivity);
    }

    public static String getProductLocalPrice(String jString) {
        return helper.getFormattedPrice(jString);
    }

    public static String getSignatureContext(NativeActivity nActivity) {
        return helper.getSignatureCode(nActivity);
    }

    public static int getStoredPurchaseRetryCount() {
        return helper.getRetryCount();
    }

    public static boolean getSubscriptionInfo(String[] supportType) {
        return helper.fillBillingInfo(supportType);
    }

    public static void getSysInfo(NativeActivity nActivity, String[] appInfo, long[] confInfo) {
        helper.fillDeviceInfo(nActivity, appInfo, confInfo);
    }

    public static String getWechatAuthCode() {
        return helper.getWechatAuthCode();
    }

    public static boolean goToSettings(NativeActivity nActivity) {
        return helper.openAppSettings(nActivity);
    }

    public static boolean googlePlayGetLoginInfo(String[] openid) {
        return helper.fillAccountInfo(openid);
    }

    /**
     * Login and logout go to the GooglePlayManager singleton rather than helper, with fnPtr and
     * ptrToData forwarded unchanged. TeonActivity also calls that singleton's logout on destroy
     * and forwards activity results to it.
     */
    public static boolean googlePlayLogin(long fnPtr, long ptrToData) {
        return GooglePlayManager.getInstance().login(fnPtr, ptrToData);
    }

    public static boolean googlePlayLogout() {
        return GooglePlayManager.getInstance().signOut();
    }

    /**
     * Forwards to helper.showTextInput exactly as callIme_buffered does, with the same parameter
     * list.
     */
    public static void ime(NativeActivity nActivity,
                           long inputed_text_buffer_ptr,
                           long customTCB,
                           long largest_length,
                           long selection_start,
                           int mode,
                           long selection_end,
                           int width,
                           int marginY,
                           String hint,
                           boolean asASingleLine) {
        helper.showTextInput(nActivity, inputed_text_buffer_ptr, customTCB, largest_length, selection_start, mode,
                selection_end, width, marginY, hint, asASingleLine);
    }

    /**
     * Takes no activity argument, unlike the calls that open input; helper.dismissPopup is called
     * with nothing.
     */
    public static void ime_close() {
        helper.dismissPopup();
    }

    /**
     * keysHash, keysLen, fnPtr and ptrToData are only forwarded to helper.init, never read here;
     * the boolean comes from helper.
     */
    public static boolean init(NativeActivity nActivity, long keysHash, long keysLen, long fnPtr, long ptrToData) {
        return helper.init(nActivity, keysHash, keysLen, fnPtr, ptrToData);
    }

    public static boolean isBranchInitSessionDone() {
        return helper.isBranchReady();
    }

    public static boolean isGetOneSignalIdDone() {
        return helper.hasOneSignalPlayerId();
    }

    public static boolean isLoadingAdmob() {
        return helper.isAdmobLoading();
    }

    public static boolean isStoredPurchaseData(String jString) {
        return helper.isProductCached(jString);
    }

    public static void jumpToRating() {
        helper.openStoreListing();
    }

    public static boolean launchPurchase(String namedProductId, String assetName, long ptr, long data) {
        return helper.startPurchase(namedProductId, assetName, ptr, data);
    }

    public static void loadAdmob(int status) {
        helper.loadAdAsync(status);
    }

    /**
     * Forwards all nine arguments in order to helper.joinRoomAsync. The method returns void, so
     * the caller gets no outcome from this call.
     */
    public static void opcodeRoomManager(NativeActivity nActivity, int forceJoin, int joinCheck, int state, String userId, String channelId,
                                         String overwriteOrigArg, long reserveArg1, long reserveArg2) {
        helper.joinRoomAsync(nActivity, forceJoin, joinCheck, state, userId, channelId, overwriteOrigArg,
                reserveArg1, reserveArg2);
    }

    public static boolean openAdmobInterstitial() {
        return helper.showInterstitialAsync();
    }

    public static boolean openVideoPanel(String videoUrl, String subtitleUrl, int videoId, String subtitlePath,
                                         String title, String message, int fileOffset, int fileLength,
                                         int subtitleOffset, int subtitleLength, long sessionId, long sessionToken) {
        return helper.playVideo(videoUrl, subtitleUrl, videoId, subtitlePath, title, message, fileOffset, fileLength,
                subtitleOffset, subtitleLength, sessionId, sessionToken);
    }

    /**
     * Returns true once helper.openUrl returns, without using any result from it. startUrl differs
     * by taking the activity from its caller instead of from helper.getActivity().
     */
    public static boolean openWebPanel(String url) {
        helper.openUrl(helper.getActivity(), url);
        return true;
    }

    public static void saveEncryptValue(String key, String value) {
        helper.savePref(key, value);
    }

    public static boolean sendMailChimpPutInfo() {
        return helper.showRestoreDialog();
    }

    public static void sendWechatPayRequest(String jnsfFolderName) {
        helper.startWechatPay(jnsfFolderName);
    }

    /**
     * jWeChatStatus is forwarded as a long. Unlike sendWechatAuthRequest, no installation check
     * happens before this request.
     */
    public static boolean sendWechatQrCodeAuthRequest(long jWeChatStatus) {
        return helper.sendWechatQrCodeAuthRequest(jWeChatStatus);
    }

    /**
     * Nothing is kept here; fnPtr goes straight to helper.setInterstitialCallback.
     */
    public static void setAdmobInterstitialCallback(long fnPtr) {
        helper.setInterstitialCallback(fnPtr);
    }

    public static void setCrashLogHit(String key, String value) {
        helper.setCrashLogHit(key, value);
    }

    public static void setEventHit(String jEventName, String name) {
        helper.setEventHit(jEventName, name);
    }

    /**
     * The host string reaches helper.selectServer untouched, with no validation in this method.
     */
    public static void setGameServerInfo(String host) {
        helper.selectServer(host);
    }

    public static void setIsUseFullRes(boolean isUseFullRes) {
        helper.setFullResPref(isUseFullRes);
    }

    public static boolean setPasteboard(String text) {
        return helper.setPasteboard(text);
    }

    public static void setPatchFileETag(String etag) {
        helper.setPatchETag(etag);
    }

    public static void setPatchFileHttpResponeSize(long size) {
        helper.setHttpResponseSize(size);
    }

    public static boolean setupRequestPermissionSDK() {
        return helper.setupPermissionSdk();
    }

    public static void showErrorDialog(NativeActivity nActivity, String title, String message) {
        helper.showExitDialog(nActivity, title, message);
    }

    public static void startUrl(NativeActivity nActivity, String serializedArgs) {
        helper.openUrl(nActivity, serializedArgs);
    }

    public static Bitmap textToBitmapPOT(byte[] text, int[] sizes, int fontSize,
                                         int strokeWidth, int paintStyle) {
        return helper.textToBitmap(text, sizes, fontSize, strokeWidth, paintStyle);
    }

    public static void toastLong(NativeActivity nActivity, String message) {
        helper.showToastLong(nActivity, message);
    }

    public static void toastShort(NativeActivity nActivity, String message) {
        helper.showToastShort(nActivity, message);
    }

    public static boolean translateSetTargetLanguage(String jTargetLanguage) {
        return helper.setLanguage(jTargetLanguage);
    }

    public static boolean translateText(String inputText, long jCallback, long customData) {
        return helper.translate(inputText, jCallback, customData);
    }

    /**
     * The duration is passed through in milliseconds exactly as given, so zero or negative values
     * reach helper.vibrate unchanged.
     */
    public static void vibrate(NativeActivity nActivity, long milliseconds) {
        helper.vibrate(nActivity, milliseconds);
    }

    /**
     * The three zendesk checks return helper flags directly. zendeskHasUpdated returns
     * isHelpCenterEnabled, zendeskIsObsolete returns isZendeskAvailable, and zendeskSetJWTMode
     * returns checkZendeskFor with the JWT key.
     */
    public static boolean zendeskHasUpdated() {
        return helper.isHelpCenterEnabled();
    }

    public static boolean zendeskHelpCenter(String helpCenter, String context, int labelNames) {
        return helper.openZendeskHelp(helpCenter, context, labelNames);
    }

    public static boolean zendeskIsObsolete() {
        return helper.isZendeskAvailable();
    }

    public static boolean zendeskSetJWTMode(String jwtKey) {
        return helper.checkZendeskFor(jwtKey);
    }
}
