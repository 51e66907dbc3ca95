// Stand-in for ExoPlayer's cast extension (not served by the registry): the listener CastPlayer tells
// when a Cast session starts or ends. In this stand-in no session ever starts.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
