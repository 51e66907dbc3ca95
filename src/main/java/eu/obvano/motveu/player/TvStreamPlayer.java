/*
 * Plays live and recorded TV streams and, for live content, maps positions onto a wall-clock
 * time-shift window provided by TimeShiftCallback. onTimelineChanged and handlePlayingChanged
 * record window starts, a start offset and a start date. These feed getPlaybackTimestampMs, which
 * drives getPosition, getCurrentPosition and the cast custom data timestamp. In live mode
 * getDuration reports the callback's window length, and seekTo turns window positions into
 * relative seeks on the underlying player. playTvStream chooses the manifest handler and the start
 * position from the stream type and the requested start.
 */
package eu.obvano.motveu.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;

import eu.obvano.motveu.model.CastCustomData;
import eu.obvano.motveu.model.TvStream;
import eu.obvano.motveu.utils.ActionCallback;
import eu.obvano.motveu.utils.EdgeBlacklist;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.VideoSize;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TvStreamPlayer extends ExoCastPlayer<TvStream> {

  public interface TimeShiftCallback {
    void updateLivePosition(long position);

    long getTimeShiftDuration();

    long getTimeShiftStart();
  }

  private final TimeShiftCallback timeShiftCallback;
  /**
   * First window start seen since the last reset; 0 means none recorded yet. Its distance to
   * lastWindowStart measures how far the live window has moved.
   */
  private long firstWindowStart;
  private long lastWindowStart;
  /**
   * Player position at the moment the start date was captured, so a position equal to startOffset
   * maps to startDate.
   */
  private long startOffset;
  /**
   * Wall-clock time of the startOffset position: now minus the distance to the live edge, e.g.
   * duration 60000 and offset 50000 give now minus 10000 ms.
   */
  private Date startDate;

  public TvStreamPlayer(Context context,
      SimpleExoPlayer exoPlayer,
      CastPlayer castPlayer,
      DefaultTrackSelector trackSelector,
      DataSource.Factory dataSourceFactory,
      ProxyDrmCallback drmCallback,
      com.google.android.exoplayer2.ui.AdViewProvider adViewProvider,
      com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> errorMapper,
      ActionCallback actionCallback,
      boolean forceAspectRatio,
      TimeShiftCallback timeShiftCallback) {
    super(context, exoPlayer, castPlayer, trackSelector, dataSourceFactory, drmCallback,
        adViewProvider, errorMapper, actionCallback, forceAspectRatio);
    this.timeShiftCallback = timeShiftCallback;
  }

  /**
   * Uses the buffered position rather than the playing position, so it tracks the newest loaded
   * media time.
   */
  private long getWallClockPosition() {
    return getStartDate().getTime() + getLiveOffset();
  }

  private Date getStartDate() {
    // Before any timeline or play event sets a date, each call falls back to the current time.
    return startDate == null ? new Date() : startDate;
  }

  private long getLiveOffset() {
    return lastWindowStart - firstWindowStart - startOffset
        + getCurrentPlayer().getBufferedPosition();
  }

  private long getPositionOffset() {
    return lastWindowStart - firstWindowStart - startOffset
        + getCurrentPlayer().getCurrentPosition();
  }

  private void startManifestPlayback(String url,
      String widevineLicenseUrl,
      String adVmapUrl,
      String manifestType,
      long positionMs,
      boolean live) {
    // The requested position is kept as a rewind offset only while casting, where
    // handlePlayingChanged applies it later; locally it goes straight to playDash or playHls.
    setRewindOffsetMs(isCasting() ? positionMs : 0);

    if ("dash".equals(manifestType)) {
      playDash(url, widevineLicenseUrl, adVmapUrl, positionMs, live);
    } else if ("hls".equals(manifestType)) {
      playHls(url, adVmapUrl, positionMs, live);
    } else {
      // Any manifest type other than dash or hls starts nothing and reports error -1010 through
      // the listener.
      getListener().onPlayerError(this, -1010, "This manifest type is not supported.");
    }
  }

  @Override
  protected void handlePlayingChanged(boolean playing) {
    super.handlePlayingChanged(playing);

    // While casting, take the start offset once playback runs and apply a pending rewind offset.
    if (!playing || !isCasting() || startOffset >= 1000) {
      return;
    }

    // Recaptured each time casting playback starts until the offset reaches 1000 ms; an unknown
    // duration (TIME_UNSET or -1000) makes the start date simply now.
    startOffset = getCurrentPlayer().getCurrentPosition();
    startDate = getCurrentPlayer().getDuration() != C.TIME_UNSET
        && getCurrentPlayer().getDuration() != -1000L
        ? new Date(System.currentTimeMillis() - (getCurrentPlayer().getDuration() - startOffset))
        : new Date();

    // The pending rewind is applied only once a usable offset exists and is then cleared so it
    // runs once; e.g. offset 300000 with rewind 60000 seeks to 240000.
    if (getRewindOffsetMs() > 0 && startOffset >= 1000) {
      getCurrentPlayer().seekTo(startOffset - getRewindOffsetMs());
      setRewindOffsetMs(0);
    }
  }

  @Override
  protected void onPlayerError(ExoPlaybackException error) {
    // Same edge blacklisting as the other players, but read from the base class's current media
    // item.
    if (getMediaItem() != null && error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
      EdgeBlacklist.getInstance().blacklistEdge(getMediaItem().getEdgeId());
    }

    super.onPlayerError(error);
  }

  @Override
  protected void onTimelineChanged(Timeline timeline, int reason) {
    // Resets on reason 0, or on reason 1 before any window start is recorded; && binds tighter
    // than ||.
    if (reason == 0 || reason == 1 && firstWindowStart == 0) {
      firstWindowStart = 0;
      lastWindowStart = 0;
      startOffset = getCurrentPlayer().getContentPosition();
      startDate = getCurrentPlayer().getDuration() == C.TIME_UNSET
          ? new Date()
          : new Date(System.currentTimeMillis() - (getCurrentPlayer().getDuration() - startOffset));
    }

    // After the loop, lastWindowStart holds the final window's start. A first window starting at 0
    // leaves firstWindowStart at 0, so a later window may fill it.
    int windowCount = timeline.getWindowCount();
    for (int index = 0; index < windowCount; ++index) {
      Timeline.Window window = new Timeline.Window();
      timeline.getWindow(index, window);
      lastWindowStart = window.getPositionInFirstPeriodMs();
      if (firstWindowStart == 0) {
        firstWindowStart = window.getPositionInFirstPeriodMs();
      }
    }
    super.onTimelineChanged(timeline, reason);
  }

  public void playTvStream(TvStream tvStream, long startPositionMs) {
    super.load(tvStream, startPositionMs);

    VideoSize videoSize = tvStream.getMaxAllowedVideoSize();
    TvStream.Audio audio = tvStream.getDefaultAudio();
    TvStream.Subtitle subtitle = tvStream.getDefaultSubtitle();

    DefaultTrackSelector trackSelector = getTrackSelector();
    DefaultTrackSelector.ParametersBuilder trackParameters = getTrackSelector().buildUponParameters();
    trackParameters.setMaxVideoSize(videoSize.getWidth(), videoSize.getHeight());
    trackParameters.setPreferredAudioLanguage(audio != null ? audio.getLanguage() : null);
    trackParameters.setPreferredTextLanguage(subtitle != null ? subtitle.getLanguage() : null);
    trackSelector.setParameters(trackParameters);

    // A positive start wins over the stream's own offset. Live streams receive it as the start
    // position, recordings start at 0 and then seek. Types other than live and recording start
    // nothing.
    if (startPositionMs > 0) {
      if ("live".equals(tvStream.getType())) {
        startManifestPlayback(tvStream.getUrl(), tvStream.getWidevineLicenseUrl(),
            tvStream.getAdVmapUrl(), tvStream.getManifestType(), startPositionMs, true);
      } else if ("recording".equals(tvStream.getType())) {
        startManifestPlayback(tvStream.getUrl(), tvStream.getWidevineLicenseUrl(),
            tvStream.getAdVmapUrl(), tvStream.getManifestType(), 0, false);
        // Calls the base seek directly, bypassing this class's live offset conversion.
        super.seekTo(startPositionMs);
      }
    } else {
      if ("live".equals(tvStream.getType())) {
        startManifestPlayback(tvStream.getUrl(), tvStream.getWidevineLicenseUrl(),
            tvStream.getAdVmapUrl(), tvStream.getManifestType(), TimeUnit.SECONDS.toMillis(
                tvStream.getOffset()), true);
      } else if ("recording".equals(tvStream.getType())) {
        startManifestPlayback(tvStream.getUrl(), tvStream.getWidevineLicenseUrl(),
            tvStream.getAdVmapUrl(), tvStream.getManifestType(), 0, false);
        super.seekTo(TimeUnit.SECONDS.toMillis(tvStream.getOffset()));
      }
    }
  }

  @Override
  public long getCurrentPosition() {
    // Before preparation no window mapping exists, so 0 is reported.
    if (!isPrepared()) {
      return 0;
    }

    // When playing a live stream the position is derived from the wall clock.
    if (isLive() && !isPlayingAd()) {
      // Subtracting the window start makes the position relative to the time-shift window.
      return getWallClockPosition() - timeShiftCallback.getTimeShiftStart();
    } else {
      return super.getCurrentPosition();
    }
  }

  @Override
  protected CastCustomData.Builder<TvStream> newCustomDataBuilder() {
    // A non-positive timestamp falls back to the current time. Only live streams send it,
    // truncated to seconds (5999 ms becomes 5), and other types send 0.
    long timestampMs = getPlaybackTimestampMs();
    if (timestampMs <= 0) {
      timestampMs = System.currentTimeMillis();
    }
    TvStream tvStream = getMediaItem();
    boolean isLive = tvStream != null && "live".equals(tvStream.getType());
    return super.newCustomDataBuilder()
        .setTimestamp(isLive ? TimeUnit.MILLISECONDS.toSeconds(timestampMs) : 0);
  }

  @Override
  public long getPlaybackTimestampMs() {
    // Start date plus elapsed play time plus window drift; with startDate T-10000, offset 50000
    // and position 55000 the result is T-5000.
    return getStartDate().getTime() + getPositionOffset();
  }

  @Override
  public long getDuration() {
    // In live mode the bar length is the time-shift window, not the media duration.
    if (isLive() && !isPlayingAd()) {
      return timeShiftCallback.getTimeShiftDuration();
    }
    return super.getDuration();
  }

  @Override
  public long getPosition() {
    if (!isPrepared()) {
      return 0;
    }

    if (isLive() && !isPlayingAd()) {
      // A position before the window, or past a known duration, is reported back through
      // updateLivePosition so the callback can move the window; the unclamped position is still
      // returned.
      long livePosition = getPlaybackTimestampMs();
      long position = livePosition - timeShiftCallback.getTimeShiftStart();
      long duration = getDuration();
      // C.TIME_UNSET and -1000 mark an unknown duration
      if (position < 0 || (duration != C.TIME_UNSET && duration != -1000L
          && duration <= position)) {
        timeShiftCallback.updateLivePosition(livePosition);
      }
      return position;
    } else {
      return super.getPosition();
    }
  }

  @Override
  public void seekTo(long position) {
    if (this.isLive()) {
      // The target is turned into an offset from the current window position and applied to the
      // underlying position. E.g. window position 30000 with target 20000 gives -10000, so 500000
      // becomes 490000, clamped to [0, duration] when the duration is known.
      long offset = position - this.getPosition();
      long duration = super.getDuration();
      if (duration != C.TIME_UNSET && duration != -1000L) {
        super.seekTo(Math.max(0L, Math.min(super.getPosition() + offset, duration)));
      } else {
        super.seekTo(Math.max(0, super.getPosition() + offset));
      }
    } else {
      super.seekTo(position);
    }
  }
}
