/*
 * Tests the device-facing jhelper calls. Each test sets device state through Robolectric shadows,
 * settings or broadcasts, calls jhelper, then checks a return value, a shadow's record (toasts,
 * started activities, permission requests) or, through assertEngine, the message logged for the
 * engine. Every test starts from the activity that EngineTest has launched and initialised, and
 * calls that end the process run inside assertExits.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.dortara.java.helper;
import com.dortara.jni.jhelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

public class DeviceTest extends EngineTest {
    @Test
    public void initReportsBatteryVolumeAndWifi() throws Exception {
        // The default test locale expects code 'e'. The launch reports follow
        // EngineTest.deviceState: plugged 1 is true, level 80 of scale 100 is 80, temperature 315
        // shows as 31 and voltage 4100 passes through.
        assertEquals('e', helper.languageCode);
        assertEngine("notifyBatteryChange 1 2 3 true 80 31 4100");
        assertEngine("notifyAudioLevelChange 1 2 3 60");
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 10).putExtra("plugged", 0));
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        // This broadcast has no temperature or voltage extras, and they are expected as 0 and -1;
        // plugged 0 gives false and level 5 of scale 10 gives 50. The music volume of 9 at launch
        // is reported as 60 and 15 as 100.
        assertEngine("notifyBatteryChange 1 2 3 false 50 0 -1");
        assertEngine("notifyAudioLevelChange 1 2 3 100");
        // No Wi-Fi is reported until a connectivity broadcast carries a connected TYPE_WIFI
        // NetworkInfo; the result changes only after the main looper has run.
        assertEquals(0, jhelper.getIsWifi(activity));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        idle();
        assertEquals(1, jhelper.getIsWifi(activity));
    }

    /**
     * The language code follows the locale qualifier: 'c' for zh-CN here and 't' for zh-TW below,
     * where the default locale gives 'e'.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void simplifiedChineseLanguageCode() {
        assertEquals('c', helper.languageCode);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void traditionalChineseLanguageCode() {
        assertEquals('t', helper.languageCode);
    }

    @Test
    public void localPatchIsExtractedOncePerVersion() throws Exception {
        // launch already ran jhelper.init, so the patch file exists and version 1 is stored. A
        // second init with that version stored leaves the edited file alone; that is what once per
        // version means here.
        File patch = new File(activity.getExternalFilesDir(null), "localpatch.file");
        assertEquals("local patch data\n", new String(Files.readAllBytes(patch.toPath())));
        assertEquals(1, activity.getSharedPreferences("SP", 0).getInt("localResVersion", 0));
        Files.write(patch.toPath(), "patched".getBytes());
        jhelper.init(activity, 1L, 2L, 3L, 4L);
        assertEquals("patched", new String(Files.readAllBytes(patch.toPath())));
    }

    @Test
    public void deviceFacts() {
        String[] appInfo = new String[42];
        long[] confInfo = new long[3];
        jhelper.getSysInfo(activity, appInfo, confInfo);
        // Only these slots are checked: [7] holds the package name, [39] the string "1.0" and [41]
        // the string "0".
        assertEquals("com.lantenor.teon", appInfo[7]);
        assertEquals("1.0", appInfo[39]);
        assertEquals("0", appInfo[41]);
        assertEquals(1, confInfo[2]);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        long[] memInfo = new long[18];
        jhelper.getMemInfo(activity, memInfo);
        // The shadowed availMem of 123456 is expected in memInfo[15] and also from
        // getFreeMemorySize.
        assertEquals(123456L, memInfo[15]);
        assertEquals(123456L, jhelper.getFreeMemorySize());
        // The registered stats are 100 total, 50 free and 40 available blocks. At Robolectric's
        // 4096-byte block size, the expected answer is available bytes, then total bytes: 163840
        // and 409600. The 50 free blocks play no part.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        long[] space = new long[2];
        assertTrue(jhelper.getDeviceSpaceInfo(space));
        assertArrayEquals(new long[]{40 * 4096, 100 * 4096}, space);
    }

    @Test
    public void deviceIds() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", jhelper.getAndroidID());
        // The union id must be the same on repeated calls and must change when ANDROID_ID changes.
        String unionId = jhelper.getDeviceUnionID();
        assertEquals(unionId, jhelper.getDeviceUnionID());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        assertNotEquals(unionId, jhelper.getDeviceUnionID());
        // No phone-state permission is granted, so the IMEI is expected to be empty; the MAC only
        // has to be six lower-case hex pairs joined by colons.
        assertEquals("", jhelper.getImei());
        assertTrue(jhelper.getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        PackageInfo info = activity.getPackageManager().getPackageInfo("com.lantenor.teon", 0);
        // The package is reinstalled with a SigningInfo that holds one signature, and the expected
        // signature context is that signature's hex string.
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature("0a1b")});
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals("0a1b", jhelper.getSignatureContext(activity));
        // The AppsFlyer id must be non-empty and stable. The advertising id arrives in the
        // background, so the test waits before expecting 36 characters, the length of a UUID
        // string.
        String appsFlyerId = jhelper.getAppsFlyerId();
        assertFalse(appsFlyerId.isEmpty());
        assertEquals(appsFlyerId, jhelper.getAppsFlyerId());
        awaitAdvertisingId();
        assertEquals(36, jhelper.getAdvertisingId().length());
    }

    @Test
    public void deviceChecks() throws Exception {
        // Each check is false on the default build and true after one shadowed build value
        // changes: test-keys tags for root, and a generic fingerprint for an emulator.
        assertFalse(jhelper.checkIsDeviceRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(jhelper.checkIsDeviceRooted());
        assertFalse(jhelper.checkIsEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        assertTrue(jhelper.checkIsEmulator());
        // The VPN answer is compared with the interfaces this host really has, so the test passes
        // on machines with or without tun0 or ppp0.
        assertEquals(NetworkInterface.getByName("tun0") != null || NetworkInterface.getByName("ppp0") != null, jhelper.checkVPN());
        for (String name : new String[]{"com.example.cheat", "com.example.speeder"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        String[] installed = new String[3];
        // Only the two installed names of the three are written, in list order, to the front of
        // installed, and the last slot stays null; a list with no installed name returns false.
        assertTrue(jhelper.checkHasBlackListApp(new String[]{"com.example.cheat", "com.example.absent", "com.example.speeder"}, installed));
        assertArrayEquals(new String[]{"com.example.cheat", "com.example.speeder", null}, installed);
        assertFalse(jhelper.checkHasBlackListApp(new String[]{"com.example.absent"}, new String[1]));
    }

    @Test
    public void strayFilesInTheDocumentFolderAreFound() throws Exception {
        // The teonRes folder and QAVSDK_log.txt are expected files and do not count as stray, but
        // any other file does, such as stray.txt.
        File dir = activity.getExternalFilesDir(null);
        new File(dir, "teonRes").mkdirs();
        new File(dir, "QAVSDK_log.txt").createNewFile();
        assertFalse(jhelper.checkAppDocumentFiles());
        new FileWriter(new File(dir, "stray.txt")).close();
        assertTrue(jhelper.checkAppDocumentFiles());
    }

    @Test
    public void preferences() {
        jhelper.saveEncryptValue("token", "abc");
        assertEquals("abc", jhelper.getEncryptValue("token"));
        // Saving null removes the value, so reading it afterwards gives null.
        jhelper.saveEncryptValue("token", null);
        assertNull(jhelper.getEncryptValue("token"));
        jhelper.setPatchFileETag("\"e1\"");
        assertEquals("\"e1\"", jhelper.getPatchFileETag());
        jhelper.setPatchFileHttpResponeSize(4096L);
        assertEquals(4096L, jhelper.getPatchFileHttpResponeSize());
        // The full-res flag reads false until it is set.
        assertFalse(jhelper.getIsUseFullRes());
        jhelper.setIsUseFullRes(true);
        assertTrue(jhelper.getIsUseFullRes());
    }

    @Test
    public void aesRoundTrip() {
        // A 16-character key is a 128-bit AES key. The ciphertext must differ from the input and
        // decrypt back to it, while input that encryptAES did not produce decrypts to "" instead
        // of throwing.
        String key = "0123456789abcdef";
        String encrypted = jhelper.encryptAES("secret text", key);
        assertNotEquals("secret text", encrypted);
        assertEquals("secret text", jhelper.decryptAES(encrypted, key));
        assertEquals("", jhelper.decryptAES("bm90IGFlcw==", key));
    }

    @Test
    public void toastsVibrationPasteboardAndIntents() {
        // Each shadow keeps only the latest toast, vibration or started activity, so every call is
        // checked right after it is made; getNextStartedActivity also removes the intent it
        // returns.
        jhelper.toastLong(activity, "long one");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        jhelper.toastShort(activity, "short one");
        assertEquals("short one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        jhelper.vibrate(activity, 250L);
        assertEquals(250L, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(jhelper.setPasteboard("copied"));
        // Running the main looper lets any clipboard write posted to the main thread finish before
        // the clip is read.
        idle();
        assertEquals("copied", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(jhelper.goToSettings(activity));
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        jhelper.startUrl(activity, "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(jhelper.openWebPanel("https://example.com/help"));
        assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
        // The rating link is the Play Store details page for this package.
        jhelper.jumpToRating();
        assertEquals("https://play.google.com/store/apps/details?id=com.lantenor.teon", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Thrown from checkExit, so a System.exit call unwinds back to assertExits and the JVM keeps
     * running.
     */
    static class ExitTrapped extends SecurityException {
    }

    // System.exit would end the test run: it is caught here
    private static void assertExits(Runnable exiting) {
        // The empty checkPermission lets every other check pass, including the reset to null in
        // finally; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            exiting.run();
            // Reaching fail means the action returned without calling System.exit.
            fail("no exit");
        } catch (ExitTrapped expected) {
        } finally {
            // The manager is removed in every case, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void errorDialogAndFinishEndTheGame() {
        jhelper.showErrorDialog(activity, "Error", "Lost connection");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lost connection", shadowOf(dialog).getMessage());
        // Pressing OK must both exit and finish the activity. The second part repeats the check
        // for activityFinish on a fresh activity that jhelper is initialised with again.
        assertExits(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertTrue(activity.isFinishing());
        TeonActivity second = launch(null);
        jhelper.init(second, 1L, 2L, 3L, 4L);
        assertExits(jhelper::activityFinish);
        assertTrue(second.isFinishing());
    }

    @Test
    public void destroyUnregistersTheReceivers() {
        int before = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        jhelper.destroy(activity);
        // destroy is expected to unregister exactly three receivers from the application and to
        // clear helper's activity.
        assertEquals(before - 3, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        assertNull(helper.getActivity());
    }

    @Test
    public void permissions() {
        // INTERNET is not granted at first, so checkPermission is false and
        // checkAndGrantPermission requests it with code 999. Once the shadow grants it the check
        // passes, and setupRequestPermissionSDK stores FIRST_ACTIVATION as false after the looper
        // runs.
        assertFalse(jhelper.checkPermission());
        assertTrue(jhelper.checkAndGrantPermission());
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.INTERNET), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(activity).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(jhelper.checkPermission());
        assertTrue(jhelper.setupRequestPermissionSDK());
        idle();
        assertFalse(activity.getSharedPreferences("SP", 0).getBoolean("FIRST_ACTIVATION", true));
    }

    @Test
    public void microphonePermission() {
        // checkMicPermission gives -1 while RECORD_AUDIO is denied, both for the true call and
        // after a rationale is due, and gives 1 once it is granted.
        assertEquals(-1, jhelper.checkMicPermission(true, "room", "key", 1L));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertEquals(-1, jhelper.checkMicPermission(false, "room", "key", 1L));
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, jhelper.checkMicPermission(false, "room", "key", 1L));
    }
}
