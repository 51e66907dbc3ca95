// Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer2:extension-cast), which the
// registry does not serve. A plain stand-in: no Cast session is ever available, so this player stays
// idle and empty, never reports a session and plays nothing; the app keeps its local ExoPlayer.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CastPlayer extends BasePlayer {

    private final CastContext castContext;
    private final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean playWhenReady;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /** Whether a Cast session is connected: never, in this stand-in. */
    public boolean isCastSessionAvailable() {
        return castContext != null && castContext.getSessionManager().getCurrentCastSession() != null;
    }

    /** Loads an item on the receiver; without a session nothing is loaded. */
    public void loadItem(MediaQueueItem item, long positionMs) {
    }

    @Override
    public Looper getApplicationLooper() {
        return Looper.getMainLooper();
    }

    @Override
    public void addListener(EventListener a0) {
        listeners.add(a0);
    }

    @Override
    public void addListener(Listener a0) {
        listeners.add(a0);
    }

    @Override
    public void removeListener(EventListener a0) {
        listeners.remove(a0);
    }

    @Override
    public void removeListener(Listener a0) {
        listeners.remove(a0);
    }

    @Override
    public void setMediaItems(List<MediaItem> a0, boolean a1) {
    }

    @Override
    public void setMediaItems(List<MediaItem> a0, int a1, long a2) {
    }

    @Override
    public void addMediaItems(int a0, List<MediaItem> a1) {
    }

    @Override
    public void moveMediaItems(int a0, int a1, int a2) {
    }

    @Override
    public void removeMediaItems(int a0, int a1) {
    }

    @Override
    public Commands getAvailableCommands() {
        return Commands.EMPTY;
    }

    @Override
    public void prepare() {
    }

    @Override
    public int getPlaybackState() {
        return STATE_IDLE;
    }

    @Override
    public int getPlaybackSuppressionReason() {
        return PLAYBACK_SUPPRESSION_REASON_NONE;
    }

    @Override
    public ExoPlaybackException getPlayerError() {
        return null;
    }

    @Override
    public void setPlayWhenReady(boolean a0) {
        this.playWhenReady = a0;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int a0) {
    }

    @Override
    public int getRepeatMode() {
        return REPEAT_MODE_OFF;
    }

    @Override
    public void setShuffleModeEnabled(boolean a0) {
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void seekTo(int a0, long a1) {
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters a0) {
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public void stop(boolean a0) {
    }

    @Override
    public void release() {
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    @Override
    public List<Metadata> getCurrentStaticMetadata() {
        return Collections.emptyList();
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        return MediaMetadata.EMPTY;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return Timeline.EMPTY;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getTotalBufferedDuration() {
        return 0;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return C.INDEX_UNSET;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return C.INDEX_UNSET;
    }

    @Override
    public long getContentPosition() {
        return 0;
    }

    @Override
    public long getContentBufferedPosition() {
        return 0;
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return AudioAttributes.DEFAULT;
    }

    @Override
    public void setVolume(float a0) {
    }

    @Override
    public float getVolume() {
        return 1f;
    }

    @Override
    public void clearVideoSurface() {
    }

    @Override
    public void clearVideoSurface(Surface a0) {
    }

    @Override
    public void setVideoSurface(Surface a0) {
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder a0) {
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder a0) {
    }

    @Override
    public void setVideoSurfaceView(SurfaceView a0) {
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView a0) {
    }

    @Override
    public void setVideoTextureView(TextureView a0) {
    }

    @Override
    public void clearVideoTextureView(TextureView a0) {
    }

    @Override
    public VideoSize getVideoSize() {
        return VideoSize.UNKNOWN;
    }

    @Override
    public List<Cue> getCurrentCues() {
        return Collections.emptyList();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return DeviceInfo.UNKNOWN;
    }

    @Override
    public int getDeviceVolume() {
        return 0;
    }

    @Override
    public boolean isDeviceMuted() {
        return false;
    }

    @Override
    public void setDeviceVolume(int a0) {
    }

    @Override
    public void increaseDeviceVolume() {
    }

    @Override
    public void decreaseDeviceVolume() {
    }

    @Override
    public void setDeviceMuted(boolean a0) {
    }
}
