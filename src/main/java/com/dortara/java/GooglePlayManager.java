/*
 * Keeps one Google sign-in session and reports its outcome to native code through
 * googleSignInCallback. init creates the sign-in client unless Play services report an error the
 * user can resolve, builds resultHelper and starts fetching the advertising id. login stores the
 * caller's id and seq, then startSignIn signs in silently or opens the sign-in screen, whose
 * result comes back through onActivityResult. onSignedIn records the profile and reports success
 * once the advertising id is known; otherwise AdvertisingIdTask reports it when the fetch
 * finishes.
 */
package com.dortara.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.appsflyer.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantenor.teon.TeonActivity;

import h7.e_2;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class GooglePlayManager
{

    /**
     * All fields start null or zero; a 0 in pendingCallbackId means no sign-in is waiting, as
     * AdvertisingIdTask checks.
     */
    public GooglePlayManager()
    {
        signInClient = null;
        resultHelper = null;
        pendingCallbackId = 0L;
        pendingCallbackSeq = 0L;
        signedIn = false;
        email = null;
        gender = null;
        firstName = null;
        lastName = null;
        googleAccountId = null;
        remoteUserId = null;
        advertisingId = null;
    }

    /**
     * Lazily creates the shared instance on first call, with no synchronization.
     */
    public static GooglePlayManager getInstance()
    {
        if(instance == null)
            instance = new GooglePlayManager();
        return instance;
    }

    /**
     * Sends the code for the current request and clears the pair, so any further report for the
     * same request goes out with id and seq 0.
     */
    public void notifySignInResult(int resultCode)
    {
        googleSignInCallback(pendingCallbackId, pendingCallbackSeq, resultCode);
        pendingCallbackId = 0L;
        pendingCallbackSeq = 0L;
    }

    public native void googleSignInCallback(long id, long seq, int resultCode);

    /**
     * Handles only request code 1003, the one startSignIn uses. A successful result goes to
     * onSignedIn, a failed one reports its status code, and a missing result reports 99.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 1003)
        {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(signInResult != null && signInResult.isSuccess())
            {
                handleSignInResult(signInResult);
                return;
            }
            if(signInResult != null)
                notifySignInResult(signInResult.getStatus().getStatusCode());
            else
                notifySignInResult(99);
        }
    }

    /**
     * Returns false before init has built the client. Both branches start the same sign-in; when
     * no email is known, googleAccountId is also reset first.
     */
    public boolean login(long id, long seq)
    {
        if(signInClient == null)
            return false;
        pendingCallbackId = id;
        pendingCallbackSeq = seq;
        if(email != null)
        {
            startSignIn();
            return true;
        } else
        {
            email = null;
            googleAccountId = null;
            startSignIn();
            return true;
        }
    }

    /**
     * Signs out, closes any activity started for request code 1004, and calls k() on resultHelper
     * when it exists; the pending callback pair is left as is.
     */
    public void logout()
    {
        if(signInClient == null)
            return;
        signOut();
        ((Activity)context).finishActivity(1004);
        if(resultHelper != null)
            resultHelper.k();
    }

    /**
     * With a previously signed-in account, a silent sign-in that has already succeeded is handled
     * at once. Otherwise its completion listener passes either the account or the ApiException
     * status code. With no such account, the sign-in screen opens and its result returns through
     * onActivityResult.
     */
    public void startSignIn()
    {
        if(signInClient == null)
            return;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null)
        {
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            if(task.isSuccessful())
            {
                onSignedIn(task.getResult());
                return;
            } else
            {
                task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {

                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        try
                        {
                            onSignedIn(task.getResult(ApiException.class));
                            return;
                        }
                        catch(ApiException apiException)
                        {
                            notifySignInResult(apiException.getStatusCode());
                        }
                    }

                });
                return;
            }
        } else
        {
            ((Activity)context).startActivityForResult(signInClient.getSignInIntent(), 1003);
            return;
        }
    }

    public boolean signOut()
    {
        if(signInClient == null)
            return false;
        signInClient.signOut();
        return true;
    }

    /**
     * Builds the subscribe payload at most once per calendar day. Today's date is month/day/year,
     * with 1 added because MONTH is zero-based; a match with LAST_MAILCHIMP_DATE returns null. The
     * date and email are saved before the JSON is built, so a failure while building still counts
     * as that day's send.
     */
    public String buildMailChimpPayload(final String androidVersion)
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        final String laDate = (1 + calendar.get(Calendar.MONTH)) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + year;
        final SharedPreferences sp = context.getSharedPreferences("mailChimp", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        if(laDate.equals(sp.getString("LAST_MAILCHIMP_DATE", "")))
        {
            return null;
        } else
        {
            editor.putString("LAST_MAILCHIMP_DATE", laDate);
            editor.putString("E_MAIL", email);
            editor.apply();
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("email_address", email);
                jsonobject.put("status", "subscribed");
                JSONObject jsonobject1 = new JSONObject();
                if(firstName != null)
                    jsonobject1.put("FNAME", firstName);
                if(lastName != null)
                    jsonobject1.put("LNAME", lastName);
                jsonobject1.put("ANDROID", Build.VERSION.RELEASE);
                Activity activity = (Activity)context;
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                jsonobject1.put("ANDROIDRES", (new StringBuilder()).append(displaymetrics.widthPixels).append("x").append(displaymetrics.heightPixels).toString());
                // ZONE_OFFSET in milliseconds divided by HOUR_IN_MILLIS, a long, gives whole hours
                // with the fraction dropped, so an offset of 5.5 hours is stored as 5. Daylight
                // saving is not included.
                jsonobject1.put("TZ_GAME", calendar.get(Calendar.ZONE_OFFSET) / DateUtils.HOUR_IN_MILLIS);
                jsonobject1.put("LANG_GAME", Locale.getDefault().toString());
                jsonobject1.put("LADATE", laDate);
                if(gender != null)
                    jsonobject1.put("GENDER", gender);
                jsonobject1.put("AND_APPVER", androidVersion);
                jsonobject.put("merge_fields", jsonobject1);
                JSONObject interests = new JSONObject();
                // The interest keys come from string resources; the first is set false and the
                // second true.
                interests.put(context.getResources().getString(0x7f1200b7), false);
                interests.put(context.getResources().getString(0x7f1200b5), true);
                jsonobject.put("interests", interests);
                return jsonobject.toString();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs after every successful sign-in path. Success is reported here only if advertisingId is
     * non-null, and an empty string from a failed fetch counts. When it is null, AdvertisingIdTask
     * reports later. googleAccountId is set to the text null, not a null reference.
     */
    public final void onSignedIn(GoogleSignInAccount account)
    {
        try
        {
            if(advertisingId == null || "".equals(advertisingId))
                new AdvertisingIdTask().execute();
            googleAccountId = "null";
            email = account.getEmail();
            FirebaseCrashlytics.getInstance().setCustomKey("GoogleAccount", email);
            if(account.getGivenName() != null)
                firstName = account.getGivenName();
            if(account.getFamilyName() != null)
                lastName = account.getFamilyName();
            FirebaseAnalytics firebaseanalytics = ((TeonActivity)context).getAnalytics();
            if(firebaseanalytics != null)
            {
                firebaseanalytics.setUserProperty("uid", helper.encryptAes(email, "PLACEHOLDER_KEY!"));
                Bundle bundle = new Bundle();
                firebaseanalytics.logEvent("OnLogin", bundle);
            }
            helper.showRestoreDialog();
            if(advertisingId != null)
                notifySignInResult(0);
            return;
        }
        catch(Exception exception)
        {
            // If email is non-null at this point, from this or an earlier sign-in, the exception
            // still counts as success. Only otherwise, for example with a null account, does it
            // show an error dialog, log GoogleSignInError and report 98.
            if(email != null)
            {
                notifySignInResult(0);
            } else
            {
                showErrorDialog("ERROR", (new StringBuilder()).append("Cannot login to Google Play: ").append(exception.toString()).toString());
                FirebaseAnalytics firebaseanalytics = ((TeonActivity)context).getAnalytics();
                if(firebaseanalytics != null)
                {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("label", exception.toString());
                    firebaseanalytics.logEvent("GoogleSignInError", bundle1);
                }
                notifySignInResult(98);
            }
        }
    }

    /**
     * Runs once: later calls return while the client exists. When Play services report a
     * user-resolvable error, only the services error dialog is shown, and every method guarded by
     * signInClient does nothing.
     */
    public void init(Context appContext)
    {
        if(signInClient != null)
            return;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        context = appContext;
        int availabilityCode = availability.isGooglePlayServicesAvailable(appContext);
        if(availabilityCode == ConnectionResult.SUCCESS || !availability.isUserResolvableError(availabilityCode))
        {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
            signInClient = GoogleSignIn.getClient(context, options);
            // The callback object starts with status 291. b(...) stores each reported code and,
            // when data is present, the remote user id; a() is true only when the stored code is
            // 256.
            resultHelper = new h7.b_2(appContext, new e_2() {

                public void b(int code, h7.f_2 data)
                {
                    status = code;
                    if(data != null)
                        remoteUserId = data.e;
                }

                public boolean a()
                {
                    return status == 256;
                }

                public int status = 291;

            }, context.getResources().getString(0x7f120128));
            // Starts fetching the advertising id right away, so onSignedIn can report without
            // waiting if the fetch has finished.
            new AdvertisingIdTask().execute();
        } else
        {
            availability.showErrorDialogFragment((Activity)appContext, availabilityCode, 9001);
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread, and skips showing the dialog
     * while the activity is finishing.
     */
    public final void showErrorDialog(final String title, final String message)
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {

            public void run()
            {
                AlertDialog dialog = (new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)).setTitle(title).setMessage(message).setPositiveButton("OK", null).create();
                Activity activity = (Activity)context;
                if(activity != null && !activity.isFinishing())
                    dialog.show();
            }

        });
    }

    public String getAdvertisingId()
    {
        return advertisingId;
    }

    public String getEmail()
    {
        return email;
    }

    public String getGoogleAccountId()
    {
        return googleAccountId;
    }

    public String getRemoteUserId()
    {
        return remoteUserId;
    }

    public void handleSignInResult(GoogleSignInResult signInResult)
    {
        onSignedIn(signInResult.getSignInAccount());
    }

    public Context context;
    public GoogleSignInClient signInClient;
    public h7.b_2 resultHelper;
    /**
     * The caller's id and seq for the sign-in in progress, cleared by notifySignInResult.
     */
    public long pendingCallbackId;
    public long pendingCallbackSeq;
    public boolean signedIn;
    public String email;
    public String gender;
    public String firstName;
    public String lastName;
    public String googleAccountId;
    public String remoteUserId;
    /**
     * Volatile because doInBackground writes it off the main thread while onSignedIn reads it.
     * Null means not fetched yet, and an empty string means the fetch failed.
     */
    public volatile String advertisingId;
    public static GooglePlayManager instance = null;

    /**
     * Fetches the advertising id in doInBackground. Any exception stores an empty string, which
     * onSignedIn treats as known for reporting but still fetches again.
     */
    public class AdvertisingIdTask extends AsyncTask<Object, Void, Void>
    {

        public Void doInBackground(Object params[])
        {
            try
            {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = info.getId();
            }
            catch(Exception exception)
            {
                advertisingId = "";
                Log.e("teon", "Cannot get AdvertisingId Info");
            }
            return null;
        }

        // A sign-in that came before the id was known gets its result now
        public void onPostExecute(Void result)
        {
            if(email != null && pendingCallbackId != 0L)
                notifySignInResult(0);
        }

        public AdvertisingIdTask()
        {
        }
    }


}
