/*
 * Runs the app's NativeActivity and ties a set of SDKs to its lifecycle. onCreate initializes ads,
 * Crashlytics, sign-in, billing, chat, Firebase, OneSignal, dynamic links, Branch, video,
 * AppsFlyer, rooms and AdMob, then applies preference overrides from launch extras. The other
 * lifecycle callbacks log Analytics events and pause, resume or release the ad, ITMGContext and
 * support services. Permission results either drive Analytics logging or a room rejoin. Remote
 * config fetched on request reports to native code through firebaseRemoteCallBack, and OneSignal
 * subscription changes store the player id in the "SP" preferences.
 */
package com.lantenor.teon;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.gme.TMG.ITMGContext;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dortara.java.BranchManager;
import com.dortara.java.GoogleBillingManager;
import com.dortara.java.GooglePlayManager;
import com.dortara.java.RoomManager;
import com.dortara.java.VideoManager;
import com.dortara.java.helper;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import services.AdFacade;
import services.AdHolder;
import services.AdLifecycle;
import services.AdManager;
import services.AdmobHolder;
import services.AdmobManager;
import services.ChatManager;
import services.SupportHolder;
import services.SupportManager;

import java.lang.reflect.Method;

public class TeonActivity extends NativeActivity implements  OSSubscriptionObserver{
    /**
     * Null until initFirebase runs in onCreate. onStart, onResume, onPause and onStop log through
     * it without a null check, relying on Android calling onCreate first.
     */
    public FirebaseAnalytics analytics;
    public FirebaseRemoteConfig remoteConfig;


    public static FirebaseRemoteConfig  getRemoteConfig(TeonActivity instance) {
        return instance.remoteConfig;
    }

    public FirebaseAnalytics getAnalytics(){
        return analytics;
    }

