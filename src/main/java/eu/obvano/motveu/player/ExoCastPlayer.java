package eu.obvano.motveu.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a1.h_2;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.u;
import com.google.android.exoplayer2.ext.cast.i_2;
import com.google.android.exoplayer2.ext.cast.m;
import com.google.android.exoplayer2.h0;
import com.google.android.exoplayer2.r0;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.s0;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.i0;
import com.google.android.exoplayer2.upstream.j_2;
import com.google.android.exoplayer2.z;
import com.google.android.gms.cast.MediaInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.obvano.motveu.utils.ActionCallback;
import eu.obvano.motveu.utils.IntState;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.TrackUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExoCastPlayer<S> extends BasePlayer<S> implements m {
    private final Context context;
    private final r0 exoPlayer;
    private final i_2 castPlayer;
    private final com.google.android.exoplayer2.a1.c_2 trackSelector;
    private final j_2.a_2 dataSourceFactory;
    private final ProxyDrmCallback drmProvider;
    private final com.google.android.exoplayer2.source.ads.f_2.a_2 adViewProvider;
    private final com.google.android.exoplayer2.util.j_2<ExoPlaybackException> errorMapper;
    private final ExoPlayerListener exoListener;
    private final Handler handler;
    private final ActionCallback adTapListener;
    private final com.google.gson.f_2 gson;
    private final Runnable progressRunnable;

    private final boolean forceAspectRatio;

    private h0 currentPlayer;

    private com.google.android.exoplayer2.source.x mediaSource;
    private MediaInfo.a_2 mediaInfoBuilder;

    private int videoRendererIndex;
    private int textRendererIndex;
    private long[] periodStartsUs;
    private boolean[] periodPlaceholders;
    private int periodCount;
    private boolean seekPending;
    private boolean progressStopped = true;
    private com.google.android.exoplayer2.x0.a.c_2 adsLoader;
    private long rewindOffsetMs;
    private boolean firstUpdatePending = true;

    ExoCastPlayer(Context context,
                  r0 exoPlayer,
                  i_2 castPlayer,
                  com.google.android.exoplayer2.a1.c_2 trackSelector,
                  j_2.a_2 dataSourceFactory,
                  ProxyDrmCallback drmProvider,
                  com.google.android.exoplayer2.source.ads.f_2.a_2 adViewProvider,
                  com.google.android.exoplayer2.util.j_2<ExoPlaybackException> errorMapper,
                  ActionCallback adTapListener,
                  boolean forceAspectRatio) {
        this.context = context;
        this.exoPlayer = exoPlayer;
        this.castPlayer = castPlayer;
        castPlayer.h0(this);
        this.trackSelector = trackSelector;
        this.dataSourceFactory = dataSourceFactory;
        this.drmProvider = drmProvider;
        this.adViewProvider = adViewProvider;
        this.errorMapper = errorMapper;
        this.adTapListener = adTapListener;
        this.forceAspectRatio = forceAspectRatio;
        exoListener = new ExoPlayerListener();
        handler = new Handler(Looper.getMainLooper());
        gson = new com.google.gson.g_2().b();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!seekPending) {
                    PlaybackListener listener = getListener();
                    listener.onProgressUpdated(ExoCastPlayer.this);
                    listener.onDurationChanged(ExoCastPlayer.this);
                }
                handler.postDelayed(this, 1000);
            }
        };

        // 2 = video track type, 3 = text track type
        videoRendererIndex = TrackUtils.getRendererIndexForTrackType(exoPlayer, 2);
        textRendererIndex = TrackUtils.getRendererIndexForTrackType(exoPlayer, 3);

        periodStartsUs = new long[0];
        periodPlaceholders = new boolean[0];

        exoPlayer.g(exoListener);
        exoPlayer.Z(exoListener);
        castPlayer.g(exoListener);

        setCurrentPlayer(castPlayer.S() ? castPlayer : exoPlayer);
    }

    private JSONObject buildCustomDataJson() {
        String json = gson.s(newCustomDataBuilder().build());
        k.a.a_2.a("custom data json: %s", json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private com.google.android.gms.cast.m buildMediaInfo() {
        if (mediaInfoBuilder == null) {
            return null;
        }

        mediaInfoBuilder.c(buildCustomDataJson());
        MediaInfo mediaInfo = mediaInfoBuilder.a();

        return new com.google.android.gms.cast.m.a_2(mediaInfo).a();
    }

    private void setCurrentPlayer(h0 newPlayer) {
        if (currentPlayer == newPlayer) {
            return;
        }
        // Player state management.
        long playbackPositionMs = -9223372036854775807L;
        int windowIndex = -1;
        boolean playWhenReady = false;
        boolean wasEnded = false;

        rewindOffsetMs = currentPlayer == exoPlayer ?
                System.currentTimeMillis() - getLiveOffsetMs()
                : 0;

        k.a.a_2.a("rewindOffsetMs: %d", rewindOffsetMs);

        com.google.android.gms.cast.m mediaInfo = newPlayer == castPlayer ? buildMediaInfo() : null;
        if (currentPlayer != null) {
            if (currentPlayer.i() != 4) {
                playbackPositionMs = currentPlayer.x();
                playWhenReady = currentPlayer.d();
                windowIndex = currentPlayer.k();
                wasEnded = currentPlayer.q();
            }
            currentPlayer.e(true);
        }

        currentPlayer = newPlayer;

        // Media queue management.
        if (currentPlayer == exoPlayer) {
            if (mediaSource != null)
                exoPlayer.e0(mediaSource);
        }

        if (currentPlayer == castPlayer) {
            if (mediaInfo != null) {
                castPlayer.b0(mediaInfo,
                        wasEnded
                        ? Long.MAX_VALUE
                        : playbackPositionMs);
            }
        } else if (mediaSource != null) {
            currentPlayer.c(windowIndex, playbackPositionMs);
            currentPlayer.m(playWhenReady);
        }
    }

    public String getFormatId() {
        return currentPlayer == exoPlayer && exoPlayer.b0() != null ? exoPlayer.b0().A : null;
    }

    public int getAudioChannelCount() {
        return currentPlayer == exoPlayer && exoPlayer.c0() != null ?
                exoPlayer.c0().e : 0;
    }

    protected final h0 getCurrentPlayer() {
        return currentPlayer;
    }

    long getRewindOffsetMs() {
        return rewindOffsetMs;
    }

    public String getSelectedTrackId() {
        if (currentPlayer == exoPlayer) {
            z textFormat = TrackUtils.getSelectedTextFormat(exoPlayer, trackSelector);
            if (textFormat != null) {
                return textFormat.A;
            }
        }
        return null;
    }

    protected final com.google.android.exoplayer2.a1.c_2 getTrackSelector() {
        return trackSelector;
    }

    public boolean isLive() {
        return isCasting() ? currentPlayer.q() || currentPlayer.getDuration() == -1000 : currentPlayer.q();
    }

    protected void handlePlayingChanged(boolean isPlaying) {
        if (currentPlayer == castPlayer && isPlaying)
            getListener().onPlayStarted(this);
    }

    protected void onPlaybackStateChanged(boolean playWhenReady, int state) {
        // 1 = idle, 2 = buffering, 4 = ended
        if (state == 1) {
            handler.removeCallbacks(progressRunnable);
            progressStopped = true;
            firstUpdatePending = true;
        } else if (state == 2) {
            if (progressStopped) {
                progressStopped = false;
                handler.post(progressRunnable);
            }
        }

        PlaybackListener listener = getListener();
        listener.onPlaybackStateChanged(this);
        listener.onPlayingChanged(this, state == 2);

        if (state == 4)
            listener.onPlaybackEnded(this);
    }

    protected void onPlayerError(ExoPlaybackException error) {
        FirebaseCrashlytics.getInstance().recordException(error);

        Pair<Integer, String> errorMessage = errorMapper.a(error);
        getListener()
                .onPlayerError(this, errorMessage.first, errorMessage.second);
    }

    protected void onTimelineChanged(s0 timeline, int reason) {
        if (timeline.o() > 0) {
            s0.c_2 window = new s0.c_2();
            timeline.m(exoPlayer.k(), window);
            // A media period corresponds to a period in the media timeline. An ad group corresponds
            // to a group of ads inside a period.
            periodCount = 0;
            periodStartsUs = new long[0];
            periodPlaceholders = new boolean[0];
            for (int period = window.i; period <= window.j; period++) {
                s0.b_2 periodToGetAdsFrom = new s0.b_2();
                timeline.f(period, periodToGetAdsFrom);
                int adGroupCount = periodToGetAdsFrom.c();
                for (int adGroupIndex = 0; adGroupIndex < adGroupCount; adGroupIndex++) {
                    long adGroupPositionInPeriodUs = periodToGetAdsFrom.f(adGroupIndex);
                    if (adGroupPositionInPeriodUs == Long.MIN_VALUE) {
                        adGroupPositionInPeriodUs = periodToGetAdsFrom.d;
                        if (adGroupPositionInPeriodUs == -9223372036854775807L) {
                            continue;
                        }
                    }
                    long adGroupPositionInWindowUs = adGroupPositionInPeriodUs + periodToGetAdsFrom.l();
                    if (adGroupPositionInWindowUs >= 0) {
                        if (periodCount == periodStartsUs.length) {
                            int newLength = periodStartsUs.length == 0 ? 1 : periodStartsUs.length * 2;
                            periodStartsUs = Arrays.copyOf(periodStartsUs, newLength);
                            periodPlaceholders = Arrays.copyOf(periodPlaceholders, newLength);
                        }
                        periodStartsUs[periodCount] = s.b(adGroupPositionInWindowUs);
                        periodPlaceholders[periodCount] = periodToGetAdsFrom.m(adGroupIndex);
                        periodCount++;
                    }
                }
            }
        }
        PlaybackListener listener = getListener();
        listener.onTimelineUpdated(this);
        listener.onProgressUpdated(this);
        listener.onDurationChanged(this);
    }

    void playDash(String manifestUrl, String drmLicenseUrl, String adsTag, long positionMs, boolean isYouSpecial) {
        if (dataSourceFactory == null)
            throw new IllegalStateException("Cannot play DASH without a DashMediaSource.Factory");
        DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);

        if (drmProvider != null && drmLicenseUrl != null) {
            drmProvider.configureService(drmLicenseUrl);
            DefaultDrmSessionManager.b_2 builder = new DefaultDrmSessionManager.b_2();
            builder.c(s.d, u.d);
            builder.b(true);

            factory.d(builder.a(drmProvider));
        }

        if (positionMs > 0)
            factory.e(positionMs, true);

        DashMediaSource source = factory.b(Uri.parse(manifestUrl));

        if (TextUtils.isEmpty(adsTag)) {
            mediaSource = source;
        } else {
            com.google.android.exoplayer2.x0.a.c_2.c_3 adsLoaderBuilder = new com.google.android.exoplayer2.x0.a.c_2.c_3(context);
            adsLoaderBuilder
                    .b(exoListener);
            adsLoader = adsLoaderBuilder.a(Uri.parse(adsTag));
            adsLoader.x0(exoPlayer);
            mediaSource = new AdsMediaSource(source, dataSourceFactory, adsLoader, adViewProvider);
        }

        MediaInfo.a_2 mediaInfoBuilder = new MediaInfo.a_2(manifestUrl);
        mediaInfoBuilder.b("application/dash+xml");
        // stream type: 2 = live, 1 = buffered
        mediaInfoBuilder.d(isYouSpecial ? 2 : 1);

        this.mediaInfoBuilder = mediaInfoBuilder;

        if (currentPlayer == exoPlayer) {
            exoPlayer.e0(mediaSource);
        } else {
            castPlayer.b0(buildMediaInfo(),
                    isYouSpecial
                            ? Long.MAX_VALUE
                            : 0);
        }
    }

    void playHls(String manifestUrl, String adsTag, long positionMs) {
        if (dataSourceFactory == null)
            throw new IllegalStateException("Cannot play HLS without a DashMediaSource.Factory");
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);

        HlsMediaSource hlsMediaSource = factory
                .b(Uri.parse(manifestUrl));

        if (TextUtils.isEmpty(adsTag)) {
            exoPlayer.e0(hlsMediaSource);
        } else {
            com.google.android.exoplayer2.x0.a.c_2.c_3 adsLoaderBuilder = new com.google.android.exoplayer2.x0.a.c_2.c_3(context);
            adsLoaderBuilder
                    .b(exoListener);
            adsLoader = adsLoaderBuilder.a(Uri.parse(adsTag));
            adsLoader.x0(exoPlayer);
            AdsMediaSource mediaSource = new AdsMediaSource(hlsMediaSource, dataSourceFactory, adsLoader, adViewProvider);
            exoPlayer.e0(mediaSource);
        }
    }

    void setRewindOffsetMs(long offsetMs) {
        this.rewindOffsetMs = offsetMs;
    }

    @Override
    public void a() {
        setCurrentPlayer(castPlayer);
        getListener().onCastConnected(this);
    }

    @Override
    public void b() {
        setCurrentPlayer(exoPlayer);
        getListener().onCastConnected(this);
    }

    @Override
    public void skipForward() {
        if (!currentPlayer.a()) {
            currentPlayer.v(currentPlayer.x() + 10000L);
        }
    }

    @Override
    public long[] getPeriodStartsUs() {
        return currentPlayer.a() ? new long[0] : periodStartsUs;
    }

    @Override
    public int getPeriodCount() {
        return currentPlayer.a()
                ? 0
                : periodCount;
    }

    @Override
    public long getBufferedPosition() {
        return currentPlayer.o();
    }

    @Override
    public long getDuration() {
        return currentPlayer.getDuration();
    }

    @Override
    public boolean[] getPeriodPlaceholders() {
        return currentPlayer.a()
                ? new boolean[0]
                : periodPlaceholders;
    }

    @Override
    public long getCurrentPosition() {
        return currentPlayer.x();
    }

    @Override
    public boolean isCasting() {
        return currentPlayer == castPlayer;
    }

    @Override
    public boolean isPlaying() {
        int playbackState = currentPlayer.i();

        return playbackState != 1 && playbackState != 4 && currentPlayer.d();
    }

    @Override
    public boolean isEmpty() {
        return currentPlayer.a();
    }

    @Override
    public boolean isPrepared() {
        return currentPlayer.i() != 1;
    }

    @Override
    public void pause() {
        currentPlayer.m(false);
    }

    @Override
    public void play() {
        currentPlayer.m(true);
    }

    @Override
    public void replay() {
        if (!currentPlayer.a()) {
            currentPlayer.v(0);
            play();
        }
    }

    @Override
    public void clear() {
        super.clear();
        mediaInfoBuilder = null;
        mediaSource = null;

        castPlayer.e(true);
        exoPlayer.e(true);

        com.google.android.exoplayer2.a1.c_2 selector = trackSelector;
        com.google.android.exoplayer2.a1.c_2.e_2 parametersBuilder = selector.m();
        parametersBuilder.g();
        parametersBuilder.o(textRendererIndex, false);
        selector.M(parametersBuilder);

        seekPending = false;

        adsLoader = null;
        adViewProvider.getAdViewGroup().removeAllViews();
    }

    @Override
    public void skipBackward() {
        if (!currentPlayer.a()) {
            currentPlayer.v(currentPlayer.x() - 10000L);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (!currentPlayer.a()) {
            currentPlayer.v(positionMs);
            seekPending = true;
        }
    }
    
    @Override
    public void load(S media, long startPosition) {
        clear();
        super.load(media, startPosition);
    }

    private class ExoPlayerListener implements h0.b_2, com.google.android.exoplayer2.video.q, AdEvent.AdEventListener {

        @Override
        public void E() {
            getListener().onPlayStarted(ExoCastPlayer.this);
        }

        @Override
        public void L(i0 trackGroups, h_2 trackSelections) {
            if (firstUpdatePending && !isEmpty()) {
                if (IntState.getValue() < 1) {
                    firstUpdatePending = false;
                } else {
                    firstUpdatePending =
                            !TrackUtils.selectTrackClosestTo(trackSelector, videoRendererIndex, IntState.getValue());
                }
            }
        }

        @Override
        public void R(boolean isPlaying) {
            handlePlayingChanged(isPlaying);
        }

        @Override
        public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (forceAspectRatio)
                getListener().onVideoSizeChanged(ExoCastPlayer.this, 16, 9);
            else
                getListener().onVideoSizeChanged(ExoCastPlayer.this, width, height);
        }

        @Override
        public void j(ExoPlaybackException error) {
            onPlayerError(error);
        }

        @Override
        public void l() {
            seekPending = false;
            PlaybackListener listener = getListener();
            listener.onProgressUpdated(ExoCastPlayer.this);
            listener.onDurationChanged(ExoCastPlayer.this);
        }

        @Override
        public void n(s0 timeline, int reason) {
            onTimelineChanged(timeline, reason);
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            if (AdEvent.AdEventType.TAPPED.equals(adEvent.getType()) && adTapListener != null) {
                adTapListener.invoke();
            }
        }

        @Override
        public void z(boolean playWhenReady, int state) {
            onPlaybackStateChanged(playWhenReady, state);
        }
    }
}
