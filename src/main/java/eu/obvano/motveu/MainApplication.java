/*
 * Sets up the process at startup: logging, Firebase collection, the default Realm database and
 * several app-wide singletons, then keeps the API client configured from shared preferences.
 * refreshServerConfig reads six stored values and either applies them all to ApiClient and
 * CsmsCredentials or resets both to defaults. It runs once in onCreate, after those singletons are
 * initialized, and again whenever the "csms_secret" key changes. Locale wrapping happens in
 * attachBaseContext, before onCreate, and only when the language_change_allowed resource is true.
 */
package eu.obvano.motveu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import br.umtelecom.play.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import eu.obvano.motveu.migration.RealmMigrations;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.CsmsCredentials;
import eu.obvano.motveu.utils.Credentials;
import eu.obvano.motveu.utils.DeviceIdentification;
import eu.obvano.motveu.utils.LocaleManager;
import eu.obvano.motveu.utils.ReleaseLogTree;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import timber.log.Timber;

public class MainApplication extends Application
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    private boolean isNonEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    private void refreshServerConfig() {
        var csmsUrl = preferences.getString("csms_url", null);
        var csmsUser = preferences.getString("csms_user", null);
        var csmsSecret = preferences.getString("csms_secret", null);
        var mwUrl = preferences.getString("mw_url", null);
        // The -1 defaults fail the "> 0" test below, so a missing id counts as unset.
        var vendorId = preferences.getInt("vendor_id", -1);
        var portalId = preferences.getInt("portal_id", -1);

        // All six values must be usable or both singletons fall back together; for example, vendor
        // 3 with portal 0 takes the reset branch.
        if (isNonEmpty(csmsUrl) && isNonEmpty(csmsUser) && isNonEmpty(csmsSecret)
                && isNonEmpty(mwUrl) && vendorId > 0 && portalId > 0) {
            ApiClient.getInstance().configure(csmsUrl, mwUrl, vendorId, portalId);
            CsmsCredentials.getInstance().setCredentials(csmsUser, csmsSecret);
        } else {
            ApiClient.getInstance().resetToDefaults();
            CsmsCredentials.getInstance().reset();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (base.getResources().getBoolean(R.bool.language_change_allowed)) {
            LocaleManager.init(base);
            super.attachBaseContext(LocaleManager.getInstance().wrapWithSavedLanguage(base));
        } else {
            super.attachBaseContext(base);
        }
        // Runs after super.attachBaseContext because MultiDex.install reads from this
        // application's now-attached context.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getBoolean(R.bool.language_change_allowed)) {
            LocaleManager.getInstance().wrapWithSavedLanguage(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new ReleaseLogTree());
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance()
                .setCrashlyticsCollectionEnabled(true);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Realm.init must come before any RealmConfiguration.Builder is created.
        Realm.init(this);

        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.name("main.realm");
        // Raising this number needs RealmMigrations to handle the step from the previous schema.
        configBuilder.schemaVersion(36L);
        configBuilder.migration(new RealmMigrations());
        Realm.setDefaultConfiguration(configBuilder.build());

        Credentials.initialize(this);

        DeviceIdentification.init(this);
        ApiClient.initialize(this);
        CsmsCredentials.init(this);

        // ApiClient and CsmsCredentials are initialized above, so refreshServerConfig can use
        // their instances here.
        preferences = getSharedPreferences("sprefs", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        refreshServerConfig();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only this key triggers a refresh, so changes to the other five values take effect once
        // the secret is written or on the next start.
        if ("csms_secret".equals(key)) {
            refreshServerConfig();
        }
    }

    @Override
    public void onTerminate() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onTerminate();
    }
}
