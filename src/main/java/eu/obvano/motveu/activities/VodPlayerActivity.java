/*
 * Plays one VOD at a time in an ExoPlayer, with a Cast player beside it. The session comes from
 * the serializable intent extras: login response, profile, edge and vendor. Each onStart builds
 * the player and its DRM callback, then the VodPlayer controller, then requests the stream for the
 * current vods_id; each onStop cancels posted tasks, stops playback and releases both players. A
 * stream request goes through playVod and observeStream: success starts playback, a locked asset
 * (status 903) shows a placeholder, and any other failure shows a message and retries the same id
 * 3 seconds later. onNewIntent switches VODs in place and broadcasts the change, while a channel
 * broadcast from BaseActivity replaces this screen with TvPlayerActivity.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.umtelecom.play.R;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.cast.framework.CastContext;

import eu.obvano.motveu.fragments.EventRecommendationsFragment;
import eu.obvano.motveu.fragments.NavigationFragment;
import eu.obvano.motveu.fragments.PlayerOptionsFragment;
import eu.obvano.motveu.fragments.VodDetailFragment;
import eu.obvano.motveu.model.CastCustomData;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.model.Vod;
import eu.obvano.motveu.model.VodStream;
import eu.obvano.motveu.player.PlaybackNavigatorDefaults;
import eu.obvano.motveu.player.PlayerViewController;
import eu.obvano.motveu.player.VodPlayer;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.PlaybackErrorMapper;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.TrackLanguageListener;
import eu.obvano.motveu.viewmodel.VodStreamViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.views.PlayerCurrentItemView;

import java.util.concurrent.TimeUnit;

/**
 * Plays a VOD (extra {@code vods_id}) with the session extras of the caller; the VOD twin of
 * {@link RecordingsPlayerActivity}.
 */
public class VodPlayerActivity extends BasePlayerActivity {

    public static final String ACTION_PLAY_VOD = VodPlayerActivity.class.getSimpleName() + ".actions.PLAY_VOD";
    /**
     * An alias of ACTION_PLAY_VOD, so either name starts the same path in onNewIntent.
     */
    public static final String ACTION_PLAY = ACTION_PLAY_VOD;
    /**
     * Sent from onNewIntent with the new vods_id, so local receivers learn which VOD now plays.
     */
    public static final String BROADCAST_VOD_CHANGED = VodPlayerActivity.class.getSimpleName() + ".broadcasts.VOD_CHANGED";

    /**
     * Bound to the main looper in onCreate; it runs the retry and the back-stack clearing.
     */
    private Handler handler;
    private VodStreamViewModel viewModel;

    private SimpleExoPlayer player;
    private CastPlayer castPlayer;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private ProxyDrmCallback drmCallback;

    private VodPlayer playerController;
    private PlayerViewController controlsController;

    /**
     * The id last passed to playVod, which the retry requests again; a non-positive id, such as
     * the -1 default of a missing extra, is never retried.
     */
    private long pendingVodId;
    /**
     * The share request whose observer is still attached; shareVod detaches it before starting a
     * new one.
     */
    private LiveData<Resource<String>> shareText;

    // Requests the VOD again after an error message has been shown
    private final Runnable retryRunnable = () -> {
        if (pendingVodId > 0) {
            playVod(pendingVodId);
        }
    };

    /**
     * Pops every back-stack entry synchronously, e.g. the VOD detail and its navigation fragment,
     * once a new VOD starts.
     */
    private final Runnable popAllTask = () -> {
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    };

