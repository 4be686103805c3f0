/*
 * Base class for the Robolectric tests. Before each test it resets static state, lets a subclass
 * prepare in beforeLaunch and launches TeonActivity with a known battery and volume state. It then
 * calls jhelper.init with handles 1 to 4 and runs the main looper. Helper methods wait on the
 * looper or the advertising id and check the logs where engine messages appear.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.dortara.java.GoogleBillingManager;
import com.dortara.java.GooglePlayManager;
import com.dortara.java.helper;
import com.dortara.jni.jhelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Each test starts as the game does: Android launches TeonActivity, then the engine calls jhelper.init
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
    protected ActivityController<TeonActivity> controller;
    protected TeonActivity activity;

    @Before
    public void launch() {
        // the process keeps these singletons between tests, as one app process would
        helper.prefs = null;
        // Each field goes back to a starting value: no stored prefs, managers or sign-in, empty
        // collections, nothing pending, and status 0, which is ConnectionResult.SUCCESS and means
        // available.
        GooglePlayManager.instance = null;
        GoogleBillingManager.instance = null;
        GoogleSignIn.signedIn = null;
        j2.c_2.available = true;
        j2.c_2.products.clear();
        j2.c_2.owned.clear();
        j2.c_2.nextPayment = null;
        GoogleApiAvailability.status = 0;
        // Runs before the activity exists, so an override can change what launch and init see.
        beforeLaunch();
        activity = launch(null);
        // Handles 1, 2 and 3 come back as the first three fields of engine messages, as in
        // "notifyBatteryChange 1 2 3 ...".
        jhelper.init(activity, 1L, 2L, 3L, 4L);
        idle();
    }

    protected void beforeLaunch() {
    }

    protected TeonActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume; the battery broadcast is
        // sticky, so it is already there when init runs after launch returns.
        controller = Robolectric.buildActivity(TeonActivity.class, intent).setup();
        deviceState(controller.get());
        return controller.get();
    }

    // The device's battery state (a sticky broadcast) and music volume
    static void deviceState(Activity activity) {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("plugged", 1).putExtra("temperature", 315).putExtra("voltage", 4100));
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
    }

    // The sign-in client asks for the advertising id on a background task at launch
    protected static void awaitAdvertisingId() throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, for about two seconds in all. It returns even if
        // the id is still null and leaves the failure to the caller's assertion.
        for (int i = 0; i < 100 && GooglePlayManager.getInstance().getAdvertisingId() == null; ++i)
            Thread.sleep(20);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    protected static void assertLogged(String tag, String message) {
        // On failure the message lists everything logged under the tag.
        assertTrue(tag + " lacks \"" + message + "\": " + logs(tag), logs(tag).contains(message));
    }

    // What reached the engine stand-in
    protected static void assertEngine(String message) {
        assertLogged("teon", message);
    }
}