    /**
     * The configured minimum interval (3600 seconds, set in onCreate) is used as the cache expiry,
     * so a fetch inside that window is served from cache. The listener is bound to this activity,
     * so the Tasks API drops it if the activity stops first. strlen, cachedptr and kptr are not
     * read here; they are only handed back to native code.
     */
    public void fetchRemoteConfig(final String key,long strlen, final String kptr,long cachedptr) {
        long timeInterval = remoteConfig.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds();
        remoteConfig.fetch(timeInterval).addOnCompleteListener(this,new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> result) {
                // Activates only after a successful fetch; after a failure, the values already
                // active stay in place.
                if (result.isSuccessful()) {
                    getRemoteConfig(TeonActivity.this).activate();
                }
                // Computed whether or not the fetch succeeded, from whatever values are active at
                // that moment. A key missing from the config reads as 0 and gives false, while an
                // active value of 5 gives true.
                boolean success = getRemoteConfig(TeonActivity.this).getLong(key) != 0;
                firebaseRemoteCallBack(strlen,cachedptr,success,kptr);
            }
        });
    }

    public void initFirebase(){
        analytics = FirebaseAnalytics.getInstance(this);
        SharedPreferences mSharedPreferences = getSharedPreferences("SP", MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Defaults to true when the key was never written, so First_Install is set and logged
        // whenever the stored flag is true or absent.
        boolean isFirst = mSharedPreferences.getBoolean("FIRST_ACTIVATION", true);
        if (isFirst)//用户首次使用
        {
            FirebaseCrashlytics.getInstance().setCustomKey("First_Install",true);
            Bundle bd = new Bundle();
            analytics.logEvent("First_Install",bd);
        }
    }

    public void setupSystemUi() {
        hideSystemUi();
    }

    /**
     * Looks up setSystemUiVisibility by reflection. Any lookup or invoke failure is swallowed by
     * the empty catch, leaving the window as it was. The combined flags request sticky immersive
     * full screen, with the status and navigation bars hidden and the layout stable behind them.
     */
    public final void hideSystemUi(){
        View decorView = getWindow().getDecorView();
        try {
            final Method setSystemUiVisibility = decorView.getClass().getMethod(
                    "setSystemUiVisibility",
                    Integer.TYPE);
            if (null == setSystemUiVisibility)
                return;

            setSystemUiVisibility.invoke(decorView, View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each gain of focus, so the bars are hidden again, for instance after a
        // dialog closes.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Acts only when the launch intent has an EnableGameServerOverride extra with a non-null
     * value. Then every extra, that one included, is saved through helper. The string "false"
     * saves null, and non-string extras also come back null from getString. For example, extras
     * {EnableGameServerOverride:"1", host:"false", port:"9000"} save "1", null and "9000".
     */
    public final void applyIntentOverrides() {
        Intent intent = getIntent();
        if( intent == null ) return;
        Bundle bundle = intent.getExtras();
        if( bundle == null ) return;
        if( bundle.get("EnableGameServerOverride") == null )
            return;

        helper.initPrefs(getApplicationContext());
        for (String key : bundle.keySet()) {
            String str = bundle.getString(key);
            if( "false".equals(str) )
            {
                helper.savePref(key,null);
            }
            else
            {
                helper.savePref(key,str);
            }
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data)
    {

                // Forwarded to GooglePlayManager for every request code, before the base class
                // sees the result.
                GooglePlayManager.getInstance().onActivityResult(requestCode, resultCode, data);


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle instance){
        super.onCreate(instance);
        AdFacade.init(this,getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setupSystemUi();
        GooglePlayManager.getInstance().init(this);
        GoogleBillingManager.getInstance().init(this);
        ChatManager.getInstance().init(this);
        initFirebase();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // This interval becomes the cache expiry for every later fetchRemoteConfig call, so repeat
        // fetches within an hour return cached values.
        FirebaseRemoteConfigSettings remoteConfigSettings = new  FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        remoteConfig.setConfigSettings(remoteConfigSettings);

        String appId = getResources().getString(R.string.one_signal_app_id);
        // The context is given before the app id is set. Registering the observer makes OneSignal
        // call onOSSubscriptionChanged on this activity.
        OneSignal.initWithContext(this);
        OneSignal.setAppId(appId);
        OneSignal.addSubscriptionObserver( this);
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Result may be null if no link is found
                        if (pendingDynamicLinkData != null) {
                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("teon", "getDynamicLink:onFailure", e);
                    }
                });
        BranchManager.getInstance().init(this);
        VideoManager.setAppContext(this);
        AppsFlyerLib.getInstance().start(this.getApplication());
        AppsFlyerLib.getInstance().setDebugLog(false);
        RoomManager.getInstance().init(this);
        AdmobHolder.initialize();
        // If getInstance returns null, the setup calls are skipped.
        AdmobManager am = AdmobHolder.getInstance();
        if( am != null )
        {
            am.setupManager(this);
            am.setup();
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs last in onCreate and nowhere else, so extras on an intent delivered later through
        // onNewIntent are not applied.
        applyIntentOverrides();



    }

    @Override
    public void onDestroy(){

        // Sign-in and ads are released before super.onDestroy.
        GooglePlayManager.getInstance().logout();

        AdLifecycle.destroy();
        AdmobManager  am = AdmobHolder.getInstance();
        if( am != null )
            am.destroyAd();

        super.onDestroy();
        
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Later getIntent calls return this intent; nothing else in this class rereads the intent
        // after onCreate.
        setIntent(intent);
    }


        @Override
    public void onPause(){
            Bundle bd = new Bundle();
            analytics.logEvent("OnPause",bd);
            AdLifecycle.pause();

            // Pause, ExitRoom and Uninit run in that order; onResume calls only Resume on the
            // context.
            ITMGContext.GetInstance(this).Pause();
            ITMGContext.GetInstance(this).ExitRoom();
            ITMGContext.GetInstance(this).Uninit();

            AdManager am = AdHolder.getInstance();
            if( am != null )
                am.onPause();

            super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 999:
            {
                FirebaseAnalytics tracker = getAnalytics();
                if( tracker != null )
                {
                    Bundle data = new Bundle();
                    // One Bundle is reused, so each event carries only the current permission
                    // under "permission". grantResults is read at the same index as permissions.
                    for ( int i = 0 ;i < permissions.length;i++) {
                        data.putString("permission", permissions[i]);
                        if( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                            tracker.logEvent("permission_request_successed", data);
                        }
                        else {
                            tracker.logEvent("permission_request_failed", data);
                        }
                    }
                }
            }

            break;

            case 1000:
            { //voice
                // Only the first result is checked. This callback runs on the UI thread, so
                // runOnUiThread executes the rejoin at once, before refreshRoom. refreshRoom runs
                // whether or not access was granted, including when grantResults is empty.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RoomManager.getInstance().rejoinRoom(RoomManager.getInstance().getRoomId(),RoomManager.getInstance().getRoomKey());
                        }
                    });

                }

                RoomManager.getInstance().refreshRoom();
            }
             break;
        }
    }

    @Override
    public void onResume(){
            Bundle bd = new Bundle();
            analytics.logEvent("OnResume",bd);
            AdLifecycle.resume();
            ITMGContext.GetInstance(this).Resume();
            super.onResume();
            SupportManager  sm = SupportHolder.getInstance();
            if( sm != null )
              sm.onResume();

            AdManager am = AdHolder.getInstance();
            if( am != null )
             am.onResume();
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bd = new Bundle();
        analytics.logEvent("OnStart",bd);
    }

    @Override
    public void onStop() {
            Bundle bd = new Bundle();
            analytics.logEvent("OnStop",bd);

            SupportManager  sm = SupportHolder.getInstance();
            if( sm != null )
                sm.onStop();

            super.onStop();
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Null or empty ids are ignored, so any stored id stays. apply writes asynchronously.
        String userId = stateChanges.getTo().getUserId();
        if (userId != null && userId.length()>0)
        {
            SharedPreferences mSharedPreferences = getSharedPreferences("SP", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("oneSignalPlayerId", userId);
            editor.apply();
        }

    }

    /**
     * Implemented in native code. fetchRemoteConfig calls it with the two longs, the success flag
     * and the string, in that order.
     */
    public native void firebaseRemoteCallBack(long key,long cachedptr,boolean ret,String callback);


}
