package eu.obvano.motveu.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a1.c_2;
import com.google.android.exoplayer2.ext.cast.i_2;
import com.google.android.exoplayer2.r0;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.j_2;

import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.utils.ActionCallback;
import eu.obvano.motveu.utils.EdgeBlacklist;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.utils.VideoSize;

public class RecordingPlayer extends ExoCastPlayer<RecordingStream> {

  private RecordingStream recording;

  public RecordingPlayer(Context context, r0 renderersFactory,
      i_2 castContext,
      c_2 trackSelector,
      j_2.a_2 dataSourceFactory,
      ProxyDrmCallback httpDrmCallback,
      com.google.android.exoplayer2.source.ads.f_2.a_2 adsMediaSourceFactory,
      com.google.android.exoplayer2.util.j_2<ExoPlaybackException> errorMapper,
      ActionCallback actionCallback,
      boolean isOTT) {
    super(context, renderersFactory, castContext, trackSelector, dataSourceFactory, httpDrmCallback,
        adsMediaSourceFactory, errorMapper, actionCallback, isOTT);
  }

  @Override
  protected void onPlayerError(ExoPlaybackException error) {
    if (recording != null && error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
      EdgeBlacklist.getInstance().blacklistEdge(recording.getEdgeId());
    }

    super.onPlayerError(error);
  }

  public void playRecording(RecordingStream recording, long startPositionMs) {
    super.setStream(recording, startPositionMs);

    this.recording = recording;

    VideoSize videoSize = recording.getMaxAllowedVideoSize();
    RecordingStream.Audio audio = recording.getDefaultAudio();
    RecordingStream.Subtitle subtitle = recording.getDefaultSubtitle();

    c_2 trackSelector = getTrackSelector();
    c_2.e_2 trackParameters = getTrackSelector().m();
    trackParameters.k(videoSize.getWidth(), videoSize.getHeight());
    trackParameters.l(audio != null ? audio.getLanguage() : null);
    trackParameters.m(subtitle != null ? subtitle.getLanguage() : null);
    trackSelector.M(trackParameters);

    playDash(recording.getUrl(), recording.getWidevineLicenseUrl(), recording.getAdVmapUrl(), 0,
        false);
    if (startPositionMs > 0) {
      seekTo(startPositionMs);
    }
  }

  @Override
  public void reset() {
    super.reset();

    recording = null;
  }
}