    private EventRecommendationsFragment createRecommendationsFragment() {
        // The recommendations get the caller's session extras as well as the current VOD id and
        // the type "VOD".
        final Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("recommendation_id", viewModel.getVodId());
        args.putString("recommendation_type", "VOD");

        final EventRecommendationsFragment fragment = new EventRecommendationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ProxyDrmCallback createDrmCallback() {
        // The session info below reads playerController lazily, at each DRM request, so the
        // controller must exist before the first license request; onStart builds it right after
        // the player.
        final ProxyDrmCallback drmCallback = new ProxyDrmCallback(viewModel.getLoginResponse().getCustomersToken(), viewModel.getProfile().getId());
        drmCallback.setSessionInfo(new ProxyDrmCallback.PlaybackSessionInfo() {
            @Override
            public long getOffset() {
                // The rewind offset goes from milliseconds to whole seconds, truncated, e.g.
                // 90,500 ms becomes 90.
                return TimeUnit.MILLISECONDS.toSeconds(playerController.getRewindOffsetMs());
            }

            @Override
            public String getSubtitleLanguage() {
                return playerController.getSubtitleLanguage();
            }

            @Override
            public String getAudioLanguage() {
                return playerController.getAudioLanguage();
            }

            @Override
            public int getEdgeId() {
                // Before a stream has loaded, the edge id is reported as 0.
                return viewModel.getStream() != null ? viewModel.getStream().getEdgeId() : 0;
            }

            @Override
            public Long getRemoteChannelUnicastId() {
                // A VOD has no remote channel, so this stays null, and the timestamp below stays
                // 0.
                return null;
            }

            @Override
            public int getBitrate() {
                return playerController.getBitrate();
            }

            @Override
            public long getTimestamp() {
                return 0;
            }
        });
        return drmCallback;
    }

    private void playVod(long vodId) {
        // The old stream is stopped first, so its frames and errors do not mix with the new
        // request.
        stopPlayback();

        pendingVodId = vodId;
        observeStream(vodId);
    }

    private void observeStream(long vodId) {
        playerView.showProgress();

        // Each call observes a new LiveData from loadStream. A null value leaves the progress
        // shown.
        viewModel.loadStream(vodId).observe(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == 1 && resource.data != null) {
                // The stream's follow value is in seconds and is passed in milliseconds, e.g. 120
                // becomes 120000.
                playerController.playVod(resource.data, TimeUnit.SECONDS.toMillis(resource.data.getFollow()));
                playerController.play();
            } else if (resource.error != null) {
                playerView.showError(getString(ErrorMessages.getErrorMessageResId(resource.error)));
                scheduleRetry();
            } else if (resource.status == 903) {
                showLockedAsset();
            } else {
                playerView.showError(getString(MiddlewareErrorMapper.toMessageResource(resource.status)));
                scheduleRetry();
            }
        });
    }

    private void showLockedAsset() {
        viewModel.getLockedAssetPlaceholder().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                playerView.showLockedAsset(resource.data);
            } else if (resource.status != Resource.Status.LOADING) {
                playerView.showError(getString(R.string.mw_exception_903));
            }
        });
    }

    private void scheduleRetry() {
        // Removing first keeps at most one retry pending, however many errors arrive. The delay is
        // 3 × 1000 ms.
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, DateUtils.SECOND_IN_MILLIS * 3);
    }

    private void initExoPlayer() {
        // Once built, the player is kept until releasePlayer clears it in onStop, so the next
        // onStart builds a new one.
        if (player != null) {
            return;
        }

        drmCallback = createDrmCallback();
        trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
        // The same bandwidth meter feeds the player and the HTTP data source, so adaptive track
        // selection sees the throughput measured on downloads.
        final DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        final DefaultHttpDataSourceFactory dataSource = new DefaultHttpDataSourceFactory("Exo-Player", bandwidthMeter);
        dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, dataSource);

        final SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        playerBuilder.setTrackSelector(trackSelector);
        player = playerBuilder.build();
        player.setThrowsWhenUsingWrongThread(false); // as in ExoPlayer 2.11: the DRM session info reads the player off its thread

        // Subtitle cues are drawn into the player view's own subtitle view, not by a separate
        // renderer view.
        player.addTextOutput(cues -> playerView.getSubtitleView().setCues(cues));
        // The VOD id is supplied as a lambda, so the listener reads the current id after
        // onNewIntent changes it.
        player.addAnalyticsListener(new TrackLanguageListener(
                this,
                viewModel.getLoginResponse(),
                viewModel.getProfile(),
                null,
                () -> viewModel.getVodId()
        ));
        player.setVideoSurfaceView(playerView.getSurfaceView());

        castPlayer = new CastPlayer(CastContext.getSharedInstance(this));
    }

    private void initPlayerController() {
        // Built on each onStart around the newly created players, so it must run after
        // initExoPlayer.
        playerController = new VodPlayer(
                this,
                player,
                castPlayer,
                trackSelector,
                dataSourceFactory,
                drmCallback,
                playerView,
                new PlaybackErrorMapper(this),
                playerView,
                getResources().getBoolean(R.bool.fixed_aspect_ratio)
        ) {
            @Override
            protected CastCustomData.Builder<VodStream> newCustomDataBuilder() {
                // Cast sessions get the VOD id, customer token and profile id on top of the base
                // custom data.
                return super.newCustomDataBuilder()
                        .setVodsId(viewModel.getVodId())
                        .setCustomersToken(viewModel.getLoginResponse().getCustomersToken())
                        .setProfilesId(viewModel.getProfile().getId());
            }
        };

        controlsController = new PlayerViewController(playerView, playerController);
        controlsController.setNavigator(new PlayerViewController.PlaybackNavigator() {
            @Override
            public void playNext() {
                PlaybackNavigatorDefaults.playNext(this);
            }

            @Override
            public boolean hasNextItem() {
                // A single VOD has no next item in this screen.
                return false;
            }

            @Override
            public boolean isSeekAllowed() {
                return PlaybackNavigatorDefaults.isSeekAllowed(this);
            }
        });
        // A playback error from the controls schedules the same retry as a failed stream request.
        controlsController.setErrorListener((errorCode, errorMessage) -> scheduleRetry());
    }

    private void initViewModel() {
        final LoginResponse loginResponse = (LoginResponse) getIntent().getSerializableExtra("login_response");
        final Profile profile = (Profile) getIntent().getSerializableExtra("current_profile");
        final Edge edge = (Edge) getIntent().getSerializableExtra("selected_edge");
        final Vendor vendor = (Vendor) getIntent().getSerializableExtra("vendor");

        final ViewModelFactory factory = new ViewModelFactory(loginResponse, profile, edge, vendor);
        viewModel = new ViewModelProvider(this, factory).get(VodStreamViewModel.class);
        // A missing vods_id gives -1, which playVod requests but retryRunnable never repeats.
        viewModel.setVodId(getIntent().getLongExtra("vods_id", -1));
    }

    private void observeCurrentVod() {
        viewModel.getVodLiveData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            final PlayerCurrentItemView currentItemView = playerView.getControlsView().getCurrentItemView();
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                // The title follows the loaded VOD and is cleared otherwise. The subtitle line is
                // always cleared.
                currentItemView.getTitleTextView().setText(resource.data.getName());
            } else {
                currentItemView.getTitleTextView().setText(null);
            }
            currentItemView.getSubtitleTextView().setText(null);
        });
    }

    private void releasePlayer() {
        if (player != null) {
            // The Cast player is released together with the player. Both are nulled, so
            // initExoPlayer rebuilds them.
            player.release();
            castPlayer.release();
            player = null;
            castPlayer = null;
        }
    }

    private void stopPlayback() {
        // playerController is null before the first onStart, so playVod may run this safely then.
        if (playerController != null) {
            playerController.stop();
            playerController.clear();
        }
        if (playerView != null) {
            // The shutter hides the last frame of the stopped stream until new video arrives.
            playerView.getShutterView().setVisibility(View.VISIBLE);
        }
    }

    private void shareVod() {
        if (shareText != null) {
            // Without this, an older share request could still open a second chooser when its
            // result arrives.
            shareText.removeObservers(this);
        }
        shareText = viewModel.getWatchingNowText();
        shareText.observe(this, resource -> {
            // The chooser opens only for a successful result with text; failures are dropped
            // silently.
            if (resource != null && resource.status == Resource.Status.SUCCESS && resource.data != null) {
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
                builder.setType("text/plain");
                builder.setText(resource.data);
                builder.startChooser();
            }
        });
    }

    private void showVodDetail(long vodId) {
        final Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("vods_id", vodId);
        final Fragment detailFragment = new VodDetailFragment();
        detailFragment.setArguments(args);

        final NavigationFragment navigationFragment = new NavigationFragment();
        // The detail is shown inside a NavigationFragment, added over the whole content and put on
        // the back stack under VodDetailFragment.TAG.
        navigationFragment.setPendingFragment(detailFragment);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(VodDetailFragment.TAG);
        transaction.add(android.R.id.content, navigationFragment, VodDetailFragment.TAG);
        // Allowing state loss keeps the transaction from throwing if the state was already saved.
        transaction.commitAllowingStateLoss();
    }

    private void updateForConfiguration(Configuration configuration) {
        // The recommendations are taken out first; only in portrait is a new one put into the
        // portrait host, so landscape shows none.
        removeFragment(EventRecommendationsFragment.TAG);

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.portrait_fragment_host, createRecommendationsFragment(), EventRecommendationsFragment.TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    /* Called when an options sheet is done: bring the controls back. */
    private void onOptionsDismissed() {
        playerView.getControlsView().show();
    }

    @Override
    protected void onSessionRequest() {
        super.onSessionRequest();
        // The session is answered from the view model's login response and profile, which lets
        // BaseActivity re-login when an update was requested.
        handleSession(viewModel.getLoginResponse().getCustomersToken(), viewModel.getProfile().getId());
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        super.onIntentReceived(intent);

        final Intent switchIntent = new Intent(this, TvPlayerActivity.class);
        switchIntent.setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
        // The TV player gets this screen's session extras with the broadcast channel_id, and
        // without vods_id. This screen finishes before starting it.
        switchIntent.putExtras(new Bundle(getIntent().getExtras()));
        switchIntent.putExtra("channel_id", intent.getLongExtra("channel_id", 0));
        switchIntent.removeExtra("vods_id");
        finish();
        startActivity(switchIntent);
    }

    @Override
    protected void onFingerprintMessage(long durationMs) {
        super.onFingerprintMessage(durationMs);
        // Shows the customer's login over the video for the given duration.
        playerView.getMessageTextView().showMessage(viewModel.getLoginResponse().getCustomersLogin(), durationMs);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first closes any open swipe panel; only with none open does the
        // screen go back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && playerView.getSwipesHostView().isAnyPanelOpen()) {
            playerView.getSwipesHostView().hideAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateForConfiguration(newConfig);
    }

    @Override
    protected void onOptionsClick() {
        super.onOptionsClick();
        // The controls are hidden while the options sheet is open, and onOptionsDismissed shows
        // them again.
        if (playerView.getControlsView().getVisibility() == View.VISIBLE) {
            playerView.getControlsView().hide();
        }
        final PlayerOptionsFragment optionsFragment = PlayerOptionsFragment.newInstance(
                player, trackSelector, playerController, playerView.getAspectRatioLayout());
        optionsFragment.setArguments(new Bundle(getIntent().getExtras()));
        optionsFragment.setCallback(this::onOptionsDismissed);
        optionsFragment.show(getSupportFragmentManager(), PlayerOptionsFragment.TAG);
    }

    @Override
    protected void onCurrentItemClick() {
        super.onCurrentItemClick();
        final Vod vod = viewModel.getVod();
        // Before the VOD has loaded, the click does nothing and logs nothing.
        if (vod != null) {
            logSelectContent("VOD", vod.getId(), "vod_detail");
            showVodDetail(vod.getId());
        }
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        shareVod();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only ACTION_PLAY_VOD with a positive vods_id is handled; any other new intent is ignored
        // here.
        if (TextUtils.equals(intent.getAction(), ACTION_PLAY_VOD)) {
            final long vodId = intent.getLongExtra("vods_id", 0);
            if (vodId > 0) {
                // The view model's id is updated before playback, so the title, share text and DRM
                // data follow the new VOD.
                viewModel.setVodId(vodId);
                playVod(vodId);

                final Intent broadcastIntent = new Intent(BROADCAST_VOD_CHANGED);
                broadcastIntent.putExtra("vods_id", vodId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                // The 200 ms delay lets the new intent settle before every stacked fragment is
                // popped.
                handler.postDelayed(popAllTask, 200);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerView.getSwipesHostView().setAllowedScrollDirections();
        handler = new Handler(Looper.getMainLooper());
        // The view model must exist before observeCurrentVod and the recommendations fragment,
        // which both read it.
        initViewModel();
        observeCurrentVod();
        updateForConfiguration(getResources().getConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Player, then controller, then stream request: the controller wraps the new player, and
        // the DRM callback reads the controller.
        initExoPlayer();
        initPlayerController();
        playVod(viewModel.getVodId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending retries and back-stack pops are cancelled, so none runs on the stopped screen or
        // its released player.
        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(popAllTask);
        stopPlayback();
        releasePlayer();
    }

    @Override
    protected String getScreenName() {
        // A non-null name makes BaseActivity log a screen_view on each resume.
        return "VOD Player";
    }
}
