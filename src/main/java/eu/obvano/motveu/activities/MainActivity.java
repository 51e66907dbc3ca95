/*
 * Main screen of the app, which hosts the bottom-navigation sections and drives everything they
 * need before they can be shown. On start it signs in, trying a stored token first, then stored
 * credentials, then built-in default credentials, and otherwise sending the user to the login
 * screen. It then settles on a profile and loads portal, edge, EPG-rating, vendor and, on the
 * first run only, startup-channel data in parallel through the view model. Each success shortens a
 * shared queue until it is empty; then the sections are configured, a tab is selected and one-time
 * follow-ups run. Any failure shows an error screen whose retry routes again, and a return after
 * more than an hour triggers a fresh sign-in.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.securepreferences.SecurePreferences;

import eu.obvano.motveu.fragments.AccountFragment;
import eu.obvano.motveu.fragments.ErrorFragment;
import eu.obvano.motveu.fragments.HomeFragment;
import eu.obvano.motveu.fragments.RecordingsFragment;
import eu.obvano.motveu.fragments.TvFragment;
import eu.obvano.motveu.fragments.VodFragment;
import eu.obvano.motveu.fragments.WebFragment;
import eu.obvano.motveu.fragments.WebPaymentFragment;
import eu.obvano.motveu.viewmodel.SubscriptionViewModel;
import eu.obvano.motveu.viewmodel.SubscriptionViewModelFactory;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Portal;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.RegisterFirebaseIdWorker;
import eu.obvano.motveu.utils.BottomNavigationUtils;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.CsmsErrorMapper;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.ApiClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;

public class MainActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigation;

    /**
     * Single holder of login response, profile, edge, vendor and portal; every screen started from
     * here gets its values as extras or arguments.
     */
    private SubscriptionViewModel vm;
    /**
     * Zero means the data has never finished loading in this activity; set in onDataLoaded, kept
     * across recreation, and compared against the clock in onStart.
     */
    private long lastSyncTimestamp;
    /**
     * Used only as a counter of outstanding loads: onDataLoaded polls the head whatever request
     * finished, so the stored names are never matched.
     */
    private Queue<String> pendingRequests;

    /**
     * Startup channel id and type, copied from the channel response and handed to the player.
     */
    private long channelId;
    private String channelType;

    private boolean homeRequested = true;
    private boolean paymentPending = false;
    /**
     * Cleared after the first successful channel fetch, so later reloads (retry or hourly
     * re-login) skip that request.
     */
    private boolean startupChannelNeeded = true;
    /**
     * Set only when a startup channel came back non-null; consumed once by onDataLoaded to open
     * the player.
     */
    private boolean channelPending = false;
    /**
     * Lets the rating prompt be checked at most once per activity instance, however many reloads
     * finish.
     */
    private boolean rateAppPending = true;
    /**
     * Same once-per-instance rule for the persistent session counter.
     */
    private boolean sessionCountPending = true; // count the session only once
    /**
     * Zero means no tab chosen yet; onDataLoaded then falls back to the first remaining menu item.
     */
    private int selectedItemId;
    /**
     * Kept because the options menu may be created after loading ends, and the search item must
     * then start visible.
     */
    private boolean dataLoaded;
    private MenuItem searchMenuItem;

    /**
     * Pops the error fragment's back-stack entry before routing again, so the error screen does
     * not stay above the reloaded content.
     */
    private final View.OnClickListener retryListener = v -> {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;
        fm.popBackStack(); // remove error fragment
        // route again
        routeAfterLogin();
    };

    /**
     * Starts the player with the full session plus the channel chosen by loadStartupChannel.
     */
    private void openTvPlayer() {
        Intent intent = new Intent(this, TvPlayerActivity.class);
        intent.putExtra("login_response", vm.getLoginResponse());
        intent.putExtra("current_profile", vm.getProfile());
        intent.putExtra("selected_edge", vm.getEdge());
        intent.putExtra("vendor", vm.getVendor());
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_type", channelType);
        startActivity(intent);
    }

    /**
     * Blanks the section container while first loading, so no section appears before its data
     * exists.
     */
    private void showEmptyFragment() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.fragment_container, new Fragment());
        tx.commit();
    }

    /**
     * Persists only the new token and drops any stored login and password, so startLoginFlow takes
     * the token branch next time.
     */
    private void saveLoginResponse(LoginResponse lr) {
        SecurePreferences prefs = new SecurePreferences(this, "", "user_prefs.xml");
        SecurePreferences.Editor editor = prefs.edit();
        editor.putString("key_token", lr.getCustomersToken());
        editor.remove("key_sp_login");
        editor.remove("key_sp_password");
        editor.commit();
    }

    /**
     * searchMenuItem is null until onCreateOptionsMenu runs; that method reapplies the saved
     * state, so an early call loses nothing.
     */
    private void setSearchVisible(boolean visible) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(null);
        setupNavigation();

        if (savedInstanceState != null) {
            // Restoring the tab and sync time keeps onStart from treating a recreated activity as
            // a first launch.
            selectedItemId = savedInstanceState.getInt("selected_item_id", 0);
            lastSyncTimestamp = savedInstanceState.getLong("last_sync_timestamp", 0);
        }

        int vendorId = ApiClient.getInstance().getVendorId();
        int portalId = ApiClient.getInstance().getPortalId();

        // The view model is scoped to this activity, so after rotation the same instance may still
        // hold session data; the setters below only overwrite it with non-null values.
        vm = ViewModelProviders.of(this, new SubscriptionViewModelFactory(vendorId, portalId))
                .get(SubscriptionViewModel.class);

        LoginResponse lr;
        Profile profile;
        Edge edge = null;
        Vendor vendor = null;
        Portal portal = null;
        // A fresh launch gets only the login response and profile by intent; edge, vendor and
        // portal arrive later through loadAllData.
        if (savedInstanceState == null) {
            lr = (LoginResponse) getIntent().getSerializableExtra("login_response");
            profile = (Profile) getIntent().getSerializableExtra("current_profile");
        } else {
            lr = (LoginResponse) savedInstanceState.getSerializable("login_response");
            profile = (Profile) savedInstanceState.getSerializable("current_profile");
            edge = (Edge) savedInstanceState.getSerializable("selected_edge");
            vendor = (Vendor) savedInstanceState.getSerializable("vendor");
            portal = (Portal) savedInstanceState.getSerializable("portal");
        }
        if (lr != null) {
            vm.setLoginResponse(lr);
        }
        if (profile != null) {
            vm.setProfile(profile);
        }
        if (edge != null) {
            vm.setEdge(edge);
        }
        if (vendor != null) {
            vm.setVendor(vendor);
        }
        if (portal != null) {
            vm.setPortal(portal);
        }

        // Hide the navigation until the portal data is known
        if (vm.getPortal() == null) {
            BottomNavigationUtils.setItemsVisible(bottomNavigation, false);
        } else {
            // Portal data restored - just set state
            configureSections(vm.getPortal());
            bottomNavigation.setSelectedItemId(selectedItemId);
        }

        // A listener is not kept when a fragment is recreated, so a restored error fragment gets
        // it again here.
        ErrorFragment errorFragment = (ErrorFragment) getSupportFragmentManager().findFragmentByTag("fragment_error");
        if (errorFragment != null) errorFragment.setRetryListener(retryListener);
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected boolean usesDrawer() {
        return false;
    }

    public void setHomeUpEnabled(boolean enabled) {
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(enabled);
            ab.setDisplayShowHomeEnabled(enabled);
        }
    }

    @Override
    protected void onSessionRequest() {
        super.onSessionRequest();
        // The inherited handleSession receives the current token and profile id, either of which
        // may be null.
        resumeWithCurrentSession();
    }

    @Override
    protected void renewSession(String token) {
        // The token argument is not used; startLoginFlow reads the stored token itself.
        startLoginFlow(); // as the hourly re-login: from the stored token, keeping the profile, then the session data
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        super.onIntentReceived(intent);
        // If already logged in, start the intent together with the current session.
        if (vm.getLoginResponse() != null && vm.getProfile() != null && vm.getVendor() != null) {
            // Copy of the received intent, so its action and extras are kept while session extras
            // are added.
            Intent next = new Intent(intent);
            // Ensure state is present for downstream activities
            next.putExtra("login_response", vm.getLoginResponse());
            next.putExtra("current_profile", vm.getProfile());
            next.putExtra("selected_edge", vm.getEdge());
            next.putExtra("vendor", vm.getVendor());
            startActivity(next);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_main, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // Search stays hidden until every load has finished.
        setSearchVisible(dataLoaded);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("login_response", vm.getLoginResponse());
            intent.putExtra("current_profile", vm.getProfile());
            intent.putExtra("selected_edge", vm.getEdge());
            intent.putExtra("vendor", vm.getVendor());
            intent.putExtra("portal", vm.getPortal());
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: VoD inner pages, then the activity back stack (error or
        // subscriptions page), then web history of the current section, then a jump to the first
        // tab, and only then the default exit.
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_vod) {
            androidx.fragment.app.Fragment vodFragment = getSupportFragmentManager().findFragmentByTag("fragment_vod");
            if (vodFragment != null) {
                FragmentManager childFm = vodFragment.getChildFragmentManager();
                // Pops only while more than one entry exists, so the last inner VoD page is left
                // in place.
                if (childFm.getBackStackEntryCount() > 1) {
                    childFm.popBackStack();
                    return;
                }
            }
        }

        // Entries here come from showError and openSubscriptionsPage, which both add to the back
        // stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        androidx.fragment.app.Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof WebFragment) {
            android.webkit.WebView webView = ((WebFragment) current).getWebView();
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        } else if (current instanceof TvFragment) {
            // The TV section can hold a web page inside it, whose history is walked the same way.
            Fragment tvCurrent = ((TvFragment) current).getCurrentFragment();
            if (tvCurrent instanceof WebFragment) {
                android.webkit.WebView webView = ((WebFragment) tvCurrent).getWebView();
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            }
        }

        // The first item left after configureSections, not a fixed tab.
        int navIdToNavigate = bottomNavigation.getMenu().getItem(0).getItemId();
        if (bottomNavigation.getSelectedItemId() != navIdToNavigate) {
            bottomNavigation.setSelectedItemId(navIdToNavigate);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every value read back in onCreate is saved here, so the session survives process death
        // without a new sign-in.
        outState.putInt("selected_item_id", bottomNavigation.getSelectedItemId());
        outState.putLong("last_sync_timestamp", lastSyncTimestamp);
        outState.putSerializable("login_response", vm.getLoginResponse());
        outState.putSerializable("current_profile", vm.getProfile());
        outState.putSerializable("selected_edge", vm.getEdge());
        outState.putSerializable("vendor", vm.getVendor());
        outState.putSerializable("portal", vm.getPortal());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: lastSyncTimestamp 1,000,000 and now 4,700,000 give an elapsed 3,700,000 ms,
        // above 3,600,000, so the session is renewed; a recreated activity within the hour does
        // nothing here.
        if (lastSyncTimestamp == 0) {
            BottomNavigationUtils.setItemsVisible(bottomNavigation, false);
            showEmptyFragment(); // empty fragment
            routeAfterLogin();
        } else {
            long now = System.currentTimeMillis();
            long elapsed = now - lastSyncTimestamp;
            long ONE_HOUR_MS = 60L * 60L * 1000L;
            if (elapsed > ONE_HOUR_MS) {
                // Log in again after an hour since the last sync
                startLoginFlow();
            }
        }
    }

    private void setupNavigation() {
        // Menu ids map to the positions that createFragment switches on: home 0, TV 1, VoD 2,
        // recordings 3, account 4.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            selectedItemId = item.getItemId();
            setTitle(item.getTitle());
            resetLabelPadding(item.getItemId());
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    showMainFragment(0, "fragment_home");
                    return true;
                case R.id.navigation_tv:
                    showMainFragment(1, "fragment_tv");
                    return true;
                case R.id.navigation_vod:
                    showMainFragment(2, "fragment_vod");
                    return true;
                case R.id.navigation_recordings:
                    showMainFragment(3, "fragment_recordings");
                    return true;
                case R.id.navigation_account:
                    showMainFragment(4, "fragment_account");
                    return true;
            }

            // Returning true for unknown ids still marks them selected.
            return true;
        });
    }

    private void reportUserToAnalytics() {
        LoginResponse lr = vm.getLoginResponse();
        if (lr != null) {
            // The same customer id is used as the user id for analytics and crash reports.
            FirebaseAnalytics.getInstance(this).setUserId(String.valueOf(lr.getCustomersId()));
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(lr.getCustomersId()));
        }
    }

    /**
     * Opens the web subscriptions page for the current profile, above the whole content and on the
     * back stack, so Back removes it.
     */
    private void openSubscriptionsPage() {
        Profile profile = vm.getProfile();
        String encodedPin = "null";
        if (profile.getPin() != null) {
            // NO_WRAP keeps the Base64 value free of line breaks inside the URL; with no PIN the
            // literal text null is sent.
            encodedPin = Base64.encodeToString(
                    profile.getPin().getBytes(),
                    Base64.NO_WRAP
            );
        }
        // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale.
        String subscriptionsPage = String.format(
                Locale.ENGLISH,
                "https://portal.example/settings/subscriptions?appToken=%s&profileId=%d&mobileView=true&profilePin=%s",
                vm.getLoginResponse().getCustomersToken(),
                profile.getId(),
                encodedPin
        );
        Bundle bundle = new Bundle();
        bundle.putString("start_url", subscriptionsPage);
        Fragment fragment = new WebPaymentFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(WebPaymentFragment.TAG);
        transaction.replace(android.R.id.content, fragment, WebPaymentFragment.TAG);
        transaction.commit();
    }

    /**
     * Clearing the task ends this activity, so the PIN screen decides what follows.
     */
    private void openPinScreen(Profile desiredProfile) {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra("login_response", vm.getLoginResponse());
        intent.putExtra("current_profile", desiredProfile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The whole login response goes along so the selection screen can list every profile.
     */
    private void openProfileSelection() {
        Intent intent = new Intent(this, SelectProfileActivity.class);
        intent.putExtra("login_response", vm.getLoginResponse());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Reuses a section fragment the manager still knows by tag; otherwise builds it with the
     * current session values.
     */
    private void showMainFragment(int type, String tag) {
        setHomeUpEnabled(false);
        androidx.fragment.app.Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            f = createFragment(type);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, f, tag);
        transaction.commit();
    }

    /**
     * With a profile known, data loads at once; with fewer than two profiles the one profile is
     * used, going through the PIN screen only when it has a PIN and requires one; more profiles
     * need a selection; no login response starts sign-in.
     */
    private void routeAfterLogin() {
        if (vm.getLoginResponse() != null && vm.getProfile() != null) {
            loadAllData();
        } else if (vm.getLoginResponse() != null) {
            if (vm.getLoginResponse().getProfiles().size() < 2) {
                Profile singleProfile = vm.getLoginResponse().getProfiles().get(0);
                if (singleProfile.getPin() != null && singleProfile.isPinRequired()) {
                    openPinScreen(singleProfile);
                } else {
                    vm.setProfile(singleProfile);
                    loadAllData();
                }
            } else {
                openProfileSelection();
            }
        } else {
            // Not logged-in yet: start login flow
            startLoginFlow();
        }
    }

    /**
     * Each loader adds a queue entry before observing; status 1 means success, a null emission is
     * ignored, and a failure message comes from the error object when present, otherwise from the
     * status code.
     */
    private void loadEdges() {
        pendingRequests.add("edgeService.getEdges");
        vm.fetchRandomEdge().observe(this, dr -> {
            if (dr == null) return;
            if (dr.status != 1) {
                if (dr.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(dr.error)));
                } else {
                    showError(getString(MiddlewareErrorMapper.toMessageResource(dr.status)));
                }
            } else {
                onDataLoaded();
            }
        });
    }

    private void loadEpgRatings() {
        pendingRequests.add("epgRatingService.getAll");
        vm.fetchEpgRatings().observe(this, dr -> {
            if (dr == null) return;
            if (dr.status != 1) {
                if (dr.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(dr.error)));
                } else {
                    showError(getString(MiddlewareErrorMapper.toMessageResource(dr.status)));
                }
            } else {
                onDataLoaded();
            }
        });
    }

    private void loadPortal() {
        pendingRequests.add("csmsService.getPortal");
        vm.fetchPortal().observe(this, portalRes -> {
            if (portalRes == null) return;
            // Portal success also needs non-null data, since configureSections reads it without a
            // check.
            if (portalRes.status != 1 || portalRes.data == null) {
                if (portalRes.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(portalRes.error)));
                } else {
                    showError(getString(CsmsErrorMapper.toMessageResource(portalRes.status)));
                }
            } else {
                onDataLoaded();
            }
        });
    }

    private void loadStartupChannel() {
        pendingRequests.add("channelsService.getStartupChannel");
        vm.fetchChannel().observe(this, chr -> {
            if (chr == null) return;
            if (chr.status != 1) {
                if (chr.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(chr.error)));
                } else {
                    showError(getString(MiddlewareErrorMapper.toMessageResource(chr.status)));
                }
            } else {
                // the startup channel is loaded only once
                startupChannelNeeded = false;
                // A successful response with no channel leaves channelPending false, so no player
                // opens.
                Channel channel = chr.data;
                if (channel != null) {
                    channelPending = true;
                    channelId = channel.getId();
                    channelType = channel.getType();
                }
                onDataLoaded();
            }
        });
    }

    private void loadVendor() {
        pendingRequests.add("vendorService.getData");
        vm.fetchVendor().observe(this, dr -> {
            if (dr == null) return;
            if (dr.status != 1) {
                if (dr.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(dr.error)));
                } else {
                    showError(getString(MiddlewareErrorMapper.toMessageResource(dr.status)));
                }
            } else {
                onDataLoaded();
            }
        });
    }

    /**
     * Cancels earlier requests and empties the queue first, so a retry never counts answers from
     * an older round.
     */
    private void loadAllData() {
        vm.cancelRequests();
        if (pendingRequests == null) {
            pendingRequests = new LinkedList<>();
        } else {
            pendingRequests.clear();
        }

        // each finished request removes one entry from the queue
        loadPortal();
        loadEdges();
        loadEpgRatings();
        loadVendor();
        if (startupChannelNeeded) loadStartupChannel();
    }

    /**
     * Only removes items, never adds them back; the show_all_sections flag keeps every content
     * tab, while the account tab is dropped whenever both default credentials are set.
     */
    private void configureSections(Portal portal) {

        boolean showAll = getResources().getBoolean(R.bool.show_all_sections);

        if (!showAll && !portal.getSections().hasHomepage()) {
            bottomNavigation.getMenu().removeItem(R.id.navigation_home);
        }

        if (!showAll && !portal.getSections().hasLive()) {
            bottomNavigation.getMenu().removeItem(R.id.navigation_tv);
        }

        if (!showAll && !portal.getSections().hasVod()) {
            bottomNavigation.getMenu().removeItem(R.id.navigation_vod);
        }

        if (!showAll && !portal.getSections().hasRecordings()) {
            bottomNavigation.getMenu().removeItem(R.id.navigation_recordings);
        }

        if (!getString(R.string.default_login).isEmpty() && !getString(R.string.default_password).isEmpty()) {
            bottomNavigation.getMenu().removeItem(R.id.navigation_account);
        }
    }

    /**
     * Example: with 5, 10 or 15 sessions counted and no rating yet the prompt shows; with 7 it
     * does not, and a vendor with rating off never shows it.
     */
    private void maybeShowRateSnackbar() {
        if (vm.getVendor() == null || !vm.getVendor().isRateAppEnabled()) return;

        final SharedPreferences prefs = getSharedPreferences("sprefs", MODE_PRIVATE);

        boolean ratedAlready = prefs.getBoolean("rated_already", false);
        int numberOfSessions = prefs.getInt("sessions_count", 0);

        final int firstPrompt = 5;
        final int step = 5;
        boolean shouldPrompt = !ratedAlready && numberOfSessions >= firstPrompt && (numberOfSessions % step == 0);
        if (!shouldPrompt) return;

        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.coordinator_layout),
                        R.string.message_rate_app,
                        Snackbar.LENGTH_INDEFINITE);
        // The rated flag is saved before leaving, so the prompt never returns after the button is
        // pressed.
        snackbar.setAction("Rate", view -> {
            prefs.edit().putBoolean("rated_already", true).apply();
            final String appPackageName = getPackageName();
            try {
                // The store scheme is tried first; when no app handles it, the same details page
                // opens as a web address.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
        });
        snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.white));
        // Anchored to the top of the bottom navigation so the snackbar does not cover the tabs.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
        params.setAnchorId(R.id.bottom_navigation);
        params.anchorGravity = Gravity.TOP;
        params.setMargins(0, 0, 0, 0);
        snackbar.getView().setLayoutParams(params);
        snackbar.getView().setBackgroundResource(R.color.colorLighterBackground);

        int p = getResources().getDimensionPixelSize(R.dimen.snackbar_vertical_padding);
        snackbar.getView().setPaddingRelative(
                snackbar.getView().getPaddingStart(), p,
                snackbar.getView().getPaddingEnd(), p);

        snackbar.show();
    }

    /**
     * Every section gets the same session bundle; a non-empty section URL from the portal swaps
     * the native home, VoD or recordings screen for a web page, and positions outside 0 to 4
     * return null.
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_response", vm.getLoginResponse());
        bundle.putSerializable("current_profile", vm.getProfile());
        bundle.putSerializable("selected_edge", vm.getEdge());
        bundle.putSerializable("vendor", vm.getVendor());
        bundle.putSerializable("portal", vm.getPortal());
        Portal portal = vm.getPortal();

        switch (position) {
            case 0: { // Home
                if (portal != null && !TextUtils.isEmpty(portal.getHomepageSectionUrl())) {
                    fragment = new WebFragment();
                    bundle.putString("start_url", portal.getHomepageSectionUrl());
                } else {
                    fragment = new HomeFragment();
                }
                break;
            }
            case 1: { // TV
                fragment = new TvFragment();
                break;
            }
            case 2: { // VoD
                if (portal != null && !TextUtils.isEmpty(portal.getVodSectionUrl())) {
                    fragment = new WebFragment();
                    bundle.putString("start_url", portal.getVodSectionUrl());
                } else {
                    fragment = new VodFragment();
                }
                break;
            }
            case 3: { // Recordings
                if (portal != null && !TextUtils.isEmpty(portal.getRecordingsSectionUrl())) {
                    fragment = new WebFragment();
                    bundle.putString("start_url", portal.getRecordingsSectionUrl());
                } else {
                    fragment = new RecordingsFragment();
                }
                break;
            }
            case 4: { // Account
                fragment = new AccountFragment();
                break;
            }
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Linear search by id; null when the profile is no longer in the list.
     */
    private Profile findProfileById(List<Profile> profiles, long profileId) {
        for (Profile p : profiles) {
            if (p.getId() == profileId) return p;
        }
        return null;
    }

    /**
     * Item views are looked up by their menu id; zeroing both label paddings keeps the chosen
     * label from shifting.
     */
    private void resetLabelPadding(int id) {
        BottomNavigationItemView v = bottomNavigation.findViewById(id);
        View smallLabel = v.findViewById(R.id.smallLabel);
        if (smallLabel instanceof TextView) {
            smallLabel.setPadding(0, 0, 0, 0);
        }
        View largeLabel = v.findViewById(R.id.largeLabel);
        if (largeLabel instanceof TextView) {
            largeLabel.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Cancelling requests first stops other loads from answering after the error is shown.
     */
    private void showError(String message) {
        vm.cancelRequests();
        ErrorFragment fragment = new ErrorFragment();
        fragment.setMessage(message);
        fragment.setRetryListener(retryListener);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // The back-stack entry is what the retry listener and Back pop.
        tx.addToBackStack("fragment_error");
        tx.replace(android.R.id.content, fragment, "fragment_error");
        tx.commit();
    }


    /**
     * Persistent read-then-increment, read by maybeShowRateSnackbar.
     */
    private void incrementSessionCount() {
        final SharedPreferences prefs = getSharedPreferences("sprefs", MODE_PRIVATE);

        int numberOfSessions = prefs.getInt("sessions_count", 0);
        prefs.edit().putInt("sessions_count", numberOfSessions + 1).apply();
    }

    /**
     * Missing values are passed as null, not as defaults.
     */
    private void resumeWithCurrentSession() {
        LoginResponse lr = vm.getLoginResponse();
        Profile profile = vm.getProfile();
        String token = (lr != null) ? lr.getCustomersToken() : null;
        Long profileId = (profile != null) ? profile.getId() : null;
        handleSession(token, profileId);
    }

    /**
     * Status 14001 or 14004 hands over to resumeWithCurrentSession; on success the token is stored
     * and the profile is chosen as in routeAfterLogin, or, if one is already set, matched by id in
     * the new response.
     */
    private void loginWithCredentials(String login, String password) {
        vm.login(login, password).observe(this, userRes -> {
            if (userRes == null) return;
            if (userRes.status == 14001 || userRes.status == 14004) {
                resumeWithCurrentSession();
                return;
            }

            if (userRes.status == 1 && userRes.data != null) {
                saveLoginResponse(userRes.data);
                vm.setLoginResponse(userRes.data);

                Profile selectedProfile = vm.getProfile();
                if (selectedProfile == null) {
                    if (vm.getLoginResponse().getProfiles().size() < 2) {
                        Profile singleProfile = vm.getLoginResponse().getProfiles().get(0);
                        if (singleProfile.getPin() != null && singleProfile.isPinRequired()) {
                            openPinScreen(singleProfile);
                        } else {
                            vm.setProfile(singleProfile);
                            loadAllData();
                        }
                    } else {
                        openProfileSelection();
                    }
                } else {
                    Profile targetProfile =
                            findProfileById(userRes.data.getProfiles(), selectedProfile.getId());

                    if (targetProfile == null) {
                        openProfileSelection();
                    } else {
                        // A known profile keeps loading only if its PIN still equals the server's;
                        // e.g. a stored PIN and a null one from the server differ, so the PIN
                        // screen opens.
                        if (Objects.equals(selectedProfile.getPin(), targetProfile.getPin())) {
                            loadAllData();
                        } else {
                            openPinScreen(targetProfile);
                        }
                    }
                }
            } else {
                if (userRes.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(userRes.error)));
                } else {
                    // Without an error object, the status is mapped with the portal error table,
                    // as in loadPortal.
                    showError(getString(CsmsErrorMapper.toMessageResource(userRes.status)));
                }
            }
        });
    }

    /**
     * Same flow as loginWithCredentials except that nothing is written to preferences.
     */
    private void loginWithToken(String token) {
        vm.loginWithToken(token).observe(this, userRes -> {
            if (userRes == null) return;
            if (userRes.status == 14001 || userRes.status == 14004) {
                resumeWithCurrentSession();
                return;
            }

            if (userRes.status == 1 && userRes.data != null) {
                vm.setLoginResponse(userRes.data);

                Profile selectedProfile = vm.getProfile();
                if (selectedProfile == null) {
                    if (vm.getLoginResponse().getProfiles().size() < 2) {
                        Profile singleProfile = vm.getLoginResponse().getProfiles().get(0);
                        if (singleProfile.getPin() != null && singleProfile.isPinRequired()) {
                            openPinScreen(singleProfile);
                        } else {
                            vm.setProfile(singleProfile);
                            loadAllData();
                        }
                    } else {
                        openProfileSelection();
                    }
                } else {
                    Profile targetProfile =
                            findProfileById(userRes.data.getProfiles(), selectedProfile.getId());

                    if (targetProfile == null) {
                        openProfileSelection();
                    } else {
                        if (Objects.equals(selectedProfile.getPin(), targetProfile.getPin())) {
                            loadAllData();
                        } else {
                            openPinScreen(targetProfile);
                        }
                    }
                }
            } else {
                if (userRes.error != null) {
                    showError(getString(ErrorMessages.getErrorMessageResId(userRes.error)));
                } else {
                    showError(getString(CsmsErrorMapper.toMessageResource(userRes.status)));
                }
            }
        });
    }

    /**
     * Each success polls one entry; only the call that empties the queue finishes setup. Example:
     * five requests, so the fifth success runs the block.
     */
    private void onDataLoaded() {
        pendingRequests.poll();
        if (pendingRequests.isEmpty()) {

            configureSections(vm.getPortal());
            if (selectedItemId == 0) {
                selectedItemId = bottomNavigation.getMenu().getItem(0).getItemId();
            }

            BottomNavigationUtils.setItemsVisible(bottomNavigation, true);
            // Selecting the tab triggers the navigation listener, which builds or reuses the
            // section fragment.
            bottomNavigation.setSelectedItemId(selectedItemId);
            dataLoaded = true;
            setSearchVisible(true);

            // update last sync timestamp
            lastSyncTimestamp = System.currentTimeMillis();

            reportUserToAnalytics();

            // At most one of the two pending actions runs per load, and each flag is cleared
            // before use.
            if (paymentPending) {
                paymentPending = false;
                openSubscriptionsPage();
            } else if (channelPending) {
                channelPending = false;
                openTvPlayer();
            }

            if (sessionCountPending) {
                sessionCountPending = false;
                incrementSessionCount();
            }

            if (rateAppPending) {
                rateAppPending = false;
                maybeShowRateSnackbar();
            }

            // Register the Firebase id for this profile in the background
            androidx.work.OneTimeWorkRequest w =
                    new androidx.work.OneTimeWorkRequest.Builder(RegisterFirebaseIdWorker.class)
                            .setInputData(
                                    new Data.Builder()
                                            .putString("token", vm.getLoginResponse().getCustomersToken())
                                            .putLong("profile_id", vm.getProfile().getId())
                                            .build())
                            .setConstraints(
                                    new Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.CONNECTED)
                                            .build())
                            .build();
            WorkManager.getInstance(this).enqueue(w);
        }
    }

    /**
     * Precedence: stored token, then stored login and password, then built-in defaults, else the
     * login screen with this task cleared.
     */
    private void startLoginFlow() {
        SecurePreferences prefs = new SecurePreferences(this, "", "user_prefs.xml");
        String sspLogin = prefs.getString("key_sp_login", null);
        String sspPassword = prefs.getString("key_sp_password", null);
        String token = prefs.getString("key_token", null);
        String defaultLogin = getString(R.string.default_login);
        String defaultPassword = getString(R.string.default_password);

        if (!TextUtils.isEmpty(token)) {
            loginWithToken(token);
        } else if (sspLogin != null && !sspLogin.isEmpty() && sspPassword != null && !sspPassword.isEmpty()) {
            loginWithCredentials(sspLogin, sspPassword);
        } else if (!defaultLogin.isEmpty() && !defaultPassword.isEmpty()) {
            loginWithCredentials(defaultLogin, defaultPassword);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
