package eu.obvano.motveu.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * Manages the user's selected locale taking it from a preference, if set.
 */
public class LocaleManager {

    private final SharedPreferences preferences;

    private static LocaleManager instance;

    private LocaleManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static LocaleManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LocaleManager was not initialized");
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new LocaleManager(context);
    }


    @SuppressLint("ApplySharedPref")
    private void saveLanguage(String language) {
        preferences.edit().putString("language_key", language).commit();
    }

    /**
     * Wraps the given context with a locale. If language is null, uses the system's default locale.
     */
    private Context createLocalizedContext(Context context, String language) {
        // Update locale settings.
        Locale locale = language != null ? new Locale(language) : new Locale(getSystemLanguage());
        Locale.setDefault(locale);
        Resources appResources = context.getResources();
        Configuration appConfiguration = new Configuration(appResources.getConfiguration());
        appConfiguration.setLocale(locale);
        return context.createConfigurationContext(appConfiguration);
    }

    /**
     * Returns the system language's language code, or "en" if the system has no locale.
     */
    private static String getSystemLanguage() {
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        return locales.size() > 0 ?
                locales.get(0).getLanguage() : "en";
    }

    /**
     * Returns the saved user language or the default locale's language.
     */
    private String getSavedLanguage() {
        return preferences.getString("language_key", Locale.getDefault().getLanguage());
    }

    /**
     * Reads the stored language preference or null if not found.
     *
     * @return User's selected language or null.
     */
    public String readStoredLanguage() {
        return preferences.getString("language_key", null);
    }

    /**
     * Wraps the given context with the saved language.
     */
    public Context wrapWithSavedLanguage(Context context) {
        return createLocalizedContext(context, getSavedLanguage());
    }

    /**
     * Wraps the given context with the given language and saves the language as the user's
     * preference.
     */
    public Context wrapWithLanguage(Context context, String language) {
        saveLanguage(language);
        return createLocalizedContext(context, language);
    }
}
