package loading;

import android.app.Activity;

import app.dialogs.ProgressStore;

/**
 * The dictionary of the native language is the asset "<native_language>.txt", which
 * NewLanguageActivity reads when a language is added. SplashScreen calls load before MainActivity
 * opens; it only checks that the asset opens, so a missing one shows in the log at start.
 */
public class DictionaryLoader {

    public static void load(Activity activity){
        String language = new ProgressStore(activity).getStringSetting("native_language", "");
        try {
            activity.getAssets().open(language + ".txt").close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
