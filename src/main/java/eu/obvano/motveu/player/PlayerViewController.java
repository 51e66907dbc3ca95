/*
 * Binds a PlayerView to a BasePlayer in both directions: control events from the view drive the
 * player, and player callbacks update the views. The constructor sets the starting view state and
 * then registers one listener object per source: controls, completed view, next-content query and
 * player. These inner listeners read the shared playerView, player, navigator and errorListener
 * fields each time they run. A navigator or error listener set after construction therefore still
 * takes effect. While either is null, seeking stays allowed, no next item is offered, and errors
 * are only shown in the view.
 */
package eu.obvano.motveu.player;

import android.view.View;

import br.umtelecom.play.R;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import eu.obvano.motveu.utils.DurationUtils;
import eu.obvano.motveu.views.PlayPauseButton;
import eu.obvano.motveu.views.PlayerCompletedView;
import eu.obvano.motveu.views.PlayerControlsView;
import eu.obvano.motveu.views.PlayerView;

/**
 * Class responsible for handling user events on a {@link PlayerView}
 * and updating the view state accordingly.
 */
public class PlayerViewController {

  private final PlayerView playerView;
  private final BasePlayer player;
  private ErrorListener errorListener;

  /**
   * Interface definition for a callback to be notified of playback errors.
   */
  public interface ErrorListener {
    void onError(int errorCode, String errorDescription);
  }

  /**
   * Interface definition for a callback that decides on navigation between items.
   */
  public interface PlaybackNavigator {

    /**
     * Notifies that the next item must be played.
     */
    void playNext();

    /**
     * Indicates whether next item playback shall be allowed when the currently played video ends.
     */
    boolean hasNextItem();

    /**
     * Indicates whether seek is currently allowed.
     */
    boolean isSeekAllowed();
  }

  private PlaybackNavigator navigator;

  /**
   * The cast placeholder is shown only while casting, playback controls stay hidden until a state
   * change reports the player prepared, and the completed view is hidden without animation;
   * listeners are attached only after this initial state is set.
   */
  public PlayerViewController(PlayerView playerView, BasePlayer player) {
    this.playerView = playerView;
    this.player = player;

    playerView.getCastPlaceholderView().setVisibility(player.isCasting() ? View.VISIBLE : View.GONE);
    playerView.getControlsView().setPlaybackViewsVisible(false);
    playerView.getCompletedView().hideWithAnimation(false);

    attachListeners();
  }

  /**
   * Splits the millisecond position with DurationUtils, formats it, and writes the text into the
   * controls' time label; both scrubbing and progress updates go through here.
   */
  private void updateTimeText(long position) {
    String formattedTime = DurationUtils.formatDuration(DurationUtils.splitDuration(position));
    playerView.getControlsView().getTimeTextView().setText(formattedTime);
  }

  private void attachListeners() {
    playerView.getControlsView().setListener(new ControlsListener());
    playerView.getCompletedView().setNextContentProvider(new NextContentProvider());
    playerView.getCompletedView().setListener(new CompletedListener());
    player.setListener(new PlayerListener());
  }

  /**
   * May be called at any time; a null navigator means seeking is allowed and no next item exists.
   */
  public void setNavigator(PlaybackNavigator navigator) {
    this.navigator = navigator;
  }

