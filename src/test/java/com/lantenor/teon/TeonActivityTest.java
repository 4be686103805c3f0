/*
 * Checks what TeonActivity does at launch and across its life cycle: the services it starts, the
 * window flags it sets, and the launch extras it copies into prefs. It also covers permission
 * answers, OneSignal ids and notifications, and remote config answers. Every check reads a tagged
 * log line, an engine callback line or state held by the activity and the service managers, so
 * each expected string records what the activity passes on. launch() runs the activity again where
 * a test needs a second run or a new intent, and controller drives pause, stop, start, resume and
 * destroy.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.dortara.java.GoogleBillingManager;
import com.dortara.java.GooglePlayManager;
import com.dortara.java.helper;
import com.dortara.jni.jhelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class TeonActivityTest extends EngineTest {
    @Test
    public void launchStartsEveryService() {
        // Launch alone logs each service's start-up: ads and AppsFlyer with the package name,
        // Crashlytics collection on, the license check refused with 561, the chat init and
        // First_Install.
        assertLogged("Ads", "init com.lantenor.teon");
        assertLogged("FirebaseCrashlytics", "collection true");
        assertLogged("LicenseChecker", "refused 561");
        assertTrue(GoogleBillingManager.getInstance().billingReady);
        assertLogged("Chat", "init");
        assertLogged("FirebaseAnalytics", "logEvent First_Install");
        // Remote config fetches at most once an hour, every 3600 seconds.
        assertEquals(3600, activity.remoteConfig.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
        assertLogged("AppsFlyer", "start com.lantenor.teon");
        assertLogged("Admob", "setup");
        assertTrue(helper.isBranchReady());
        assertTrue(GooglePlayManager.getInstance().signInClient != null);
        // The window keeps the screen on and hides the navigation bar.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void firstInstallIsLoggedOnTheFirstRunOnly() {
        // First_Install was logged at the first launch. After that run's SDK setup has finished, a
        // second launch adds no new First_Install line, checked only among the lines logged after
        // the count taken in before.
        jhelper.setupRequestPermissionSDK();
        idle();
        int before = logs("FirebaseAnalytics").size();
        launch(null);
        assertFalse(logs("FirebaseAnalytics").subList(before, logs("FirebaseAnalytics").size()).contains("logEvent First_Install"));
    }

    @Test
    public void launchExtrasBecomePrefs() {
        // Launching with the extra "Old" set to "false" removes the stored Old pref, GameServer is
        // copied from its extra alongside EnableGameServerOverride, and the integer Port extra
        // leaves no pref.
        jhelper.saveEncryptValue("Old", "1");
        launch(new Intent(RuntimeEnvironment.getApplication(), TeonActivity.class)
                .putExtra("EnableGameServerOverride", "true").putExtra("GameServer", "127.0.0.1").putExtra("Old", "false")
                .putExtra("Port", 8080)); // not text: kept as no value
        assertEquals("127.0.0.1", helper.getPref("GameServer"));
        assertEquals(null, helper.getPref("Old"));
        assertEquals(null, helper.getPref("Port"));
    }

    @Test
    public void lifeCycleReachesTheServices() {
        // Pausing and stopping reach analytics, the voice engine (pause, then uninit), the ad
        // manager and support; starting and resuming log the matching events.
        controller.pause().stop();
        assertLogged("FirebaseAnalytics", "logEvent OnPause");
        assertLogged("FirebaseAnalytics", "logEvent OnStop");
        assertLogged("GME", "Pause");
        assertLogged("GME", "Uninit");
        assertLogged("Ads", "manager onPause");
        assertLogged("Support", "onStop");
        controller.start().resume();
        assertLogged("FirebaseAnalytics", "logEvent OnStart");
        assertLogged("FirebaseAnalytics", "logEvent OnResume");
        assertLogged("GME", "Resume");
        assertLogged("Support", "onResume");
        // Destroying signs out of Google and destroys the ad services.
        controller.pause().stop().destroy();
        assertLogged("GoogleSignIn", "signOut");
        assertLogged("Ads", "lifecycle destroy");
        assertLogged("Admob", "destroy");
    }

    @Test
    public void permissionAnswersAreLogged() {
        // A granted result (0) and a refused one (-1) are logged as success and failure events
        // that name the permission.
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.INTERNET, Manifest.permission.VIBRATE}, new int[]{0, -1});
        assertLogged("FirebaseAnalytics", "logEvent permission_request_successed permission=android.permission.INTERNET");
        assertLogged("FirebaseAnalytics", "logEvent permission_request_failed permission=android.permission.VIBRATE");
    }

    @Test
    public void microphoneAnswerRejoinsTheStoredRoom() {
        jhelper.gemInit(activity, "user1", "gslb");
        // Without microphone permission the check returns 0 and requests it with code 1000, and a
        // refusal answers the engine false at once without entering room7.
        assertEquals(0, jhelper.checkMicPermission(false, "room7", "key7", 55L));
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        assertEngine("micPermissionCallback 55 0 false");
        assertFalse(logs("GME").contains("EnterRoom room7 1 0"));
        // Granting and answering again enters the stored room7 and answers true; the callback's
        // second number is 0 because only one long, 55, was passed.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEngine("roomEventCallback 55 0 1 0 room7");
        assertEngine("micPermissionCallback 55 0 true");
    }

    @Test
    public void oneSignalPlayerIdIsStored() {
        // An id is ready right after launch and is not "0", and a subscription change carrying an
        // empty id alongside the current one leaves the stored id unchanged.
        assertTrue(jhelper.isGetOneSignalIdDone());
        String playerId = jhelper.getOneSignalPlayerId();
        assertNotEquals("0", playerId);
        activity.onOSSubscriptionChanged(new OSSubscriptionStateChanges(new OSSubscriptionState(playerId), new OSSubscriptionState("")));
        assertEquals(playerId, jhelper.getOneSignalPlayerId());
    }

    @Test
    public void remoteConfigAnswersTheEngine() {
        // Server value 1 answers true and 0 answers false, each with the tree name and callback
        // pair passed in.
        FirebaseRemoteConfig.getInstance().setServerValue("feature_on", 1);
        FirebaseRemoteConfig.getInstance().setServerValue("feature_off", 0);
        jhelper.getFirebaseRemoteConfig("feature_on", "onTree", 11L, 12L);
        jhelper.getFirebaseRemoteConfig("feature_off", "offTree", 13L, 14L);
        assertEngine("firebaseRemoteCallBack 11 12 true onTree");
        assertEngine("firebaseRemoteCallBack 13 14 false offTree");
    }

    @Test
    public void pushNotificationIsLoggedAndCompleted() throws Exception {
        // The notification's additional data is logged, and the event is completed with it, so the
        // gift value 1 can be read back from event.completed.
        OSNotificationReceivedEvent event = OneSignal.notificationReceived(activity, new JSONObject("{\"gift\":1}"));
        assertLogged("OneSignal", "Received Notification Data: {\"gift\":1}");
        assertEquals(1, event.completed.getAdditionalData().getInt("gift"));
    }
}
