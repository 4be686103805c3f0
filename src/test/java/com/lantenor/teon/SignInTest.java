/*
 * Drives Google sign-in the way the engine asks for it through jhelper. It follows the result of
 * the sign-in screen through to the engine callback, the analytics and crash keys set for the
 * account, and the mailing-list dialog that follows. answerSignIn plays the sign-in screen by
 * answering the pending activity request. The callback waits for the advertising id, so most tests
 * call awaitAdvertisingId first, and one test holds the lookup back to show the delay. Tests set
 * GoogleSignIn.signedIn or GoogleApiAvailability.status before a call to choose silent sign-in or
 * no Play services.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dortara.java.GooglePlayManager;
import com.dortara.java.helper;
import com.dortara.jni.jhelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lantenor.teon.testing.MailChimpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SignInTest extends EngineTest {
    // The sign-in screen answers the request 1003 with this result
    private void answerSignIn(int resultCode, Intent data) {
        // Checks that the next activity started for a result is the sign-in request, code 1003.
        // receiveResult then delivers the result to the activity's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    private static Intent account(String email) {
        // The result data carries the account as extras: an e-mail plus given and family names.
        return new Intent().putExtra("email", email).putExtra("givenName", "Ada").putExtra("familyName", "Lovelace");
    }

    @Test
    public void signInKeepsTheAccountAndTellsTheEngine() throws Exception {
        awaitAdvertisingId();
        // Returns true once the sign-in screen is started, and the callback comes only after
        // answerSignIn.
        assertTrue(jhelper.googlePlayLogin(7L, 8L));
        answerSignIn(Activity.RESULT_OK, account("ada@example.com"));
        assertEngine("googleSignInCallback 7 8 0");
        // The analytics user id is the e-mail encrypted by helper.encryptAes under a fixed key,
        // while the crash key gets the plain e-mail.
        assertLogged("FirebaseAnalytics", "setUserProperty uid=" + helper.encryptAes("ada@example.com", "PLACEHOLDER_KEY!"));
        assertLogged("FirebaseAnalytics", "logEvent OnLogin");
        assertLogged("FirebaseCrashlytics", "key GoogleAccount=ada@example.com");
        // A successful sign-in also opens the mailing-list dialog.
        assertEquals("Join our mailing list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        String[] info = new String[3];
        assertTrue(jhelper.googlePlayGetLoginInfo(info));
        // Only the e-mail is a real value: the second slot holds the text "null" and the third
        // stays null.
        assertArrayEquals(new String[]{"ada@example.com", "null", null}, info);
    }

    @Test
    public void signInBeforeTheAdvertisingIdIsAnsweredOnceTheIdComes() throws Exception {
        awaitAdvertisingId();
        // With the id cleared and AsyncTask work captured in a list, the id lookup has not run
        // when the sign-in answer arrives, so no callback may be sent yet.
        GooglePlayManager.getInstance().advertisingId = null;
        List<Runnable> lookups = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        assertTrue(jhelper.googlePlayLogin(7L, 8L));
        answerSignIn(Activity.RESULT_OK, account("ada@example.com"));
        assertFalse(logs("teon").contains("googleSignInCallback 7 8 0"));
        // Running the captured lookups supplies the id, and idle() lets the held-back callback go
        // out.
        lookups.forEach(Runnable::run);
        idle();
        assertEngine("googleSignInCallback 7 8 0");
    }

    @Test
    public void failedOrEmptySignInGivesTheEngineItsCode() {
        assertTrue(jhelper.googlePlayLogin(7L, 8L));
        // A canceled result reports its status extra, 12501, as the callback code; with no data at
        // all the code is 99, and no login info is available afterwards.
        answerSignIn(Activity.RESULT_CANCELED, new Intent().putExtra("status", 12501));
        assertEngine("googleSignInCallback 7 8 12501");
        assertTrue(jhelper.googlePlayLogin(9L, 10L));
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertEngine("googleSignInCallback 9 10 99");
        assertFalse(jhelper.googlePlayGetLoginInfo(new String[3]));
    }

    @Test
    public void signedInAccountSignsInSilently() throws Exception {
        awaitAdvertisingId();
        // With an account already signed in, login starts no sign-in screen and answers 0 at once,
        // and logout clears the last signed-in account.
        GoogleSignIn.signedIn = new GoogleSignInAccount("bo@example.com", null, null);
        assertTrue(jhelper.googlePlayLogin(3L, 4L));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEngine("googleSignInCallback 3 4 0");
        assertTrue(jhelper.googlePlayLogout());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void noSignInClientWithoutPlayServices() {
        // With Play services reported unavailable and the manager reset, the relaunch builds no
        // sign-in client, so both login and logout return false.
        GoogleApiAvailability.status = 1;
        GooglePlayManager.instance = null;
        launch(null);
        assertFalse(jhelper.googlePlayLogin(7L, 8L));
        assertFalse(jhelper.googlePlayLogout());
    }

    @Test
    public void mailingListDialogPutsTheMemberOncePerDay() throws Exception {
        try (MailChimpServer server = new MailChimpServer()) {
            // The members URL is saved as an encrypted value, so the dialog's PUT goes to the
            // local server.
            jhelper.saveEncryptValue("MailChimpUrl", server.membersUrl("list1"));
            GoogleSignIn.signedIn = new GoogleSignInAccount("Ada@Example.com", "Ada", "Lovelace");
            awaitAdvertisingId();
            jhelper.googlePlayLogin(3L, 4L);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog shows the e-mail with its original case.
            assertEquals("Get news and gifts by e-mail at this address:\nAda@Example.com", shadowOf(dialog).getMessage().toString());
            // Clicking the positive button sends the PUT; idle() lets it go out, and poll waits up
            // to 10 seconds for the server to record it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            MailChimpServer.Request put = server.requests.poll(10, TimeUnit.SECONDS);
            assertEquals("PUT", put.method);
            // MailChimp's member id: the MD5 of the lower-case e-mail
            assertEquals("/3.0/lists/list1/members/3e3417d7ef77d5932a6734b916515ed5", put.path);
            // The body keeps the e-mail as typed, marks it subscribed, and carries the last name,
            // app version 1.0 and the two interest flags.
            JSONObject member = new JSONObject(put.body);
            assertEquals("Ada@Example.com", member.getString("email_address"));
            assertEquals("subscribed", member.getString("status"));
            assertEquals("Lovelace", member.getJSONObject("merge_fields").getString("LNAME"));
            assertEquals("1.0", member.getJSONObject("merge_fields").getString("AND_APPVER"));
            assertTrue(member.getJSONObject("interests").getBoolean("interest_subscribed"));
            assertFalse(member.getJSONObject("interests").getBoolean("interest_unsubscribed"));
            // A second put on the same day is refused, and no new dialog appears because the
            // latest dialog is still the same object.
            assertFalse(jhelper.sendMailChimpPutInfo());
            assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
