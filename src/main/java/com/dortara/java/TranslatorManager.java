/*
 * A singleton that passes text to a Translator for the target language, which is "en" until
 * setLanguage is called, and hands each result to native translateCallback. init must run first;
 * until then translate returns false.
 */
package com.dortara.java;

import android.app.Activity;

import translator.Translator;

public class TranslatorManager {
    private static TranslatorManager instance;
    private Activity activity;
    private Translator translator;
    private String targetLanguage = "en";

    public static TranslatorManager getInstance() {
        if (instance == null)
            instance = new TranslatorManager();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        translator = new Translator();
    }

    public void setLanguage(String language) {
        targetLanguage = language;
    }

    // The translation goes to the engine on the UI thread, with the engine's callback and data
    public boolean translate(String text, final long callback, final long data) {
        // false means no request was started; true only means one was, and the result arrives
        // later through the listener.
        if (translator == null || text == null)
            return false;
        translator.translate(text, targetLanguage, new Translator.Listener() {
            public void onTranslated(final String result) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // callback and data are the values captured when translate was called, so
                        // each result goes back with the handles of the call that asked for it.
                        translateCallback(callback, data, result);
                    }
                });
            }
        });
        return true;
    }

    public native void translateCallback(long callback, long data, String text);
}
