// Stand-in for a machine translator (no translation model or service can be had here): the text
// comes back as it is, and the request is logged under the tag Translator.
package translator;

import android.util.Log;

public class Translator {
    public interface Listener {
        void onTranslated(String text);
    }

    public void translate(String text, String targetLanguage, Listener listener) {
        Log.i("Translator", "to " + targetLanguage + ": " + text);
        listener.onTranslated(text);
    }
}
