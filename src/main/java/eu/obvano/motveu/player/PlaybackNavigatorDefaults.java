package eu.obvano.motveu.player;

public final class PlaybackNavigatorDefaults {
  public static void resetPlayback(PlayerViewController.PlaybackNavigator navigator) {}
  public static boolean isPlaybackDefault(PlayerViewController.PlaybackNavigator navigator) {
    return true;
  }
}
