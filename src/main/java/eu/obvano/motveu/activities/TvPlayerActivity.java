/*
 * Hosts full-screen TV playback: it turns a channel id and optional timestamp (zero meaning live)
 * into a stream request, plays the result through an ExoPlayer-backed controller, and retries on
 * failure. ChannelViewModel holds the shared state (current channel, event, stream, filter and
 * selection), and the side-pane, portrait and overlay fragments read it through the supplier and
 * listener fields. onCreate must run first, because it creates the handler and the view model that
 * every later step uses. Each onStart builds the player and controls and resumes the last request,
 * and each onStop stops and releases them. Stream loading, PIN gating, error display, channel and
 * event broadcasts and sharing all arrive as LiveData callbacks on the main thread.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import br.umtelecom.play.R;
import eu.obvano.motveu.fragments.EventDetailFragment;
import eu.obvano.motveu.fragments.NavigationFragment;
import eu.obvano.motveu.fragments.PlayerOptionsFragment;
import eu.obvano.motveu.fragments.PlayerPinFragment;
import eu.obvano.motveu.fragments.TvChannelsFragment;
import eu.obvano.motveu.fragments.TvEventsFragment;
import eu.obvano.motveu.fragments.TvPlayerPortraitFragment;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.viewmodel.ChannelViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.CastCustomData;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.TvStream;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.player.PlayerViewController;
import eu.obvano.motveu.player.TvStreamPlayer;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ChannelIdProvider;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.MiddlewareException;
import eu.obvano.motveu.utils.PlaybackErrorMapper;
import eu.obvano.motveu.utils.EventIdProvider;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.TrackLanguageListener;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TvPlayerActivity extends BasePlayerActivity {

    /**
     * Intent action that onNewIntent acts on; any other action is ignored. Its extras carry
     * channel_id and timestamp.
     */
    public static final String ACTION_PLAY_CHANNEL = TvPlayerActivity.class.getSimpleName() + ".actions.PLAY_CHANNEL";
    /**
     * Local broadcast sent when the loaded channel differs from a positive previous channel id;
     * extras are channel_id and last_channel_id.
     */
    public static final String BROADCAST_CHANNEL_CHANGED = TvPlayerActivity.class.getSimpleName() + ".broadcasts.CHANNEL_CHANGED";
    public static final String BROADCAST_EVENT_CHANGED = TvPlayerActivity.class.getSimpleName() + ".broadcasts.EVENT_CHANGED";
    /**
     * Created in onCreate before anything else reads it; the suppliers and session callbacks below
     * dereference it lazily, so they must not run before onCreate.
     */
    private ChannelViewModel viewModel;
    private SimpleExoPlayer player;
    private com.google.android.exoplayer2.ext.cast.CastPlayer castPlayer;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private ProxyDrmCallback drmCallback;
    private TvStreamPlayer playerController;
    private PlayerViewController playerControls;
    private Handler handler;
    /**
     * True once the PIN was entered for the current channel; playChannelAt keeps it only for the
     * same channel and teardownPlayback clears it.
     */
    private boolean pinUnlocked;
    /**
     * Last channel and time asked for, replayed by the retry runnable and by resumePlayback after
     * a stop.
     */
    private PlayRequest playRequest;
    private LiveData<Resource<String>> shareTextData;
    /**
     * Distinguishes the very first onStart, which plays from the launch intent, from later
     * restarts, which replay playRequest.
     */
    private boolean firstStart = true;
    /**
     * Retry body: replays the last request as-is, so a timeshifted request resumes at its original
     * timestamp rather than at live.
     */
    private final Runnable pendingPlayRunnable = () -> {
        if (playRequest != null) {
            playChannelAt(playRequest.channelId, playRequest.timestamp);
        }
    };
    /**
     * Pops every back stack entry synchronously, closing overlays such as event detail or the PIN
     * screen before a channel switch is seen.
     */
    private final Runnable clearBackStackRunnable = () -> {
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    };
    private final ChannelIdProvider channelIdSupplier = () -> viewModel.getChannelId();
    /**
     * Yields -1 when no EPG event is loaded, so fragments can tell that no event is known.
     */
    private final EventIdProvider eventIdSupplier = () -> {
        EpgEvent event = viewModel.getCurrentEvent();
        return event != null ? event.getId() : -1;
    };
    private final TvChannelsFragment.SearchQueryListener searchQueryListener = new TvChannelsFragment.SearchQueryListener() {
        @Override
        public String getQuery() {
            return viewModel.getFilter();
        }

        @Override
        public void setQuery(String query) {
            viewModel.setFilter(query);
        }
    };
    private final TvChannelsFragment.ChannelSelectionListener channelSelectionListener = new TvChannelsFragment.ChannelSelectionListener() {
        @Override
        public void applySelection(List<Long> ids) {
            viewModel.setChannelIds(ids);
        }

        @Override
        public List<Long> getSelectedIds() {
            return viewModel.getChannelIds();
        }
    };

    /**
     * Reuses a fragment already registered under the tag, so rotating back and forth does not pile
     * up instances; it is reattached to the right pane with a fresh copy of the launch extras.
     */
    private void showEventsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TvEventsFragment.TAG);
        if (fragment == null) {
            fragment = TvEventsFragment.newInstance(channelIdSupplier, eventIdSupplier);
        }
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_view, fragment, TvEventsFragment.TAG);
        // commitAllowingStateLoss lets this run from onConfigurationChanged or late callbacks even
        // after the state is saved, at the cost of the transaction not being restored.
        transaction.commitAllowingStateLoss();
    }

    private void showPortraitFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TvPlayerPortraitFragment.TAG);
        if (fragment == null) {
            fragment = TvPlayerPortraitFragment.newInstance(channelIdSupplier, eventIdSupplier, searchQueryListener, channelSelectionListener);
        }
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.portrait_fragment_host, fragment, TvPlayerPortraitFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Chooses what to play on start: the launch extras once, then the saved request, else the view
     * model's channel at live. For example, a saved request with timestamp 0 replays live and
     * loads the event at the current time.
     */
    private void resumePlayback() {
        if (firstStart) {
            playFromExtras(getIntent().getExtras());
            firstStart = false;
        } else if (playRequest != null) {
            playChannelAt(playRequest.channelId, playRequest.timestamp);
            viewModel.loadEventAt(
                    playRequest.timestamp > 0 ? playRequest.timestamp : System.currentTimeMillis()
            );
        } else {
            playChannel(viewModel.getChannelId());
            viewModel.loadEventAt(System.currentTimeMillis());
        }
    }

    /**
     * Needs viewModel, login response and profile ready. The session info it attaches is queried
     * by the DRM callback while playback runs, so every getter reads live state instead of values
     * captured here.
     */
    private ProxyDrmCallback createDrmCallback() {
        ProxyDrmCallback callback = new ProxyDrmCallback(
                viewModel.getLoginResponse().getCustomersToken(),
                viewModel.getProfile().getId()
        );
        callback.setSessionInfo(new ProxyDrmCallback.PlaybackSessionInfo() {
            @Override
            public long getOffset() {
                TvStream stream = viewModel.getStream();
                if (stream == null) {
                    return 0L;
                } else if ("recording".equals(stream.getType())) {
                    // toSeconds truncates, so a position of 90500 ms reports 90.
                    return TimeUnit.MILLISECONDS.toSeconds(
                            playerController.getPosition()
                    );
                } else {
                    EpgEvent event = viewModel.getCurrentEvent();
                    if (event == null) {
                        return 0L;
                    } else {
                        return TimeUnit.MILLISECONDS.toSeconds(
                                playerController.getPlaybackTimestampMs() - event.getStart().getTime()
                        );
                    }
                }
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
                return viewModel.getStream() != null ? viewModel.getStream().getEdgeId() : 0;
            }

            @Override
            public Long getRemoteChannelUnicastId() {
                return viewModel.getStream() != null
                        ? viewModel.getStream().getRemoteChannelUnicastId()
                        : null;
            }

            @Override
            public int getBitrate() {
                return playerController.getBitrate();
            }

            @Override
            public long getTimestamp() {
                TvStream stream = viewModel.getStream();
                if (stream == null || "recording".equals(stream.getType())) {
                    return 0;
                } else {
                    return TimeUnit.MILLISECONDS.toSeconds(
                            playerController.getPlaybackTimestampMs()
                    );
                }
            }
        });
        return callback;
    }

    /**
     * Timestamp 0 asks for the live position.
     */
    private void playChannel(long channelId) {
        playChannelAt(channelId, 0);
    }

    /**
     * Stops the old stream and records the request before loading, so a retry or restart always
     * targets the newest channel.
     */
    private void playChannelAt(long channelId, long timestamp) {
        stopPlayback();
        playerView.showProgress();
        playRequest = new PlayRequest(channelId, timestamp);
        // The unlock carries over only when the requested channel equals the view model's previous
        // channel id; any other channel clears it and forces the PIN prompt again.
        pinUnlocked = pinUnlocked && channelId == viewModel.getPreviousChannelId();
        observeStream(channelId, timestamp);
    }

    /**
     * Each call observes a fresh LiveData from loadStream. LOADING has no case and is ignored, and
     * SUCCESS expects resource.data to be non-null.
     */
    private void observeStream(long id, long timestamp) {
        viewModel.loadStream(id, timestamp).observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // PIN-protected streams are not started until PlayerPinFragment confirms;
                    // requestPinForStream then plays the same stream object.
                    if (!pinUnlocked && resource.data.isPinProtected()) {
                        requestPinForStream(resource.data);
                    } else {
                        playerController.playTvStream(resource.data,
                                TimeUnit.SECONDS.toMillis(resource.data.getFollow()));
                        playerController.play();
                        // Runs after play so a radio channel's logo replaces the shutter that
                        // stopPlayback made visible.
                        updateRadioBackground();
                    }
                    break;

                case ERROR: {
                    Throwable error = resource.error;
                    int errorCode;
                    if (error instanceof MiddlewareException) {
                        errorCode = ((MiddlewareException) error).getStatusCode();
                        // 902 shows the outage image, 903 the locked-asset placeholder (without retry)
                        if (errorCode == 902) {
                            String outageImage = viewModel.getVendor() != null
                                    ? viewModel.getVendor().getOutageImage() : null;
                            playerView.showOutage(outageImage);
                        } else if (errorCode == 903) {
                            showLockedAsset();
                        } else {
                            int messageResId = MiddlewareErrorMapper.toMessageResource(errorCode);
                            playerView.showError(getString(messageResId));
                        }
                        if (errorCode != 903) {
                            scheduleRetry();
                        }
                    } else {
                        int messageResId = ErrorMessages.getErrorMessageResId(error);
                        playerView.showError(getString(messageResId));
                        scheduleRetry();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Ids of 0 or below are ignored, so an intent without channel_id plays nothing. The event is
     * loaded at the requested time, or at the current time for live.
     */
    private void selectChannel(long channelId, long timestamp) {
        if (channelId > 0) {
            viewModel.setChannelId(channelId);
            viewModel.loadEventAt(timestamp > 0 ? timestamp : System.currentTimeMillis());
            playChannelAt(channelId, timestamp);
        }
    }

    /**
     * Missing extras fall back to 0 through getLong defaults, which selectChannel then rejects for
     * the channel.
     */
    private void playFromExtras(Bundle args) {
        if (args == null) {
            return;
        }
        selectChannel(
                args.getLong("channel_id", 0),
                args.getLong("timestamp", 0)
        );
    }

    /**
     * Order matters: the controls wrap the player built first, and playback starts only once both
     * exist.
     */
    private void setupPlayback() {
        initPlayer();
        initPlaybackControls();
        resumePlayback();
    }

    /**
     * The guard skips rebuilding while a player exists; releasePlayer nulls it on stop, so each
     * restart gets a new player.
     */
    private void initPlayer() {
        if (player != null) {
            return;
        }
        drmCallback = createDrmCallback();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, videoFactory);
        // The same bandwidth meter goes to the player and the data source factory, so adaptive
        // track selection measures the downloads that feed it.
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.getSingletonInstance(this);
        com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory httpFactory = new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory("Exo-Player", bandwidthMeter);
        dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, httpFactory);
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        playerBuilder.setTrackSelector(trackSelector);
        player = playerBuilder.build();
        player.setThrowsWhenUsingWrongThread(false); // as in ExoPlayer 2.11: the DRM session info reads the player off its thread
        // Subtitle cues from the player are pushed straight into the player view's subtitle view.
        player.addTextOutput(list -> playerView.getSubtitleView().setCues(list));
        player.addAnalyticsListener(new TrackLanguageListener(this,
                (LoginResponse) getIntent().getSerializableExtra("login_response"),
                (Profile) getIntent().getSerializableExtra("current_profile"),
                () -> viewModel.getChannelId(), null));
        player.setVideoSurfaceView(playerView.getSurfaceView());
        castPlayer = new com.google.android.exoplayer2.ext.cast.CastPlayer(com.google.android.gms.cast.framework.CastContext.getSharedInstance(this));
    }

    /**
     * Runs on every setupPlayback and builds a new controller around the current player, cast
     * player, track selector and DRM callback.
     */
    private void initPlaybackControls() {
        TvStreamPlayer.TimeShiftCallback callback = new TvStreamPlayer.TimeShiftCallback() {
            @Override
            public void updateLivePosition(long timestamp) {
                viewModel.loadEventAt(timestamp);
            }
            @Override
            public long getTimeShiftDuration() {
                // Length of the current event in ms, for example 20:00 to 21:00 gives 3600000; 0
                // when no event is loaded.
                EpgEvent event = viewModel.getCurrentEvent();
                return event != null ? event.getEnd().getTime() - event.getStart().getTime() : 0;
            }
            @Override
            public long getTimeShiftStart() {
                EpgEvent event = viewModel.getCurrentEvent();
                return event != null ? event.getStart().getTime() : 0;
            }
        };
        playerController = new TvStreamPlayer(this, player, castPlayer, trackSelector,
                dataSourceFactory, drmCallback, playerView, new PlaybackErrorMapper(this),
                playerView, getResources().getBoolean(R.bool.fixed_aspect_ratio), callback) {

            // Adds channel, customer, profile and event ids to the cast custom data. Live streams
            // send a null event id, while other types send the event id or zero.
            @Override
            protected CastCustomData.Builder<TvStream> newCustomDataBuilder() {
                TvStream stream = viewModel.getStream();
                boolean isStreamLive = stream != null && "live".equals(stream.getType());
                return super.newCustomDataBuilder()
                        .setChannelsId(viewModel.getChannelId())
                        .setCustomersToken(viewModel.getLoginResponse().getCustomersToken())
                        .setEventsId(isStreamLive ? null : viewModel.getEventIdOrZero())
                        .setProfilesId(viewModel.getProfile().getId());
            }
        };
        playerControls = new PlayerViewController(playerView, playerController);
        playerControls.setNavigator(new PlayerViewController.PlaybackNavigator() {
            @Override
            public void playNext() {
                EpgEvent event = viewModel.getCurrentEvent();
                if (event == null) {
                    return;
                }
                if (event.getEnd().after(new Date())) {
                    playChannel(event.getChannelId());
                } else {
                    TvStream stream = viewModel.getStream();
                    if (stream == null) {
                        return;
                    }
                    if ("recording".equals(stream.getType())) {
                        // For recordings the overrun past the event length is carried over. A
                        // 3600000 ms event with position 3700000 seeks to end + 100000; a position
                        // under the length clamps the extra to 0, giving the end itself.
                        long duration = event.getEnd().getTime() - event.getStart().getTime();
                        long seek = event.getEnd().getTime() +
                                Math.max(0, playerController.getPosition() - duration);
                        playChannelAt(event.getChannelId(), seek);
                        viewModel.loadEventAt(seek);
                    } else if ("live".equals(stream.getType())) {
                        playChannelAt(event.getChannelId(), event.getEnd().getTime());
                        viewModel.loadEventAt(event.getEnd().getTime());
                    }
                }
            }

            @Override
            public boolean isSeekAllowed() {
                TvStream stream = viewModel.getStream();
                return stream != null && stream.isSeekAllowed();
            }

            @Override
            public boolean hasNextItem() {
                // Always reports a next item, so the next control is offered even when playNext
                // ends up doing nothing.
                return true;
            }
        });
        playerControls.setErrorListener(new PlayerViewController.ErrorListener() {
            @Override
            public void onError(int what, String extra) {
                scheduleRetry();
            }
        });
    }

    /**
     * Builds the view model from the serializable login, profile, edge and vendor extras, then
     * binds channel and event data to the controls' subtitle and title text.
     */
    private void observeViewModel() {
        LoginResponse loginResponse = (LoginResponse) getIntent()
                .getSerializableExtra("login_response");
        Profile currentProfile = (Profile) getIntent()
                .getSerializableExtra("current_profile");
        Edge selectedEdge = (Edge) getIntent()
                .getSerializableExtra("selected_edge");
        Vendor vendor = (Vendor) getIntent()
                .getSerializableExtra("vendor");
        ViewModelFactory viewModelFactory =
                new ViewModelFactory(loginResponse, currentProfile, selectedEdge, vendor);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ChannelViewModel.class);
        viewModel.getChannelData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                playerView.getControlsView().getCurrentItemView().getSubtitleTextView().setText(resource.data.getName());

                long previousChannelId = viewModel.getPreviousChannelId();
                // No broadcast on the first channel (previous id not positive) or when the same
                // channel reloads.
                if (previousChannelId > 0 && previousChannelId != resource.data.getId()) {
                    Intent intent = new Intent(BROADCAST_CHANNEL_CHANGED);
                    intent.putExtra("channel_id", resource.data.getId());
                    intent.putExtra("last_channel_id", previousChannelId);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            } else {
                playerView.getControlsView().getCurrentItemView().getSubtitleTextView().setText(null);
            }
        });
        viewModel.getEventData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                playerView.getControlsView().getCurrentItemView().getTitleTextView().setText(resource.data.getTitle());

                long currentEventId = viewModel.getCurrentEventId();
                // Broadcasts only when the loaded event id differs from the view model's current
                // event id, sending both ids.
                if (currentEventId != resource.data.getId()) {
                    Intent intent = new Intent(BROADCAST_EVENT_CHANGED);
                    intent.putExtra("event_id", resource.data.getId());
                    intent.putExtra("last_event_id", currentEventId);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            } else {
                playerView.getControlsView().getCurrentItemView().getTitleTextView().setText(null);
            }
        });
    }

    /**
     * The cast player is released and nulled together with the local player, since initPlayer
     * recreates both as a pair.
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
     * Removing first keeps at most one pending retry, so a burst of errors still retries once, 3 s
     * after the last one.
     */
    private void scheduleRetry() {
        handler.removeCallbacks(pendingPlayRunnable);
        handler.postDelayed(pendingPlayRunnable, 3_000);
    }

    /**
     * Observers of the previous share request are removed first so an older result cannot open a
     * second chooser. The chooser opens only on SUCCESS with text.
     */
    private void shareText() {
        if (shareTextData !=  null) {
            shareTextData.removeObservers(this);
        }
        shareTextData = viewModel.getWatchingNowText();
        shareTextData.observe(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                androidx.core.app.ShareCompat.IntentBuilder shareIntent = androidx.core.app.ShareCompat.IntentBuilder.from(this);
                shareIntent.setType("text/plain");
                shareIntent.setText(resource.data);
                shareIntent.startChooser();
            }
        });
    }

    /**
     * The detail is wrapped in a NavigationFragment and added over the whole content view on the
     * back stack, so Back removes it and leaves playback beneath.
     */
    private void openEventDetail(long eventId) {
        Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("event_id", eventId);

        Fragment content = new EventDetailFragment();
        content.setArguments(args);

        NavigationFragment container = new NavigationFragment();
        container.setPendingFragment(content);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(EventDetailFragment.TAG);
        transaction.add(android.R.id.content, container, EventDetailFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    private void showLockedAsset() {
        // LOADING is skipped; success shows the placeholder, and an error or a success without
        // data shows the locked-asset message instead.
        viewModel.getLockedPlaceholder().observe(this, resource -> {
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

    /**
     * Only channels typed "radio" get the logo background; hiding the shutter makes it visible in
     * place of video.
     */
    private void updateRadioBackground() {
        Channel channel = viewModel.getCurrentChannel();
        if (channel != null && TextUtils.equals(channel.getType(), "radio")) {
            playerView.getBackgroundView().setVisibility(View.VISIBLE);
            playerView.getBackgroundView().setLogoUrl(channel.getLogo());
            playerView.getShutterView().setVisibility(View.GONE);
        }
    }

    /**
     * Portrait drops the two side-pane tags and shows the single portrait fragment; landscape does
     * the reverse, filling the left and right panes.
     */
    private void updateLayoutForOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            removeFragment(TvChannelsFragment.TAG);
            removeFragment(TvEventsFragment.TAG);
            showPortraitFragment();
        } else {
            removeFragment(TvPlayerPortraitFragment.TAG);
            showChannelsFragment();
            showEventsFragment();
        }
    }

    /**
     * A profile without a PIN only gets a message and no retry, so nothing plays. Otherwise the
     * PIN screen opens after 200 ms, and unlocking plays the stream and marks the channel
     * unlocked.
     */
    private void requestPinForStream(TvStream tvStream) {
        if (TextUtils.isEmpty(viewModel.getProfile().getPin())) {
            playerView.showError(getString(R.string.message_create_pin_to_watch_channel));
        } else {
            playerView.showError(getString(R.string.message_pin_protected_channel));
            handler.postDelayed(() -> {
                PlayerPinFragment pinFragment = PlayerPinFragment.newInstance(viewModel.getProfile(), () -> {
                    pinUnlocked = true;
                    playerController.playTvStream(tvStream, TimeUnit.SECONDS.toMillis(tvStream.getFollow()));
                    playerController.play();
                    updateRadioBackground();
                });
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                        R.anim.vod_detail_enter, R.anim.vod_detail_exit);
                transaction.addToBackStack(PlayerPinFragment.TAG);
                transaction.replace(android.R.id.content, pinFragment, PlayerPinFragment.TAG).commitAllowingStateLoss();
            }, 200);
        }
    }

    /**
     * Null checks let this run before the controller exists, since playChannelAt calls it on the
     * first start too. The shutter is shown so no stale frame remains.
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
     * Clears both pending runnables so no retry or back stack pop fires after stop. Playback is
     * stopped through the controller before the player it drives is released.
     */
    private void teardownPlayback() {
        pinUnlocked = false;
        handler.removeCallbacks(pendingPlayRunnable);
        handler.removeCallbacks(clearBackStackRunnable);
        stopPlayback();
        releasePlayer();
    }

    private void showChannelsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TvChannelsFragment.TAG);
        if (fragment == null) {
            fragment = TvChannelsFragment.newInstance(channelIdSupplier, searchQueryListener, channelSelectionListener);
        }
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.left_view, fragment, TvChannelsFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSessionRequest() {
        super.onSessionRequest();
        // Answers the session request with the customer token and profile id from the view model.
        handleSession(viewModel.getLoginResponse().getCustomersToken(), viewModel.getProfile().getId());
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        super.onIntentReceived(intent);
        // Forwards to onNewIntent, so received intents follow the same ACTION_PLAY_CHANNEL
        // handling.
        onNewIntent(intent);
    }

    @Override
    protected void onFingerprintMessage(long durationMs) {
        super.onFingerprintMessage(durationMs);
        // Shows the customer login on screen for the given number of milliseconds.
        playerView.getMessageTextView().showMessage(viewModel.getLoginResponse().getCustomersLogin(), durationMs);
    }

    @Override
    public void onBackPressed() {
        Configuration config = getResources().getConfiguration();
        // In landscape, Back first closes any open swipe panel; only with none open does it leave
        // the screen.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && playerView.getSwipesHostView().isAnyPanelOpen()) {
            playerView.getSwipesHostView().hideAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateLayoutForOrientation(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so retries, PIN prompts and back stack pops all run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        // Must precede the layout call, because the fragments it shows receive suppliers that read
        // viewModel.
        observeViewModel();
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    @Override
    protected void onCurrentItemClick() {
        super.onCurrentItemClick();
        EpgEvent event = viewModel.getCurrentEvent();
        if (event != null) {
            logSelectContent("TV", event.getId(), "event_detail");
            openEventDetail(event.getId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The channel switches at once, and 200 ms later the back stack is emptied so overlays
        // close.
        if (TextUtils.equals(intent.getAction(), ACTION_PLAY_CHANNEL)) {
            playFromExtras(intent.getExtras());
            handler.postDelayed(clearBackStackRunnable, 200);
        }
    }

    @Override
    protected void onOptionsClick() {
        super.onOptionsClick();
        // Controls are hidden while the options sheet is open; onOptionSelected shows them again.
        if (playerView.getControlsView().getVisibility() == View.VISIBLE) {
            playerView.getControlsView().hide();
        }
        PlayerOptionsFragment fragment = PlayerOptionsFragment.newInstance(
                player, trackSelector, playerController, playerView.getAspectRatioLayout());
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        fragment.setCallback(this::onOptionSelected);
        fragment.show(getSupportFragmentManager(), PlayerOptionsFragment.TAG);
    }

    /* Called when an options sheet is done: bring the controls back. */
    private void onOptionSelected() {
        playerView.getControlsView().show();
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        shareText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback is built on each start and torn down in onStop, so nothing plays while the
        // screen is not visible.
        setupPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        teardownPlayback();
    }

    @Override
    protected String getScreenName() {
        return "TV Player";
    }

    /**
     * Immutable pair of channel id and epoch-ms timestamp, where 0 means live.
     */
    private static class PlayRequest {
        private final long channelId;
        private final long timestamp;

        private PlayRequest(long id, long timestamp) {
            this.channelId = id;
            this.timestamp = timestamp;
        }
    }
}
