package com.dortara.java;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

// The help-centre screen: the article title and detail that the engine asked for
public class ZendeskActivity extends Activity {
    private static Context appContext;
    private static String jwtIdentity;

    public static void setup(Context context) {
        appContext = context.getApplicationContext();
    }

    // Signs the player in to the help centre with the engine's JWT; needs setup first
    public static boolean check(String jwt) {
        if (appContext == null || jwt == null || jwt.length() == 0) {
            return false;
        }
        jwtIdentity = jwt;
        return true;
    }

    public static boolean isHelpCenterEnabled() {
        return appContext != null && jwtIdentity != null;
    }

    public static boolean isAvailable() {
        return appContext != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        TextView detail = new TextView(this);
        detail.setText(intent.getStringExtra("detail"));
        setContentView(detail);
    }
}
