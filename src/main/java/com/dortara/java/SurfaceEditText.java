/*
 * An EditText that sends its whole text to native code after every change. Along with the text it
 * sends four index values and a text pointer, which the owner must set in the public fields
 * beforehand.
 */
package com.dortara.java;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// The off-screen editor: only the soft keyboard shows, and each change of the text goes on to the engine
public class SurfaceEditText extends EditText {
    public long groupOwnerIndex;
    public long bgIndex;
    public long alertIndex;
    public long windowIndex;
    public long textPtr;

    public SurfaceEditText(Context context) {
        super(context);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after the Editable is updated and sends s.toString(), so the engine receives
            // the full current text, not just the changed span.
            public void afterTextChanged(Editable s) {
                SurfaceEditText.notifyInputText(groupOwnerIndex, bgIndex, alertIndex, windowIndex, s.toString(), textPtr);
            }
        });
    }

    public static native void notifyInputText(long groupOwnerIndex, long bgIndex, long alertIndex, long windowIndex, String text, long textPtr);
}
