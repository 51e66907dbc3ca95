/*
 * Holds one media item of generic type S and one PlaybackListener, and leaves transport control,
 * position and ad-marker queries to subclasses. load stores the item and clear drops it.
 * newCustomDataBuilder packages the installation and device identity, the middleware base URL, the
 * current position in seconds and the stored item for a cast receiver.
 */
package eu.obvano.motveu.player;

import eu.obvano.motveu.model.CastCustomData;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.DeviceIdentification;

import java.util.concurrent.TimeUnit;

public abstract class BasePlayer<S> {
    public interface PlaybackListener {
        void onPlayStarted(BasePlayer player);
        void onCastSessionChanged(BasePlayer player);
        void onTimelineUpdated(BasePlayer player);
        void onPlaybackStateChanged(BasePlayer player);
        void onPlayerError(BasePlayer player, int type, String message);
        void onPlaybackEnded(BasePlayer player);
        void onProgressUpdated(BasePlayer player);
        void onVideoSizeChanged(BasePlayer player, int width, int height);
        void onDurationChanged(BasePlayer player);
        void onBufferingChanged(BasePlayer player, boolean isBuffering);
    }

    /**
     * Only one listener is kept. ExoCastPlayer calls it without null checks, so a listener must be
     * set before playback events arrive.
     */
    private PlaybackListener listener;

    private S media;

    public PlaybackListener getListener() {
        return listener;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public abstract void skipForward();
    public abstract long[] getAdGroupTimesMs();
    public abstract int getAdGroupCount();
    public abstract long getBufferedPosition();
    /**
     * Defaults to 0 for players without a playback timestamp. ExoCastPlayer subtracts this value
     * from the current wall-clock time to derive its rewind offset.
     */
    public long getPlaybackTimestampMs() {
        return 0;
    }
    public abstract long getDuration();
    public abstract boolean[] getPlayedAdGroups();
    public abstract long getCurrentPosition();
    /** The playback position as the controls show it; subclasses may map it (time shift). */
    public abstract long getPosition();
    public abstract boolean isCasting();
    public abstract boolean isPlaying();
    public abstract boolean isPlayingAd();
    public abstract boolean isPrepared();
    public abstract void pause();
    public abstract void play();
    public abstract void replay();
    public void clear() {
        media = null;
    }
    public abstract void skipBackward();
    public abstract void seekTo(long positionMs);

    /**
     * The base class only records the item; startPosition is left to overrides.
     */
    public void load(S media, long startPosition) {
        this.media = media;
    }

    public S getMediaItem() {
        return media;
    }

    /**
     * The offset is truncated to whole seconds, so 12999 ms becomes 12. The builder is returned
     * unbuilt, so callers can still change fields before build().
     */
    protected CastCustomData.Builder<S> newCustomDataBuilder() {
        return new CastCustomData.Builder<S>()
                .setDevicesHash(DeviceIdentification.getInstallationId())
                .setDevicesIdentification(DeviceIdentification.getDeviceInfo())
                .setDevicesType(DeviceIdentification.getPlatform())
                .setMwUrl(ApiClient.getInstance().getMwBaseUrl())
                .setOffset(TimeUnit.MILLISECONDS.toSeconds(getCurrentPosition()))
                .setStream(getMediaItem());
    }
}
