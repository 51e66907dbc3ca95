/*
 * Plays recording streams through ExoCastPlayer. playRecording loads the item, narrows track
 * selection to the recording's size and default languages, starts non-live DASH playback from
 * zero, and then seeks to any positive requested start. The current recording is kept so that an
 * HTTP data source failure can blacklist its edge, and clear() drops it.
 */
package eu.obvano.motveu.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;

import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.utils.ActionCallback;
import eu.obvano.motveu.utils.EdgeBlacklist;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.VideoSize;

public class RecordingPlayer extends ExoCastPlayer<RecordingStream> {

  /**
   * Assigned in playRecording after load and reset to null in clear; it is read only to find the
   * edge to blacklist.
   */
  private RecordingStream recording;

  public RecordingPlayer(Context context, SimpleExoPlayer exoPlayer,
      CastPlayer castPlayer,
      DefaultTrackSelector trackSelector,
      DataSource.Factory dataSourceFactory,
      ProxyDrmCallback drmCallback,
      com.google.android.exoplayer2.ui.AdViewProvider adViewProvider,
      com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> errorMapper,
      ActionCallback actionCallback,
      boolean forceAspectRatio) {
    super(context, exoPlayer, castPlayer, trackSelector, dataSourceFactory, drmCallback,
        adViewProvider, errorMapper, actionCallback, forceAspectRatio);
  }

  @Override
  protected void onPlayerError(ExoPlaybackException error) {
    // Only HTTP data source failures with a recording loaded blacklist an edge; every error is
    // still passed on to the base class.
    if (recording != null && error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
      EdgeBlacklist.getInstance().blacklistEdge(recording.getEdgeId());
    }

    super.onPlayerError(error);
  }

  public void playRecording(RecordingStream recording, long startPositionMs) {
    super.load(recording, startPositionMs);

    this.recording = recording;

    VideoSize videoSize = recording.getMaxAllowedVideoSize();
    RecordingStream.Audio audio = recording.getDefaultAudio();
    RecordingStream.Subtitle subtitle = recording.getDefaultSubtitle();

    DefaultTrackSelector trackSelector = getTrackSelector();
    // Building on the current parameters keeps other selector settings; a missing default audio or
    // subtitle passes null as the preferred language.
    DefaultTrackSelector.ParametersBuilder trackParameters = getTrackSelector().buildUponParameters();
    trackParameters.setMaxVideoSize(videoSize.getWidth(), videoSize.getHeight());
    trackParameters.setPreferredAudioLanguage(audio != null ? audio.getLanguage() : null);
    trackParameters.setPreferredTextLanguage(subtitle != null ? subtitle.getLanguage() : null);
    trackSelector.setParameters(trackParameters);

    // Playback always starts at position 0; a positive start is applied afterwards as a separate
    // seek, and zero or negative starts play from the beginning.
    playDash(recording.getUrl(), recording.getWidevineLicenseUrl(), recording.getAdVmapUrl(), 0,
        false);
    if (startPositionMs > 0) {
      seekTo(startPositionMs);
    }
  }

  @Override
  public void clear() {
    // The base class is cleared first, and then the reference is dropped so later errors no longer
    // blacklist this recording's edge.
    super.clear();

    recording = null;
  }
}
