/*
 * Supplies fallback navigator behaviour: playing next does nothing and seeking is always
 * permitted.
 */
package eu.obvano.motveu.player;

public final class PlaybackNavigatorDefaults {
  public static void playNext(PlayerViewController.PlaybackNavigator navigator) {}
  public static boolean isSeekAllowed(PlayerViewController.PlaybackNavigator navigator) {
    return true;
  }
}
