/*
 * Gives every screen three shared services: Firebase Analytics events tagged with the session's
 * profile id, a session made of a customer token and a profile id, and a local broadcast receiver
 * that is live only between onStart and onStop. ACTION_UPDATE becomes a session request, and the
 * screen's answer through handleSession triggers a re-login with the token. ACTION_STOP closes the
 * task's activities, and the expired-token broadcast drops the stored token and restarts. Any
 * other action the receiver accepts, which here is the channel-play broadcast, is held while a
 * fragment is on the back stack and otherwise handed to onIntentReceived. Losing the token always
 * ends in restart, which opens MainActivity in a fresh task.
 */
package eu.obvano.motveu.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.umtelecom.play.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.securepreferences.SecurePreferences;

import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ClearCacheWorker;
import eu.obvano.motveu.utils.LocaleManager;
import eu.obvano.motveu.utils.UnregisterFirebaseIdWorker;
import eu.obvano.motveu.viewmodel.SubscriptionViewModel;
import eu.obvano.motveu.viewmodel.SubscriptionViewModelFactory;

/**
 * Base of every screen: Firebase screen and event logging, the current session (customer token
 * and profile) and the app-wide local broadcasts: {@link #ACTION_UPDATE}, {@link #ACTION_STOP},
 * the channel to open and "notification_token_expired".
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The action string starts with the class's simple name, so it reads
     * "BaseActivity.actions.UPDATE".
     */
    public static final String ACTION_UPDATE = BaseActivity.class.getSimpleName() + ".actions.UPDATE";
    public static final String ACTION_STOP = BaseActivity.class.getSimpleName() + ".actions.STOP";
    private static final String ACTION_TOKEN_EXPIRED = "notification_token_expired";

    /**
     * Set in onCreate, so the tracking methods must not run before it.
     */
    private FirebaseAnalytics analytics;
    private String sessionToken;
    /**
     * The profile id of the last session given to handleSession; it becomes the profiles_id of
     * every analytics event this class logs.
     */
    private Long sessionProfileId;
    /**
     * The channel intent held back while a fragment was stacked; runPendingAction delivers it and
     * clears it.
     */
    private Intent pendingIntent;
    /**
     * Set by ACTION_UPDATE and cleared by the next handleSession call with a token, which is when
     * the re-login runs. A screen that never answers onSessionRequest leaves it set until some
     * later session arrives.
     */
    private boolean updateRequested;

    /**
     * Receives only the four actions of the filter built in onStart, and only while this screen is
     * started.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE.equals(intent.getAction())) {
                updateRequested = true;
                onSessionRequest();
            } else if (ACTION_STOP.equals(intent.getAction())) {
                // Closes this activity and the ones below it in the task that share its affinity.
                finishAffinity();
            } else if (ACTION_TOKEN_EXPIRED.equals(intent.getAction())) {
                // The token is removed first, so it is no longer stored when handleSession(null,
                // null) restarts the app.
                new SecurePreferences(BaseActivity.this, "", "user_prefs.xml").edit().remove("key_token").commit();
                handleSession(null, null);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                pendingIntent = intent;
            } else {
                onIntentReceived(intent);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // A resource flag decides whether the saved language is applied to this screen's context
        // at all.
        if (base.getResources().getBoolean(R.bool.language_change_allowed)) {
            // init has to run before getInstance, or there is no instance to wrap the context
            // with.
            LocaleManager.init(base);
            super.attachBaseContext(LocaleManager.getInstance().wrapWithSavedLanguage(base));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass's onCreate, so getScreenTitle may rely on fields set there.
        if (getScreenTitle() != null) {
            setTitle(getScreenTitle());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_UPDATE);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_TOKEN_EXPIRED);
        filter.addAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to a screen logs another screen_view.
        if (shouldTrackScreen()) {
            trackScreen();
        }
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, which mirrors the registration in onStart; a stopped
        // screen misses the broadcasts sent meanwhile.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /** The name logged with the screen_view event; null logs nothing. */
    protected String getScreenName() {
        return null;
    }

    protected String getScreenTitle() {
        return null;
    }

    protected boolean usesDrawer() {
        return false;
    }

    protected boolean shouldTrackScreen() {
        // Screens that keep the default null name are never tracked.
        return getScreenName() != null;
    }

    protected void trackScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", getClass().getSimpleName());
        bundle.putString("screen_name", getScreenName());
        putProfileId(bundle);
        analytics.logEvent("screen_view", bundle);
    }

    protected void trackSearch(String term) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", term);
        putProfileId(bundle);
        analytics.logEvent("search", bundle);
    }

    protected void logSelectContent(String contentType, long itemId, String selectionType) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        // The id is sent as a string, e.g. 1234 becomes "1234".
        bundle.putString("item_id", String.valueOf(itemId));
        bundle.putString("selection_type", selectionType);
        putProfileId(bundle);
        analytics.logEvent("select_content", bundle);
    }

    private void putProfileId(Bundle bundle) {
        // Ids that are null, zero or negative are left out, e.g. 0 adds no key, while 42 adds
        // profiles_id = 42.
        if (sessionProfileId != null && sessionProfileId > 0) {
            bundle.putLong("profiles_id", sessionProfileId);
        }
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /** Asks the screen for its session, which it hands back through {@link #handleSession}. */
    protected void onSessionRequest() {
    }

    /** Keeps the screen's session; without a token the user goes back to logging in. */
    protected void handleSession(String token, Long profileId) {
        sessionToken = token;
        sessionProfileId = profileId;
        // A null token always restarts, whatever updateRequested holds; the flag then stays set.
        if (token == null) {
            restart();
        } else if (updateRequested) {
            updateRequested = false;
            renewSession(token);
        }
    }

    /** The middleware asked for an update: log in again from the session's token (a token it refuses expires the session). */
    protected void renewSession(String token) {
        // The factory gets ApiClient's vendor and portal id. ViewModelProvider returns the same
        // view model for this activity on later calls, so repeated renewals reuse it.
        new ViewModelProvider(this, new SubscriptionViewModelFactory(ApiClient.getInstance().getVendorId(),
                ApiClient.getInstance().getPortalId())).get(SubscriptionViewModel.class).loginWithToken(token);
    }

    /** Receives the intent of a channel to open (a push message), once no fragment is stacked. */
    protected void onIntentReceived(Intent intent) {
    }

    protected boolean hasPendingAction() {
        return pendingIntent != null;
    }

    protected void runPendingAction() {
        // The field is cleared before dispatch, so a second call, or a nested one, does not
        // deliver the same intent twice.
        Intent intent = pendingIntent;
        pendingIntent = null;
        onIntentReceived(intent);
    }

    /** Leaves the profile: its push id and cached data go, then a profile is chosen again. */
    public void switchProfile(String token, long profileId) {
        Data data = new Data.Builder().putString("token", token).putLong("profile_id", profileId).build();
        // Both jobs wait for a network connection; WorkManager runs them after the restart, and no
        // order is set between them.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(UnregisterFirebaseIdWorker.class)
                .setInputData(data).setConstraints(constraints).build());
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(ClearCacheWorker.class)
                .setConstraints(constraints).build());
        // The token is removed before the restart, so the app starts without a session and asks
        // for a profile again.
        new SecurePreferences(this, "", "user_prefs.xml").edit().remove("key_token").commit();
        restart();
    }

    private void restart() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity of the task, so back cannot return to
        // the old session's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
