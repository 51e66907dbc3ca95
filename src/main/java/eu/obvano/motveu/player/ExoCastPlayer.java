/*
 * Switches playback between a local SimpleExoPlayer and a CastPlayer, keeping one of them as
 * currentPlayer and sending transport calls and queries to it. playDash and playHls build an
 * ExoPlayer media source, with optional Widevine DRM and IMA ads, together with a Cast MediaInfo
 * builder, so either player can be fed the same stream. Cast session callbacks call
 * setCurrentPlayer, which carries the position, window and play state across the switch. The inner
 * listener forwards player and ad events to the PlaybackListener. A main-thread runnable reports
 * progress every second, from the first buffering state until idle.
 */
package eu.obvano.motveu.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.Format;
import com.google.android.gms.cast.MediaInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.obvano.motveu.utils.ActionCallback;
import eu.obvano.motveu.utils.PreferredBitrate;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.TrackUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExoCastPlayer<S> extends BasePlayer<S> implements SessionAvailabilityListener {
    private final Context context;
    private final SimpleExoPlayer exoPlayer;
    private final CastPlayer castPlayer;
    private final com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    private final DataSource.Factory dataSourceFactory;
    private final ProxyDrmCallback drmCallback;
    private final com.google.android.exoplayer2.ui.AdViewProvider adViewProvider;
    private final com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> errorMapper;
    private final ExoPlayerListener exoListener;
    private final Handler handler;
    private final ActionCallback adTapListener;
    private final com.google.gson.Gson gson;
    /**
     * Reschedules itself every 1000 ms on the main looper until it is removed on STATE_IDLE.
     */
    private final Runnable progressRunnable;

    /**
     * When true, every video size report is replaced by 16 by 9.
     */
    private final boolean forceAspectRatio;

    /**
     * Either exoPlayer or castPlayer, assigned only in setCurrentPlayer.
     */
    private Player currentPlayer;

    /**
     * mediaSource feeds the local player and mediaInfoBuilder feeds the cast player. Both are null
     * until playDash or playHls runs, and again after clear.
     */
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    private MediaInfo.Builder mediaInfoBuilder;

    private int videoRendererIndex;
    private int textRendererIndex;
    /**
     * The ad arrays grow by doubling, so only the first adGroupTimeCount entries are valid.
     */
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    private int adGroupTimeCount;
    /**
     * Set by seekTo and cleared in onSeekProcessed. While it is set, the progress runnable skips
     * its callbacks so the pre-seek position is not reported.
     */
    private boolean seekPending;
    /**
     * Prevents a second post of progressRunnable when the player re-enters buffering while the
     * loop is already running.
     */
    private boolean progressStopped = true;
    private com.google.android.exoplayer2.ext.ima.ImaAdsLoader adsLoader;
    private long rewindOffsetMs;
    /**
     * Stays true until the preferred-bitrate track selection succeeds. It is reset on STATE_IDLE,
     * so each new load tries the selection again.
     */
    private boolean firstUpdatePending = true;

    ExoCastPlayer(Context context,
                  SimpleExoPlayer exoPlayer,
                  CastPlayer castPlayer,
                  com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector,
                  DataSource.Factory dataSourceFactory,
                  ProxyDrmCallback drmCallback,
                  com.google.android.exoplayer2.ui.AdViewProvider adViewProvider,
                  com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> errorMapper,
                  ActionCallback adTapListener,
                  boolean forceAspectRatio) {
        this.context = context;
        this.exoPlayer = exoPlayer;
        this.castPlayer = castPlayer;
        castPlayer.setSessionAvailabilityListener(this);
        this.trackSelector = trackSelector;
        this.dataSourceFactory = dataSourceFactory;
        this.drmCallback = drmCallback;
        this.adViewProvider = adViewProvider;
        this.errorMapper = errorMapper;
        this.adTapListener = adTapListener;
        this.forceAspectRatio = forceAspectRatio;
        exoListener = new ExoPlayerListener();
        // Bound to the main looper, so progress callbacks always run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        gson = new com.google.gson.GsonBuilder().create();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!seekPending) {
                    PlaybackListener listener = getListener();
                    listener.onProgressUpdated(ExoCastPlayer.this);
                    listener.onDurationChanged(ExoCastPlayer.this);
                }
                // The runnable reposts itself even while a seek is pending, so the loop keeps
                // ticking and resumes reporting once the seek completes.
                handler.postDelayed(this, 1000);
            }
        };

        // Renderer indices are read once from the local player. They are used for bitrate
        // selection and for re-enabling the text renderer in clear.
        videoRendererIndex = TrackUtils.getRendererIndexForTrackType(exoPlayer, C.TRACK_TYPE_VIDEO);
        textRendererIndex = TrackUtils.getRendererIndexForTrackType(exoPlayer, C.TRACK_TYPE_TEXT);

        // Empty arrays keep the ad getters from returning null before the first timeline arrives.
        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];

        exoPlayer.addListener(exoListener);
        exoPlayer.addVideoListener(exoListener);
        castPlayer.addListener(exoListener);

        // Starts on the cast player if a session already exists. currentPlayer is still null here,
        // so setCurrentPlayer captures no state and sets rewindOffsetMs to 0.
        setCurrentPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : exoPlayer);
    }

    /**
     * Serializes the base custom data with Gson and re-parses it as the org.json JSONObject that
     * MediaInfo accepts. If parsing fails, it returns null and the MediaInfo gets no custom data.
     */
    private JSONObject buildCustomDataJson() {
        String json = gson.toJson(newCustomDataBuilder().build());
        timber.log.Timber.d("custom data json: %s", json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when nothing has been played since construction or since clear. Custom data is
     * rebuilt on every call, so its offset reflects the position at that moment.
     */
    private com.google.android.gms.cast.MediaQueueItem buildMediaQueueItem() {
        if (mediaInfoBuilder == null) {
            return null;
        }

        mediaInfoBuilder.setCustomData(buildCustomDataJson());
        MediaInfo mediaInfo = mediaInfoBuilder.build();

        return new com.google.android.gms.cast.MediaQueueItem.Builder(mediaInfo).build();
    }

    private void setCurrentPlayer(Player newPlayer) {
        // Switching to the player already in use would needlessly stop and reload it.
        if (currentPlayer == newPlayer) {
            return;
        }
        // Player state management.
        long playbackPositionMs = C.TIME_UNSET;
        int windowIndex = 0;
        boolean playWhenReady = false;
        boolean wasLive = false;

        // Must run before currentPlayer changes. When leaving the local player, the offset is the
        // current time minus the playback timestamp: a clock of 1000000 and a timestamp of 940000
        // give 60000 ms. In all other cases the offset is 0.
        rewindOffsetMs = currentPlayer == exoPlayer ?
                System.currentTimeMillis() - getPlaybackTimestampMs()
                : 0;

        timber.log.Timber.d("rewindOffsetMs: %d", rewindOffsetMs);

        // Built before the old player is stopped, because getCurrentPosition reads currentPlayer
        // and the custom-data offset must come from the outgoing player.
        com.google.android.gms.cast.MediaQueueItem mediaQueueItem = newPlayer == castPlayer ? buildMediaQueueItem() : null;
        if (currentPlayer != null) {
            // An ended player's state is not carried over. The defaults stay in place: TIME_UNSET
            // position, window 0 and paused.
            if (currentPlayer.getPlaybackState() != Player.STATE_ENDED) {
                playbackPositionMs = currentPlayer.getCurrentPosition();
                playWhenReady = currentPlayer.getPlayWhenReady();
                windowIndex = currentPlayer.getCurrentWindowIndex();
                wasLive = currentPlayer.isCurrentWindowLive();
            }
            // Resetting the outgoing player keeps both players from holding media at the same
            // time.
            currentPlayer.stop(true);
        }

        currentPlayer = newPlayer;

        // Media queue management.
        if (currentPlayer == exoPlayer) {
            // The local player must be prepared with the stored source before the seek below can
            // apply.
            if (mediaSource != null)
                exoPlayer.prepare(mediaSource);
        }

        if (currentPlayer == castPlayer) {
            if (mediaQueueItem != null) {
                // A live stream loads at Long.MAX_VALUE instead of the captured position. Nothing
                // is loaded when no stream has been set up.
                castPlayer.loadItem(mediaQueueItem,
                        wasLive
                        ? Long.MAX_VALUE
                        : playbackPositionMs);
            }
        } else if (mediaSource != null) {
            // Restores the window, position and play-when-ready state on the local player. With
            // TIME_UNSET, ExoPlayer uses the window's default position.
            currentPlayer.seekTo(windowIndex, playbackPositionMs);
            currentPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    public String getAudioLanguage() {
        // Only the local player exposes formats, so while casting this returns null, and
        // getBitrate below returns 0.
        return currentPlayer == exoPlayer && exoPlayer.getAudioFormat() != null ? exoPlayer.getAudioFormat().language : null;
    }

    public int getBitrate() {
        return currentPlayer == exoPlayer && exoPlayer.getVideoFormat() != null ?
                exoPlayer.getVideoFormat().bitrate : 0;
    }

    protected final Player getCurrentPlayer() {
        return currentPlayer;
    }

    public long getRewindOffsetMs() {
        return rewindOffsetMs;
    }

    /**
     * Null while casting or when no text track is selected.
     */
    public String getSubtitleLanguage() {
        if (currentPlayer == exoPlayer) {
            Format textFormat = TrackUtils.getSelectedTextFormat(exoPlayer, trackSelector);
            if (textFormat != null) {
                return textFormat.language;
            }
        }
        return null;
    }

    protected final com.google.android.exoplayer2.trackselection.DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public boolean isLive() {
        // While casting, a duration of exactly -1000 also counts as live, besides the window's own
        // live flag.
        return isCasting() ? currentPlayer.isCurrentWindowLive() || currentPlayer.getDuration() == -1000 : currentPlayer.isCurrentWindowLive();
    }

    /**
     * Only cast-player transitions report playback start here. The local player reports it from
     * onRenderedFirstFrame instead.
     */
    protected void handlePlayingChanged(boolean isPlaying) {
        if (currentPlayer == castPlayer && isPlaying)
            getListener().onPlayStarted(this);
    }

    protected void onPlaybackStateChanged(boolean playWhenReady, int state) {
        // STATE_IDLE stops the progress loop and re-arms bitrate selection. STATE_BUFFERING starts
        // the loop only if it is stopped. STATE_READY and STATE_ENDED leave it running.
        if (state == Player.STATE_IDLE) {
            handler.removeCallbacks(progressRunnable);
            progressStopped = true;
            firstUpdatePending = true;
        } else if (state == Player.STATE_BUFFERING) {
            if (progressStopped) {
                progressStopped = false;
                handler.post(progressRunnable);
            }
        }

        PlaybackListener listener = getListener();
        listener.onPlaybackStateChanged(this);
        // The buffering flag is true only in STATE_BUFFERING, so leaving it for any other state
        // reports false.
        listener.onBufferingChanged(this, state == Player.STATE_BUFFERING);

        if (state == Player.STATE_ENDED)
            listener.onPlaybackEnded(this);
    }

    protected void onPlayerError(ExoPlaybackException error) {
        // Every player error is sent to Crashlytics before it is mapped to the (type, message)
        // pair the listener receives.
        FirebaseCrashlytics.getInstance().recordException(error);

        Pair<Integer, String> errorMessage = errorMapper.getErrorMessage(error);
        getListener()
                .onPlayerError(this, errorMessage.first, errorMessage.second);
    }

    protected void onTimelineChanged(Timeline timeline, int reason) {
        // An empty timeline leaves the previous ad markers unchanged, but the listener is still
        // notified below.
        if (timeline.getWindowCount() > 0) {
            Timeline.Window window = new Timeline.Window();
            // The window index is read from the local player even while casting.
            timeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);
            // A media period corresponds to a period in the media timeline. An ad group corresponds
            // to a group of ads inside a period.
            adGroupTimeCount = 0;
            adGroupTimesMs = new long[0];
            playedAdGroups = new boolean[0];
            for (int period = window.firstPeriodIndex; period <= window.lastPeriodIndex; period++) {
                Timeline.Period periodToGetAdsFrom = new Timeline.Period();
                timeline.getPeriod(period, periodToGetAdsFrom);
                int adGroupCount = periodToGetAdsFrom.getAdGroupCount();
                for (int adGroupIndex = 0; adGroupIndex < adGroupCount; adGroupIndex++) {
                    long adGroupPositionInPeriodUs = periodToGetAdsFrom.getAdGroupTimeUs(adGroupIndex);
                    // Long.MIN_VALUE marks an end-of-period ad group, which is placed at the
                    // period duration. The group is skipped when that duration is unknown.
                    if (adGroupPositionInPeriodUs == Long.MIN_VALUE) {
                        adGroupPositionInPeriodUs = periodToGetAdsFrom.durationUs;
                        if (adGroupPositionInPeriodUs == C.TIME_UNSET) {
                            continue;
                        }
                    }
                    // Converts the position from period time to window time. Groups that fall
                    // before the window start come out negative and are dropped.
                    long adGroupPositionInWindowUs = adGroupPositionInPeriodUs + periodToGetAdsFrom.getPositionInWindowUs();
                    if (adGroupPositionInWindowUs >= 0) {
                        if (adGroupTimeCount == adGroupTimesMs.length) {
                            // Capacity goes 0, 1, 2, 4. For example, a third group arriving with a
                            // length of 2 grows both arrays to 4, so they stay the same length.
                            int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                            adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                            playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                        }
                        // 30000000 µs becomes 30000 ms.
                        adGroupTimesMs[adGroupTimeCount] = C.usToMs(adGroupPositionInWindowUs);
                        playedAdGroups[adGroupTimeCount] = periodToGetAdsFrom.hasPlayedAdGroup(adGroupIndex);
                        adGroupTimeCount++;
                    }
                }
            }
        }
        PlaybackListener listener = getListener();
        listener.onTimelineUpdated(this);
        listener.onProgressUpdated(this);
        listener.onDurationChanged(this);
    }

    void playDash(String manifestUrl, String drmLicenseUrl, String adsTag, long positionMs, boolean isLive) {
        // Both stream types need the data source factory, so playback fails fast without one.
        if (dataSourceFactory == null)
            throw new IllegalStateException("Cannot play DASH without a DashMediaSource.Factory");
        DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);

        // DRM is added only when both the callback and a license URL are present. It uses Widevine
        // with multi-session key handling.
        if (drmCallback != null && drmLicenseUrl != null) {
            drmCallback.configureService(drmLicenseUrl);
            DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
            builder.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER);
            builder.setMultiSession(true);

            factory.setDrmSessionManager(builder.build(drmCallback));
        }

        // A positive positionMs becomes the live presentation delay, with the manifest value
        // overridden, rather than a start position.
        if (positionMs > 0)
            factory.setLivePresentationDelayMs(positionMs, true);

        DashMediaSource source = factory.createMediaSource(Uri.parse(manifestUrl));

        // A null or empty ad tag plays the bare source. Otherwise a new IMA loader is attached to
        // the local player and wraps the source. A previous loader is released only in clear.
        if (TextUtils.isEmpty(adsTag)) {
            mediaSource = source;
        } else {
            com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder adsLoaderBuilder = new com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder(context);
            adsLoaderBuilder
                    .setAdEventListener(exoListener);
            adsLoader = adsLoaderBuilder.build();
            adsLoader.setPlayer(exoPlayer);
            mediaSource = new AdsMediaSource(source, new com.google.android.exoplayer2.upstream.DataSpec(Uri.parse(adsTag)), Uri.parse(adsTag), new com.google.android.exoplayer2.source.DefaultMediaSourceFactory(dataSourceFactory), adsLoader, adViewProvider);
        }

        // The Cast item carries only the manifest URL, content type and stream type. DRM and ads
        // are configured only on the local path.
        MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(manifestUrl);
        mediaInfoBuilder.setContentType("application/dash+xml");
        mediaInfoBuilder.setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);

        this.mediaInfoBuilder = mediaInfoBuilder;

        // On the cast player, a live stream loads at Long.MAX_VALUE and anything else loads at 0.
        if (currentPlayer == exoPlayer) {
            exoPlayer.prepare(mediaSource);
        } else {
            castPlayer.loadItem(buildMediaQueueItem(),
                    isLive
                            ? Long.MAX_VALUE
                            : 0);
        }
    }

    void playHls(String manifestUrl, String adsTag, long positionMs, boolean isLive) {
        if (dataSourceFactory == null)
            throw new IllegalStateException("Cannot play HLS without a DashMediaSource.Factory");
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);

        HlsMediaSource hlsMediaSource = factory
                .createMediaSource(Uri.parse(manifestUrl));

        if (TextUtils.isEmpty(adsTag)) {
            mediaSource = hlsMediaSource;
        } else {
            com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder adsLoaderBuilder = new com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder(context);
            adsLoaderBuilder
                    .setAdEventListener(exoListener);
            adsLoader = adsLoaderBuilder.build();
            adsLoader.setPlayer(exoPlayer);
            mediaSource = new AdsMediaSource(hlsMediaSource, new com.google.android.exoplayer2.upstream.DataSpec(Uri.parse(adsTag)), Uri.parse(adsTag), new com.google.android.exoplayer2.source.DefaultMediaSourceFactory(dataSourceFactory), adsLoader, adViewProvider);
        }

        // Mirrors the DASH path with the HLS content type, so the stream can move between players.
        MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(manifestUrl);
        mediaInfoBuilder.setContentType("application/x-mpegURL");
        mediaInfoBuilder.setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        this.mediaInfoBuilder = mediaInfoBuilder;

        if (currentPlayer == exoPlayer) {
            exoPlayer.prepare(mediaSource);
        } else {
            castPlayer.loadItem(buildMediaQueueItem(), isLive ? Long.MAX_VALUE : 0);
        }
    }

    void setRewindOffsetMs(long offsetMs) {
        this.rewindOffsetMs = offsetMs;
    }

    @Override
    public void onCastSessionAvailable() {
        setCurrentPlayer(castPlayer);
        getListener().onCastSessionChanged(this);
    }

    @Override
    public void onCastSessionUnavailable() {
        setCurrentPlayer(exoPlayer);
        getListener().onCastSessionChanged(this);
    }

    @Override
    public void skipForward() {
        if (!currentPlayer.isPlayingAd()) {
            currentPlayer.seekTo(currentPlayer.getCurrentPosition() + 10000L);
        }
    }

    @Override
    public long[] getAdGroupTimesMs() {
        return currentPlayer.isPlayingAd() ? new long[0] : adGroupTimesMs;
    }

    @Override
    public int getAdGroupCount() {
        return currentPlayer.isPlayingAd()
                ? 0
                : adGroupTimeCount;
    }

    @Override
    public long getBufferedPosition() {
        return currentPlayer.getBufferedPosition();
    }

    @Override
    public long getDuration() {
        return currentPlayer.getDuration();
    }

    @Override
    public boolean[] getPlayedAdGroups() {
        return currentPlayer.isPlayingAd()
                ? new boolean[0]
                : playedAdGroups;
    }

    @Override
    public long getCurrentPosition() {
        return currentPlayer.getCurrentPosition();
    }

    @Override
    public long getPosition() {
        return currentPlayer.getCurrentPosition();
    }

    public void stop() {
        // Stops without resetting, unlike the full reset that setCurrentPlayer and clear perform.
        currentPlayer.stop(false);
    }

    @Override
    public boolean isCasting() {
        return currentPlayer == castPlayer;
    }

    @Override
    public boolean isPlaying() {
        int playbackState = currentPlayer.getPlaybackState();

        return playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED && currentPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPlayingAd() {
        return currentPlayer.isPlayingAd();
    }

    @Override
    public boolean isPrepared() {
        return currentPlayer.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public void pause() {
        currentPlayer.setPlayWhenReady(false);
    }

    @Override
    public void play() {
        currentPlayer.setPlayWhenReady(true);
    }

    @Override
    public void replay() {
        if (!currentPlayer.isPlayingAd()) {
            currentPlayer.seekTo(0);
            play();
        }
    }

    @Override
    public void clear() {
        super.clear();
        mediaInfoBuilder = null;
        mediaSource = null;

        castPlayer.stop(true);
        exoPlayer.stop(true);

        com.google.android.exoplayer2.trackselection.DefaultTrackSelector selector = trackSelector;
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder parametersBuilder = selector.buildUponParameters();
        parametersBuilder.clearSelectionOverrides();
        parametersBuilder.setRendererDisabled(textRendererIndex, false);
        selector.setParameters(parametersBuilder);

        seekPending = false;

        if (adsLoader != null)
            adsLoader.release();
        adsLoader = null;
        adViewProvider.getAdViewGroup().removeAllViews();
    }

    @Override
    public void skipBackward() {
        if (!currentPlayer.isPlayingAd()) {
            currentPlayer.seekTo(currentPlayer.getCurrentPosition() - 10000L);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (!currentPlayer.isPlayingAd()) {
            currentPlayer.seekTo(positionMs);
            seekPending = true;
        }
    }
    
    @Override
    public void load(S media, long startPosition) {
        clear();
        super.load(media, startPosition);
    }

    /**
     * One instance is registered on both players and also receives IMA ad events.
     */
    private class ExoPlayerListener implements Player.EventListener, com.google.android.exoplayer2.video.VideoListener, AdEvent.AdEventListener {

        @Override
        public void onRenderedFirstFrame() {
            getListener().onPlayStarted(ExoCastPlayer.this);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // A preferred bitrate below 1 disables selection. Otherwise each track change retries,
            // outside ads, until selectTrackClosestTo reports success.
            if (firstUpdatePending && !isPlayingAd()) {
                if (PreferredBitrate.getValue() < 1) {
                    firstUpdatePending = false;
                } else {
                    firstUpdatePending =
                            !TrackUtils.selectTrackClosestTo(trackSelector, videoRendererIndex, PreferredBitrate.getValue());
                }
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            handlePlayingChanged(isPlaying);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The listener receives either the fixed 16 by 9 or the decoder's pixel size.
            if (forceAspectRatio)
                getListener().onVideoSizeChanged(ExoCastPlayer.this, 16, 9);
            else
                getListener().onVideoSizeChanged(ExoCastPlayer.this, width, height);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            ExoCastPlayer.this.onPlayerError(error);
        }

        @Override
        public void onSeekProcessed() {
            // Clearing the flag and reporting at once shows the new position without waiting for
            // the next one-second tick.
            seekPending = false;
            PlaybackListener listener = getListener();
            listener.onProgressUpdated(ExoCastPlayer.this);
            listener.onDurationChanged(ExoCastPlayer.this);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            ExoCastPlayer.this.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            // Only tap events are forwarded, and only when a tap callback was given.
            if (AdEvent.AdEventType.TAPPED.equals(adEvent.getType()) && adTapListener != null) {
                adTapListener.invoke();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            ExoCastPlayer.this.onPlaybackStateChanged(playWhenReady, state);
        }
    }
}