  public void setErrorListener(ErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  private class ControlsListener implements PlayerControlsView.Listener {
    @Override
    public void onPlayPause() {
      // Toggles on the player's current state, so a tap while playing pauses and any other state
      // starts playback.
      if (player.isPlaying()) {
        player.pause();
      } else {
        player.play();
      }
    }

    @Override
    public void onFastForward() {
      player.skipForward();
    }

    @Override
    public void onRewind() {
      player.skipBackward();
    }

    @Override
    public void onScrubStart(long position) {
      // During scrubbing only the time label follows the finger; the actual seek is deferred until
      // the scrub stops.
      updateTimeText(position);
    }

    @Override
    public void onScrubMove(long position) {
      updateTimeText(position);
    }

    @Override
    public void onScrubStop(long position, boolean scrubCancelled) {
      // A cancelled scrub performs no seek, so the player stays at its pre-scrub position.
      if (!scrubCancelled) {
        updateTimeText(position);
        player.seekTo(position);
      }
    }
  }

  private class PlayerListener implements BasePlayer.PlaybackListener {
    @Override
    public void onPlayStarted(BasePlayer player) {
      playerView.getShutterView().setVisibility(View.GONE);
    }

    @Override
    public void onCastSessionChanged(BasePlayer player) {
      // Visibility is recomputed on every session change, so the placeholder disappears when
      // casting ends.
      playerView.getCastPlaceholderView().setVisibility(player.isCasting() ? View.VISIBLE : View.GONE);

      if (player.isCasting()) {
        // The receiver's friendly name comes from the current session of the shared CastContext
        // and is inserted into the localized label string.
        String deviceName = com.google.android.gms.cast.framework.CastContext.getSharedInstance(
            playerView.getContext()).getSessionManager().getCurrentCastSession().getCastDevice().getFriendlyName();
        String strDeviceName = playerView.getResources().getString(
            R.string.label_playing_on_device_name, deviceName);

        playerView.getCastReceiverNameTextView().setText(strDeviceName);
      }
    }

    @Override
    public void onTimelineUpdated(BasePlayer player) {
      playerView.getControlsView().getTimeBar().setDuration(player.getDuration());
    }

    @Override
    public void onPlaybackStateChanged(BasePlayer player) {
      // The button shows the PAUSE action while playing and PLAY otherwise, i.e. the action a tap
      // would perform.
      PlayPauseButton.PlayPauseState playPauseState = player.isPlaying() ?
          PlayPauseButton.PlayPauseState.PAUSE : PlayPauseButton.PlayPauseState.PLAY;

      playerView.getControlsView().getPlayPauseButton().setState(playPauseState);
      playerView.getControlsView().setPlaybackViewsVisible(player.isPrepared());
      // Without a navigator seeking is allowed; with one, its answer decides.
      playerView.getControlsView().setSeekAllowed(navigator == null || navigator.isSeekAllowed());

      // Once the player is no longer prepared, the background is hidden and any completed overlay
      // is dismissed with animation.
      if (!player.isPrepared()) {
        playerView.getBackgroundView().setVisibility(View.GONE);
        playerView.getCompletedView().hideWithAnimation(true);
      }
    }

    @Override
    public void onPlayerError(BasePlayer player, int errorCode, String errorDescription) {
      // The outer player field is cleared first, then the error text is shown, and the optional
      // listener is notified last.
      PlayerViewController.this.player.clear();
      playerView.showError(errorDescription);
      if (errorListener != null) {
        errorListener.onError(errorCode, errorDescription);
      }
    }

    @Override
    public void onPlaybackEnded(BasePlayer player) {
      // Controls are hidden before the completed view appears; that view asks NextContentProvider
      // whether to offer a next item.
      playerView.getControlsView().hide();
      playerView.getCompletedView().show(true);
    }

    @Override
    public void onProgressUpdated(BasePlayer player) {
      // skip progress updates while the user is scrubbing
      if (playerView.getControlsView().isScrubbing()) {
        return;
      }

      // Seeking is blocked while an ad plays regardless of the navigator, and otherwise follows
      // the same rule as in onPlaybackStateChanged.
      playerView.getControlsView().setSeekAllowed(!player.isPlayingAd() && (navigator == null || navigator.isSeekAllowed()));

      long position = player.getPosition();
      DefaultTimeBar timeBar = playerView.getControlsView().getTimeBar();
      timeBar.setPosition(position);
      timeBar.setDuration(player.getDuration());
      // Ad group positions, their played flags and their count are passed together so the bar can
      // draw markers for the ad breaks.
      timeBar.setAdGroupTimesMs(PlayerViewController.this.player.getAdGroupTimesMs(),
          PlayerViewController.this.player.getPlayedAdGroups(),
          PlayerViewController.this.player.getAdGroupCount());

      // During an ad the played part and the scrubber use a fixed ARGB colour; otherwise both use
      // the app's accent colour.
      timeBar.setPlayedColor(PlayerViewController.this.player.isPlayingAd() ? 0xB2FFFF00
          : androidx.core.content.ContextCompat.getColor(playerView.getContext(), R.color.colorAccent));
      timeBar.setScrubberColor(!PlayerViewController.this.player.isPlayingAd() ?
          androidx.core.content.ContextCompat.getColor(playerView.getContext(), R.color.colorAccent) : 0xB2FFFF00);

      updateTimeText(position);
    }

    @Override
    public void onVideoSizeChanged(BasePlayer player, int width, int height) {
      // Float division, so 1920 by 1080 gives about 1.78; a zero height yields Infinity or NaN
      // rather than an exception.
      playerView.getAspectRatioLayout().setAspectRatio((float) width / height);
    }

    @Override
    public void onDurationChanged(BasePlayer player) {
      // effectively updates buffered position
      playerView.getControlsView().getTimeBar().setBufferedPosition(player.getCurrentPosition());
    }

    @Override
    public void onBufferingChanged(BasePlayer player, boolean isBuffering) {
      // While buffering a progress indicator is shown; when buffering ends, play/pause visibility
      // follows the same seek permission as the controls.
      if (isBuffering) {
        playerView.showProgress();
      } else {
        playerView.setPlayPauseVisibility(navigator == null || navigator.isSeekAllowed());
      }
    }
  }

  private class CompletedListener implements PlayerCompletedView.PlayerCompletedListener {
    @Override
    public void onPlayNext() {
      // Without a navigator a play-next request is ignored.
      if (navigator != null) {
        navigator.playNext();
      }
    }

    @Override
    public void onReplay() {
      player.replay();
    }
  }

  private class NextContentProvider implements PlayerCompletedView.NextContentProvider {
    @Override
    public boolean hasNext() {
      // A next item is offered only when a navigator is set and reports one.
      return navigator != null && navigator.hasNextItem();
    }
  }
}
