/*
 * Checks the jhelper and helper calls that wrap third-party services: voice rooms, deep links,
 * translation, the help centre, WeChat login and pay, ads, support chat, Play services checks and
 * analytics. Each test makes its calls the way the engine would. It then reads the outcome either
 * as an engine callback line through assertEngine or as a tagged log line through assertLogged, so
 * the expected strings spell out exactly what each wrapper passes on. The help centre and support
 * need setupRequestPermissionSDK followed by idle() before they report ready.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortara.java.ZendeskActivity;
import com.dortara.java.helper;
import com.dortara.jni.jhelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import services.WechatAuthManager;

public class ServicesTest extends EngineTest {
    @Test
    public void voiceRoom() {
        jhelper.gemInit(activity, "user1", "gslb1");
        assertLogged("GME", "Init user1 gslb1");
        // The two longs, 21 and 22, come back first in roomEventCallback, followed by 1, 0 and the
        // room name.
        jhelper.opcodeRoomManager(activity, 0, 0, 1, "user1", "room1", "key1", 21L, 22L);
        assertEngine("roomEventCallback 21 22 1 0 room1");
        // Repeating the request for the same room with second code 1 answers the new pair, 23 24,
        // but does not enter room1 again, as the single EnterRoom line shows.
        jhelper.opcodeRoomManager(activity, 0, 1, 1, "user1", "room1", "key1", 23L, 24L);
        assertEngine("roomEventCallback 23 24 1 0 room1");
        assertEquals(1, logs("GME").stream().filter(m -> m.startsWith("EnterRoom room1")).count());
        // connectRoom takes no callback pair of its own, so its answer reuses the last pair given,
        // 23 24.
        helper.connectRoom(activity, "room2", "key2");
        assertEngine("roomEventCallback 23 24 1 0 room2");
    }

    @Test
    public void voiceRoomNeedsTheEngineInitialised() {
        jhelper.gemInit(activity, "user1", "gslb1");
        jhelper.opcodeRoomManager(activity, 0, 0, 1, "user1", "room1", "key1", 21L, 22L);
        // Without microphone permission the check returns 0, and the room and callback 25 wait for
        // the permission answer.
        assertEquals(0, jhelper.checkMicPermission(false, "room2", "key2", 25L));
        // The permission answer arrives while paused, and the join to room2 and both callbacks
        // come through after resume; only one long, 25, was passed, and the second number is 0.
        controller.pause();
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        controller.resume();
        assertEngine("roomEventCallback 25 0 1 0 room2");
        assertEngine("micPermissionCallback 25 0 true");
    }

    @Test
    public void deepLinks() {
        // The Branch session counts as done right after launch, yet no link parameters exist until
        // a link is opened.
        assertTrue(jhelper.isBranchInitSessionDone());
        assertFalse(jhelper.getBranchParam(new String[4]));
        // The generated link carries channel, alias, author, tags, title and description as query
        // parameters, with the space percent-encoded. It goes both to the engine and into a share
        // chooser, whose wrapped intent holds it as EXTRA_TEXT.
        assertTrue(jhelper.generateBranchDeeplink("invite", "Share", "a1", "ada", "guild", "Join", "Come play", 31L, 32L, true));
        String link = "https://teon.app.link?channel=invite&alias=a1&author=ada&tags=guild&title=Join&description=Come%20play";
        assertEngine("branchLinkCallback 31 32 " + link);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Relaunching with the link as a VIEW intent makes its parameters readable; only the four
        // slots for channel, alias, author and tags are filled, so title and description are not
        // returned.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        String[] params = new String[4];
        assertTrue(jhelper.getBranchParam(params));
        assertArrayEquals(new String[]{"invite", "a1", "ada", "guild"}, params);
    }

    @Test
    public void translation() {
        // The language set here shows up in the translator log as "to fr", and the engine gets the
        // text back with the callback pair 41 42.
        assertTrue(jhelper.translateSetTargetLanguage("fr"));
        assertTrue(jhelper.translateText("hello", 41L, 42L));
        assertLogged("Translator", "to fr: hello");
        assertEngine("translateCallback 41 42 hello");
    }

    @Test
    public void helpCentre() {
        // The SDK setup finishes only after idle(). After it, zendeskSetJWTMode refuses an empty
        // token and accepts a non-empty one.
        jhelper.setupRequestPermissionSDK();
        idle();
        assertTrue(jhelper.zendeskIsObsolete());
        assertFalse(jhelper.zendeskSetJWTMode(""));
        assertTrue(jhelper.zendeskSetJWTMode("jwt1"));
        assertTrue(jhelper.zendeskHasUpdated());
        // The third argument, 2, becomes the "mode" extra of the started help activity, and the
        // two strings become its title and the text of its first content view.
        assertTrue(jhelper.zendeskHelpCenter("Billing", "How refunds work", 2));
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("mode", 0));
        // The started intent is used to build a ZendeskActivity, so its title and content can be
        // read.
        ZendeskActivity help = Robolectric.buildActivity(ZendeskActivity.class, intent).setup().get();
        assertEquals("Billing", help.getTitle().toString());
        assertEquals("How refunds work", ((TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void wechat() {
        // Without the WeChat package installed, the auth request returns false and opens the
        // WeChat web page instead.
        assertFalse(jhelper.checkWechatisInstalled());
        assertFalse(jhelper.sendWechatAuthRequest());
        assertEquals("http://weixin.qq.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once the package manager knows the package, the request succeeds, but the code stays
        // empty until the auth manager answers.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        assertTrue(jhelper.sendWechatAuthRequest());
        assertEquals("", jhelper.getWechatAuthCode());
        // An answer of 0 with a code stores both the code and result 0, and cleanWechatAuthCode
        // empties the code again.
        WechatAuthManager.getInstance().answer(0, "code1");
        assertEquals("code1", jhelper.getWechatAuthCode());
        assertEquals(0, jhelper.getLoginResultCode());
        jhelper.cleanWechatAuthCode();
        assertEquals("", jhelper.getWechatAuthCode());
        assertTrue(jhelper.sendWechatQrCodeAuthRequest(51L));
        // The QR-code answer -2 reaches the engine with callback 51 and also becomes the login
        // result code.
        WechatAuthManager.getInstance().answer(-2, null);
        assertEngine("wechatQrCodeAuthCallback 51 -2");
        assertEquals(-2, jhelper.getLoginResultCode());
        jhelper.sendWechatPayRequest("order=1");
        assertLogged("WeChat", "pay order=1: no payment");
    }

    @Test
    public void admob() {
        assertTrue(jhelper.checkAdmob());
        // Loading does not stay in progress, and the error comes back as "3" in the one-slot
        // array.
        jhelper.loadAdmob(1);
        assertFalse(jhelper.isLoadingAdmob());
        String[] error = new String[1];
        assertTrue(jhelper.getAdErrorCode(error));
        assertEquals("3", error[0]);
        // Showing the interstitial returns true even with no ad loaded, and the log records this
        // together with the callback 61 set just before.
        jhelper.setAdmobInterstitialCallback(61L);
        assertTrue(jhelper.openAdmobInterstitial());
        assertLogged("Admob", "show interstitial: no ad loaded, callback 61");
        // No app id and unit id are available, so this returns false.
        assertFalse(jhelper.getAdmobAppIdAndUnitId(new String[2]));
    }

    @Test
    public void adsSupportChatAndPlayServices() {
        // getAdInfo lists keys and params with "key." and "param." prefixes, and resetAds later
        // clears both, leaving "{}".
        helper.setAdParam("reward", "gems");
        helper.setAdKey("level", "3");
        assertTrue(helper.getAdInfo().contains("key.level=3, param.reward=gems"));
        helper.logAdEvent("show", 5L, "ok", 2L);
        assertLogged("Ads", "event show 5 ok 2");
        helper.sendAdCommand("preload");
        helper.onAdCallback(4);
        helper.pauseAd();
        helper.closeAd();
        assertLogged("Ads", "manager command preload");
        assertLogged("Ads", "manager callback 4");
        // With no ad loaded, none is ready or active.
        assertFalse(helper.isAdReady(1L, 2L));
        assertFalse(helper.isAdActive());
        helper.resetAds();
        assertEquals("{}", helper.getAdInfo());
        // isSupportReady turns true only after the SDK setup has run through idle();
        // showSupportWithCallback then logs useQrCode=true with callback 71.
        jhelper.setupRequestPermissionSDK();
        idle();
        assertTrue(helper.isSupportReady());
        assertTrue(helper.showSupportWithoutQr());
        assertTrue(helper.showSupportWithCallback(71L));
        assertLogged("Support", "show {useQrCode=true, callback=71} ready true");
        assertEquals("", helper.getSupportId());
        helper.sendChatEvent(5);
        assertLogged("Chat", "event 5");
        String[] versions = new String[1];
        // Returns true for the Play services package but writes an empty version, and afterwards
        // both the checked and the flag state are true.
        assertTrue(helper.fillGmsInfo(new String[]{"com.google.android.gms"}, versions));
        assertEquals("", versions[0]);
        assertTrue(helper.isGmsChecked());
        assertTrue(helper.isGmsFlag());
    }

    @Test
    public void analytics() {
        // Each event call logs a fixed Firebase event with its argument as a named parameter; for
        // example, eventLevelUp(3) logs "level_up level=3" and setEventHit("boss", "dragon") logs
        // "boss name=dragon".
        jhelper.eventLogin();
        jhelper.eventLevelUp(3);
        jhelper.eventFirstCharacter();
        jhelper.eventFirstIapPay();
        jhelper.eventPayLog("gems:100");
        jhelper.eventStepTutorialMission(4);
        jhelper.setEventHit("boss", "dragon");
        for (String event : new String[]{"login", "level_up level=3", "first_character", "first_iap_pay", "pay_log log=gems:100", "tutorial_mission step=4", "boss name=dragon"})
            assertLogged("FirebaseAnalytics", "logEvent " + event);
        jhelper.setCrashLogHit("scene", "battle");
        assertLogged("FirebaseCrashlytics", "key scene=battle");
        // An address the code recognises is logged by its region name, Main Japan, and any other
        // address is logged as given.
        jhelper.setGameServerInfo("203.0.113.10");
        assertLogged("Ads", "server Main Japan");
        jhelper.setGameServerInfo("127.0.0.1");
        assertLogged("Ads", "server 127.0.0.1");
    }
}
