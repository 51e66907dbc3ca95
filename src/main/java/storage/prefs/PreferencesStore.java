package storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private settings file (the session token and stored credentials), with the
 * SharedPreferences calls the app makes; the file is {@code fileName} in the app's prefs folder.
 */
public class PreferencesStore {

    private final SharedPreferences preferences;

    public PreferencesStore(Context context, String password, String fileName) {
        preferences = context.getSharedPreferences(fileName.replaceAll("\\.xml$", ""), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {

        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
