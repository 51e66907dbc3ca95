/*
 * Hosts a video player screen that fits the player to the device orientation and switches to
 * immersive fullscreen only in landscape with no fragment stacked on top. Extra controls are shown
 * or hidden from the feature flags of the Vendor passed in the launch intent. In-process
 * broadcasts deliver on-screen and fingerprint messages, and they are handled only between onStart
 * and onStop. A back-stack listener reapplies the system UI whenever a fragment is pushed or
 * popped. When the back stack empties, it also runs any action the base class is holding.
 */
package eu.obvano.motveu.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.fragments.WebFragment;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.views.PlayerView;

public abstract class BasePlayerActivity extends BaseActivity {

    /**
     * The action strings take their prefix from the simple name of BaseActivity, so senders must
     * build exactly the same string for the filters to match.
     */
    public static final String ACTION_OSD_MESSAGE = BaseActivity.class.getSimpleName()
            + ".actions.OSD_MESSAGE";
    public static final String ACTION_FINGERPRINT_MESSAGE = BaseActivity.class.getSimpleName()
            + ".actions.FINGERPRINT_MESSAGE";

    @BindView(R.id.player_view) PlayerView playerView;
    @BindView(R.id.root_view) ConstraintLayout rootView;
    @BindView(R.id.button_share) MaterialButton shareButton;

    /**
     * Handles fingerprint broadcasts. When the intent carries no "duration" extra, it uses 10000
     * ms (10 seconds).
     */
    private final BroadcastReceiver fingerprintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINGERPRINT_MESSAGE.equals(intent.getAction())) {
                long durationMs = intent.getLongExtra("duration", 10000);
                onFingerprintMessage(durationMs);
            }
        }
    };

    /**
     * Forwards a non-empty "message" extra to showOsdMessage. A missing or empty message is
     * ignored, and a missing duration defaults to 10000 ms.
     */
    private final BroadcastReceiver osdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_OSD_MESSAGE.equals(intent.getAction())) {
                String message = intent.getStringExtra("message");
                if (!TextUtils.isEmpty(message)) {
                    long durationMs = intent.getLongExtra("duration", 10000);
                    showOsdMessage(message, durationMs);
                }
            }
        }
    };

    /**
     * LocalBroadcastManager delivers only within this process, so only senders in the same app
     * reach these receivers.
     */
    private void registerReceivers() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager lm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        lm.registerReceiver(fingerprintReceiver, new IntentFilter(ACTION_FINGERPRINT_MESSAGE));
        lm.registerReceiver(osdReceiver, new IntentFilter(ACTION_OSD_MESSAGE));
    }

    private void unregisterReceivers() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager lm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        lm.unregisterReceiver(fingerprintReceiver);
        lm.unregisterReceiver(osdReceiver);
    }

    /**
     * In portrait the bottom constraint is dropped and the height is derived from the width at
     * 16:9, so a 1080 px wide player gets a height of about 607 px. In landscape the ratio is
     * removed and the bottom is pinned to the root's bottom, so the player stretches down the
     * screen.
     */
    private void applyLayoutForOrientation(Configuration config) {
        ConstraintSet cs = new ConstraintSet();
        // Cloning first keeps every other constraint from the layout; only the player's ratio and
        // bottom change.
        cs.clone(rootView);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cs.clear(R.id.player_view, ConstraintSet.BOTTOM);
            cs.setDimensionRatio(R.id.player_view, "H, 16:9");
        } else {
            cs.setDimensionRatio(R.id.player_view, null);
            cs.connect(R.id.player_view, ConstraintSet.BOTTOM, R.id.root_view, ConstraintSet.BOTTOM);
        }
        cs.applyTo(rootView);
    }

    /**
     * Called by the player view's locked-asset placeholder with a start and an end URL. It shows a
     * WebFragment with a toolbar over the whole activity content.
     */
    private void openWebFragment(String startUrl, String endUrl) {
        Bundle args = new Bundle();
        args.putString("start_url", startUrl);
        args.putString("end_url", endUrl);
        args.putBoolean("show_toolbar", true);
        Fragment fragment = new WebFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        // The back-stack entry lets Back close the page. It also makes updateSystemUi leave
        // fullscreen while the page is shown.
        transaction.addToBackStack(WebFragment.TAG);
        transaction.replace(android.R.id.content, fragment, WebFragment.TAG);
        // Commits even after the state has been saved. In that case the transaction may be lost if
        // the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The media route button shows only when a Vendor extra is present and enables casting; with
     * no extra it is hidden.
     */
    private void updateCastButton() {
        Vendor vendor = (Vendor) getIntent().getSerializableExtra("vendor");
        playerView.getControlsView().getMediaRouteButton()
                .setVisibility(vendor != null && vendor.isCastEnabled() ? View.VISIBLE : View.GONE);
    }

    private void updateShareButton() {
        Vendor vendor = (Vendor) getIntent().getSerializableExtra("vendor");
        shareButton.setVisibility(vendor != null && vendor.isSocialShareEnabled()
                ? View.VISIBLE
                : View.GONE);
    }

    private void setSystemUiFlags(int flags) {
        //noinspection deprecation
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Fullscreen applies only in landscape with an empty back stack. Any other case writes 0,
     * which clears every flag set earlier.
     */
    private void updateSystemUi(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && getSupportFragmentManager().getBackStackEntryCount() < 1) {
            setSystemUiFlags(fullscreenUiFlags());
        } else {
            setSystemUiFlags(normalUiFlags());
        }
    }

    @SuppressWarnings("deprecation")
    private int fullscreenUiFlags() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly without dropping the fullscreen
        // flags; the LAYOUT_ flags keep the content laid out behind the bars.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private int normalUiFlags() {
        return 0;
    }

    /**
     * Does nothing here. The fingerprint receiver calls it, so a subclass must override it to
     * react to those broadcasts.
     */
    protected void onFingerprintMessage(long durationMs) {
        // Override in subclasses
    }

    protected void showOsdMessage(String message, long durationMs) {
        //noinspection ConstantConditions
        playerView.getMessageTextView().showMessage(message, durationMs);
    }

    /**
     * Does nothing if no fragment has the tag. The removal is not added to the back stack, so Back
     * will not undo it.
     */
    protected final void removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.button_options)
    protected void onOptionsClick() {
        // Override in subclasses
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.button_share)
    protected void onShareClick() {
        // Override in subclasses
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.current_item_view)
    protected void onCurrentItemClick() {
        // Override in subclasses
    }

    /**
     * Closes the player screen by finishing the activity.
     */
    @OnClick(R.id.button_collapse)
    protected void onCollapseClick() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Applies the layout before the system UI, so both match the new orientation.
        applyLayoutForOrientation(config);
        updateSystemUi(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, and binding must happen before
        // applyLayoutForOrientation, which reads the bound rootView.
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
        applyLayoutForOrientation(getResources().getConfiguration());
        updateCastButton();
        updateShareButton();
        playerView.setLockedAssetPlaceholderViewClickListener(this::openWebFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts sent while the screen is
        // not started are dropped.
        registerReceivers();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceivers();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system UI is reapplied each time focus returns. The screen is kept awake only while
        // the window has focus.
        if (hasFocus) {
            updateSystemUi(getResources().getConfiguration());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Triggered by every back-stack push or pop, including those made by openWebFragment.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        updateSystemUi(getResources().getConfiguration());
        if (getSupportFragmentManager().getBackStackEntryCount() < 1 && hasPendingAction()) {
            runPendingAction();
        }
    };
}
