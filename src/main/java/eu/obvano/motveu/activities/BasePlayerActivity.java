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

    public static final String ACTION_OSD_MESSAGE = BaseActivity.class.getSimpleName()
            + ".actions.OSD_MESSAGE";
    public static final String ACTION_FINGERPRINT_MESSAGE = BaseActivity.class.getSimpleName()
            + ".actions.FINGERPRINT_MESSAGE";

    @BindView PlayerView playerView;
    @BindView ConstraintLayout rootView;
    @BindView MaterialButton shareButton;

    private final BroadcastReceiver fingerprintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINGERPRINT_MESSAGE.equals(intent.getAction())) {
                long durationMs = intent.getLongExtra("duration", 10000);
                onFingerprintMessage(durationMs);
            }
        }
    };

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

    private void registerReceivers() {
        b.o.a.a_2 lm = b.o.a.a_2.b(this);
        lm.c(fingerprintReceiver, new IntentFilter(ACTION_FINGERPRINT_MESSAGE));
        lm.c(osdReceiver, new IntentFilter(ACTION_OSD_MESSAGE));
    }

    private void unregisterReceivers() {
        b.o.a.a_2 lm = b.o.a.a_2.b(this);
        lm.e(fingerprintReceiver);
        lm.e(osdReceiver);
    }

    private void applyLayoutForOrientation(Configuration config) {
        ConstraintSet cs = new ConstraintSet();
        cs.d(rootView);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cs.c(R.id.player_view, ConstraintSet.BOTTOM);
            cs.m(R.id.player_view, "H, 16:9");
        } else {
            cs.m(R.id.player_view, null);
            cs.f(R.id.player_view, ConstraintSet.BOTTOM, R.id.root_view, ConstraintSet.BOTTOM);
        }
        cs.a(rootView);
    }

    private void openWebFragment(String startUrl, String endUrl) {
        Bundle args = new Bundle();
        args.putString("start_url", startUrl);
        args.putString("end_url", endUrl);
        args.putBoolean("show_toolbar", true);
        Fragment fragment = new WebFragment();
        fragment.r1(args);
        FragmentTransaction transaction = q().j();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.f(WebFragment.TAG);
        transaction.p(android.R.id.content, fragment, WebFragment.TAG);
        transaction.h();
    }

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

    private void updateSystemUi(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && q().d0() < 1) {
            setSystemUiFlags(fullscreenUiFlags());
        } else {
            setSystemUiFlags(normalUiFlags());
        }
    }

    @SuppressWarnings("deprecation")
    private int fullscreenUiFlags() {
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

    protected void onFingerprintMessage(long durationMs) {
        // Override in subclasses
    }

    protected void showOsdMessage(String message, long durationMs) {
        //noinspection ConstantConditions
        playerView.getMessageTextView().showMessage(message, durationMs);
    }

    protected final void removeFragment(String tag) {
        Fragment fragment = q().Y(tag);
        if (fragment != null) {
            FragmentTransaction transaction = q().j();
            transaction.n(fragment);
            transaction.h();
        }
    }

    @SuppressWarnings("unused")
    @OnClick
    protected void onOptionsClick() {
        // Override in subclasses
    }

    @SuppressWarnings("unused")
    @OnClick
    protected void onShareClick() {
        // Override in subclasses
    }

    @SuppressWarnings("unused")
    @OnClick
    protected void onCurrentItemClick() {
        // Override in subclasses
    }

    @OnClick
    protected void onCollapseClick() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        applyLayoutForOrientation(config);
        updateSystemUi(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        registerReceivers();
        q().e(backStackListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceivers();
        q().N0(backStackListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateSystemUi(getResources().getConfiguration());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        updateSystemUi(getResources().getConfiguration());
        if (q().d0() < 1 && hasPendingAction()) {
            runPendingAction();
        }
    };
}
