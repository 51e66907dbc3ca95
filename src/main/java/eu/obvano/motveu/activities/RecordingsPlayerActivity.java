/*
 * Plays one recording. Login, profile, edge, vendor and event id come from the launching intent
 * and go into a view model. Each start builds an ExoPlayer and a cast player, wraps them in a
 * RecordingPlayer controller, and requests the stream for the current id. A stream result either
 * starts playback at its follow offset, goes through a PIN prompt, or shows an error and retries
 * the pending event three seconds later. onStop cancels pending tasks and releases both players,
 * so the next onStart builds them again. Detail, recommendation, options and PIN fragments sit
 * over the player, and new intents can switch recordings or hand off to the live TV player.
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
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.cast.framework.CastContext;

import eu.obvano.motveu.fragments.EventRecommendationsFragment;
import eu.obvano.motveu.fragments.NavigationFragment;
import eu.obvano.motveu.fragments.PlayerOptionsFragment;
import eu.obvano.motveu.fragments.PlayerPinFragment;
import eu.obvano.motveu.fragments.RecordingDetailFragment;
import eu.obvano.motveu.model.CastCustomData;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recording;
import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.player.PlaybackNavigatorDefaults;
import eu.obvano.motveu.player.PlayerViewController;
import eu.obvano.motveu.player.RecordingPlayer;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.PlaybackErrorMapper;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.TrackLanguageListener;
import eu.obvano.motveu.viewmodel.RecordingPlayerViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.views.PlayerCurrentItemView;

import java.util.concurrent.TimeUnit;

public class RecordingsPlayerActivity extends BasePlayerActivity {

    /**
     * Action of the local broadcast that onNewIntent sends, with an "event_id" extra, each time it
     * switches to another recording.
     */
    public static final String BROADCAST_RECORDING_CHANGED = RecordingsPlayerActivity.class.getSimpleName() + ".broadcasts.RECORDING_CHANGED";

    /**
     * The only intent action onNewIntent acts on; intents with any other action are ignored there.
     */
    public static final String ACTION_PLAY_RECORDING = RecordingsPlayerActivity.class.getSimpleName() + ".actions.PLAY_RECORDING";

    /**
     * Main-looper handler created in onCreate; scheduleRetry, the PIN prompt and stopAndRelease
     * all need onCreate to have run first.
     */
    private Handler handler;
    private RecordingPlayerViewModel viewModel;

    private SimpleExoPlayer player;
    private CastPlayer castPlayer;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private ProxyDrmCallback drmCallback;

    /**
     * A new instance is built by every initPlayerController call, and the DRM session callbacks
     * read this field when they run rather than when they are created.
     */
    private RecordingPlayer playerController;
    private PlayerViewController controlsController;

    /**
     * Last requested recording id, kept so retryRunnable can request it again; playEvent
     * overwrites it and nothing here clears it.
     */
    private EventHolder pendingEvent;
    private LiveData<Resource<String>> shareText;
    /**
     * Kept so the next request can detach this activity's observers from the previous LiveData;
     * otherwise an older request could still deliver a stream and start it.
     */
    private LiveData<ApiResponse<RecordingStream>> streamData;

    /**
     * Copies every launch extra and adds the recording id and the type "Recording", so the
     * recommendations fragment gets the session extras plus the item to base its list on.
     */
    private EventRecommendationsFragment createRecommendationsFragment() {
        final Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("recommendation_id", viewModel.getRecordingId());
        args.putString("recommendation_type", "Recording");

        final EventRecommendationsFragment fragment = new EventRecommendationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void playCurrentEvent() {
        playEvent(viewModel.getRecordingId());
    }

    /**
     * The token and profile id are fixed when the callback is built, but each session getter reads
     * the controller or stream when it is called, so a license request sees playback state at that
     * moment.
     */
    private ProxyDrmCallback createDrmCallback() {
        final ProxyDrmCallback drmCallback = new ProxyDrmCallback(viewModel.getLoginResponse().getCustomersToken(), viewModel.getProfile().getId());
        drmCallback.setSessionInfo(new ProxyDrmCallback.PlaybackSessionInfo() {
            @Override
            public long getOffset() {
                // Whole seconds, truncated; a rewind offset of 90500 ms is reported as 90.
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
                // Reports 0 here, and null for the unicast id, until a stream has been stored in
                // the view model.
                return viewModel.getStream() != null ? viewModel.getStream().getEdgeId() : 0;
            }

            @Override
            public Long getRemoteChannelUnicastId() {
                return viewModel.getStream() != null ? viewModel.getStream().getRemoteChannelUnicastId() : null;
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

    /**
     * Stops and clears the current playback before recording the new pending id, so the shutter
     * covers the old picture while the new stream loads.
     */
    private void playEvent(long eventId) {
        stopPlayback();

        pendingEvent = new EventHolder(eventId);
        observeStream(eventId);
    }

    /**
     * Shows progress, swaps the observed LiveData for a new request, then handles each result:
     * play, ask for a PIN, or show an error.
     */
    private void observeStream(long eventId) {
        playerView.showProgress();

        if (streamData != null) {
            streamData.removeObservers(this);
        }
        streamData = viewModel.requestStream(eventId);
        streamData.observe(this, resource -> {
            if (resource == null) {
                return;
            }
            // A status of 1 with data counts as a playable stream; playback starts at the stream's
            // follow value converted from seconds to milliseconds, for example 120 gives 120000.
            if (resource.status == 1 && resource.data != null) {
                if (resource.data.isPinProtected()) {
                    showPinPrompt(resource.data);
                } else {
                    playerController.playRecording(resource.data, TimeUnit.SECONDS.toMillis(resource.data.getFollow()));
                    playerController.play();
                }
            } else if (resource.error != null) {
                int messageResId = ErrorMessages.getErrorMessageResId(resource.error);
                playerView.showError(getString(messageResId));
                scheduleRetry();
            } else {
                int errorCode = resource.status;
                int messageResId = MiddlewareErrorMapper.toMessageResource(errorCode);
                playerView.showError(getString(messageResId));
                if (errorCode != 903) {
                    scheduleRetry();
                }
            }
        });
    }

    /**
     * The order matters: the controller is built around the player, and the stream callback in
     * playCurrentEvent calls the controller.
     */
    private void startPlayback() {
        initExoPlayer();
        initPlayerController();
        playCurrentEvent();
    }

    @Override
    protected void onSessionRequest() {
        super.onSessionRequest();

        // Passes the view model's customer token and profile id to the base class session
        // handling.
        handleSession(viewModel.getLoginResponse().getCustomersToken(), viewModel.getProfile().getId());
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        super.onIntentReceived(intent);

        final Intent switchIntent = new Intent(this, TvPlayerActivity.class);
        switchIntent.setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
        switchIntent.putExtras(new Bundle(getIntent().getExtras()));
        switchIntent.putExtra("channel_id", intent.getLongExtra("channel_id", 0));
        switchIntent.removeExtra("event_id");
        finish();
        startActivity(switchIntent);
    }

    @Override
    protected void onFingerprintMessage(long durationMs) {
        super.onFingerprintMessage(durationMs);
        // Shows the customer login as the on-screen message for the duration the base class
        // supplies.
        playerView.getMessageTextView().showMessage(viewModel.getLoginResponse().getCustomersLogin(), durationMs);
    }

    private void initExoPlayer() {
        // Makes repeated starts a no-op until releasePlayer sets the player back to null.
        if (player != null) {
            return;
        }

        // Built before the controller because initPlayerController passes this callback into it.
        drmCallback = createDrmCallback();
        final com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(
                this,
                trackSelectionFactory
        );
        final DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        // The player and the HTTP data source share one bandwidth meter, so estimates from
        // downloads feed the adaptive track selection.
        final DefaultHttpDataSourceFactory dataSource = new DefaultHttpDataSourceFactory("Exo-Player", bandwidthMeter);
        dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, dataSource);

        final SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        playerBuilder.setTrackSelector(trackSelector);
        player = playerBuilder.build();

        player.addTextOutput(cues -> playerView.getSubtitleView().setCues(cues));
        // Login and profile are read straight from the intent here, not from the view model. The
        // channel id comes from a supplier, so its current value is read when the listener uses
        // it.
        player.addAnalyticsListener(new TrackLanguageListener(
                this,
                (LoginResponse) getIntent().getSerializableExtra("login_response"),
                (Profile) getIntent().getSerializableExtra("current_profile"),
                () -> viewModel.getChannelId(),
                null
        ));
        player.setVideoSurfaceView(playerView.getSurfaceView());

        // Created only when the ExoPlayer is, so releasePlayer can release both under one null
        // check.
        castPlayer = new CastPlayer(CastContext.getSharedInstance(this));
    }

    private void initPlayerController() {
        // The anonymous subclass adds the recording id, token and profile id to the cast custom
        // data. They are read when each builder is made, so they follow later setRecordingId
        // calls.
        playerController = new RecordingPlayer(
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
            protected CastCustomData.Builder<RecordingStream> newCustomDataBuilder() {
                return super.newCustomDataBuilder()
                        .setEventsId(viewModel.getRecordingId())
                        .setCustomersToken(viewModel.getLoginResponse().getCustomersToken())
                        .setProfilesId(viewModel.getProfile().getId());
            }
        };

        controlsController = new PlayerViewController(playerView, playerController);
        // Recordings never offer a next item; playNext and the seek permission fall back to the
        // shared defaults.
        controlsController.setNavigator(new PlayerViewController.PlaybackNavigator() {
            @Override
            public void playNext() {
                PlaybackNavigatorDefaults.playNext(this);
            }

            @Override
            public boolean hasNextItem() {
                return false;
            }

            @Override
            public boolean isSeekAllowed() {
                return PlaybackNavigatorDefaults.isSeekAllowed(this);
            }
        });
        // Any error reported by the controls schedules a retry of the pending event, whatever its
        // code or message.
        controlsController.setErrorListener(new PlayerViewController.ErrorListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                scheduleRetry();
            }
        });
    }

    private void initViewModel() {
        final LoginResponse loginResponse = (LoginResponse) getIntent().getSerializableExtra("login_response");
        final Profile profile = (Profile) getIntent().getSerializableExtra("current_profile");
        final Edge edge = (Edge) getIntent().getSerializableExtra("selected_edge");
        final Vendor vendor = (Vendor) getIntent().getSerializableExtra("vendor");

        // Defaults to -1 when the intent has no event_id.
        final long recordingId = getIntent().getLongExtra("event_id", -1);

        final ViewModelFactory factory = new ViewModelFactory(loginResponse, profile, edge, vendor);
        // The provider gives back the same view model for this activity across recreation, and
        // every onCreate then resets its recording id from the launch intent.
        viewModel = new ViewModelProvider(this, factory).get(RecordingPlayerViewModel.class);
        viewModel.setRecordingId(recordingId);
    }

    /**
     * The players are nulled after release so initExoPlayer will build new ones on the next start.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            castPlayer.release();
            player = null;
            castPlayer = null;
        }
    }

    /**
     * Removing first keeps at most one retry queued, so a burst of errors leads to one request 3 s
     * after the last error.
     */
    private void scheduleRetry() {
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, DateUtils.SECOND_IN_MILLIS * 3);
    }

    // Requests the pending event again after the message has been shown
    private final Runnable retryRunnable = () -> {
        // Does nothing before the first playEvent call, when no pending id exists yet.
        if (pendingEvent != null) {
            playEvent(pendingEvent.eventId);
        }
    };

    /**
     * Pops back stack entries synchronously until none remain, closing detail, PIN and other
     * stacked fragments together.
     */
    private final Runnable popAllTask = () -> {
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    };

    @Override
    public void onBackPressed() {
        // In landscape, back first closes any open swipe panels; normal back handling runs only
        // when no panel is open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && playerView.getSwipesHostView().isAnyPanelOpen()) {
            playerView.getSwipesHostView().hideAll();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Detaches the previous share request so a result from it cannot open a second chooser.
     */
    private void shareRecording() {
        if (shareText != null) {
            shareText.removeObservers(this);
        }

        shareText = viewModel.getWatchingNowText();
        shareText.observe(this, resource -> {
            if (resource == null) return;

            // A chooser opens only for successful text; loading and error results are silently
            // ignored.
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
                builder.setType("text/plain");
                builder.setText(resource.data);
                builder.startChooser();
            }
        });
    }

    /**
     * The detail fragment is wrapped in a NavigationFragment and added over the content under the
     * detail tag and back stack entry, so back removes it; it commits even after state has been
     * saved.
     */
    private void showRecordingDetail(long eventId) {
        final Bundle detailArguments = new Bundle(getIntent().getExtras());
        detailArguments.putLong("event_id", eventId);
        final Fragment detailFragment = new RecordingDetailFragment();
        detailFragment.setArguments(detailArguments);

        final NavigationFragment navigationFragment = new NavigationFragment();
        navigationFragment.setPendingFragment(detailFragment);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.vod_detail_enter,
                R.anim.vod_detail_exit,
                R.anim.vod_detail_enter,
                R.anim.vod_detail_exit
        );
        transaction.addToBackStack(RecordingDetailFragment.TAG);
        transaction.add(android.R.id.content, navigationFragment, RecordingDetailFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Recommendations are always removed and then added again only in portrait, into the portrait
     * host; landscape has none.
     */
    private void updateForConfiguration(Configuration configuration) {
        removeFragment(EventRecommendationsFragment.TAG);

        // Place recommendations fragment into portrait orientation host
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.portrait_fragment_host, createRecommendationsFragment(), EventRecommendationsFragment.TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateForConfiguration(newConfig);
    }

    private void showPinPrompt(RecordingStream recordingStream) {
        // With no PIN set on the profile, only a message is shown and nothing plays.
        if (TextUtils.isEmpty(viewModel.getProfile().getPin())) {
            playerView.showError(getString(R.string.message_create_pin_to_watch_channel));
        } else {
            playerView.showError(getString(R.string.message_pin_protected_channel));

            // The PIN fragment replaces the content 200 ms after the message. On success its
            // callback starts this stream at its follow offset, as in observeStream.
            handler.postDelayed(() -> {
                final PlayerPinFragment fragment = PlayerPinFragment.newInstance(viewModel.getProfile(), () -> {
                    playerController.playRecording(recordingStream, TimeUnit.SECONDS.toMillis(recordingStream.getFollow()));
                    playerController.play();
                });

                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.vod_detail_enter,
                        R.anim.vod_detail_exit,
                        R.anim.vod_detail_enter,
                        R.anim.vod_detail_exit
                );
                transaction.addToBackStack(PlayerPinFragment.TAG);
                transaction
                        .replace(android.R.id.content, fragment, PlayerPinFragment.TAG)
                        .commitAllowingStateLoss();
            }, 200);
        }
    }

    @Override
    protected void onOptionsClick() {
        super.onOptionsClick();

        // Controls are hidden while the options sheet is open; onOptionsDismissed shows them
        // again.
        if (playerView.getControlsView().getVisibility() == View.VISIBLE) {
            playerView.getControlsView().hide();
        }

        final PlayerOptionsFragment optionsFragment = PlayerOptionsFragment.newInstance(
                player,
                trackSelector,
                playerController,
                playerView.getAspectRatioLayout()
        );
        optionsFragment.setArguments(new Bundle(getIntent().getExtras()));
        optionsFragment.setCallback(this::onOptionsDismissed);
        optionsFragment.show(getSupportFragmentManager(), PlayerOptionsFragment.TAG);
    }

    /* Called when an options sheet is done: bring the controls back. */
    private void onOptionsDismissed() {
        playerView.getControlsView().show();
    }

    @Override
    protected void onCurrentItemClick() {
        super.onCurrentItemClick();
        // Logging uses the recording id, but the detail screen is opened with the recording's EPG
        // id.
        final Recording currentRecording = viewModel.getCurrentRecording();
        if (currentRecording != null) {
            logSelectContent("Recording", currentRecording.getId(), "recording_detail");
            showRecordingDetail(currentRecording.getEpgId());
        }
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        shareRecording();
    }

    private void observeCurrentRecording() {
        // Fills the current item view with the title and channel name on success, and clears both
        // for any other result.
        viewModel.getRecording().observe(this, resource -> {
            if (resource == null) return;

            final PlayerCurrentItemView currentItemView = playerView.getControlsView().getCurrentItemView();
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                currentItemView.getTitleTextView().setText(resource.data.getTitle());
                currentItemView.getSubtitleTextView().setText(resource.data.getChannelName());
            } else {
                currentItemView.getTitleTextView().setText(null);
                currentItemView.getSubtitleTextView().setText(null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Ids of 0 or less are ignored. The view model id is set before playEvent so that DRM and
        // cast data read the new id. Then the change is broadcast and every stacked fragment is
        // popped 200 ms later.
        if (TextUtils.equals(intent.getAction(), ACTION_PLAY_RECORDING)) {
            final long eventId = intent.getLongExtra("event_id", 0);
            if (eventId > 0) {
                viewModel.setRecordingId(eventId);
                playEvent(eventId);

                Intent broadcastIntent = new Intent(BROADCAST_RECORDING_CHANGED);
                broadcastIntent.putExtra("event_id", eventId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                handler.postDelayed(popAllTask, 200);
            }
        }
    }

    /**
     * Null checks cover the first start, when no controller exists yet, and calls before the view
     * is available.
     */
    private void stopPlayback() {
        if (playerController != null) {
            playerController.stop();
            playerController.clear();
        }
        if (playerView != null) {
            playerView.getShutterView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both pending tasks are cancelled before release so neither a retry nor the fragment pop runs
     * while the activity is stopped.
     */
    private void stopAndRelease() {
        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(popAllTask);
        stopPlayback();
        releasePlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler, view model and recording observer are set up once per creation; the initial
        // orientation layout follows.
        playerView.getSwipesHostView().setAllowedScrollDirections();
        handler = new Handler(Looper.getMainLooper());
        initViewModel();
        observeCurrentRecording();
        updateForConfiguration(getResources().getConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start builds the players again and requests the current recording from the
        // beginning of the flow.
        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart: retries stop and both players are released each time the activity
        // leaves the screen.
        stopAndRelease();
    }

    @Override
    protected String getScreenName() {
        return "Recording Player";
    }

    /**
     * Holds the pending recording id that retryRunnable requests again.
     */
    private static class EventHolder {
        private final long eventId;

        private EventHolder(long eventId) {
            this.eventId = eventId;
        }
    }
}
