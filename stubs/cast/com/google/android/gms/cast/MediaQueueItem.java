// Stand-in for Google Play services Cast (com.google.android.gms.cast.MediaQueueItem), which is not on
// the class path: one entry of a Cast receiver's queue, holding its MediaInfo.
package com.google.android.gms.cast;

public class MediaQueueItem {

    private final MediaInfo media;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public static class Builder {

        private final MediaInfo media;

        /**
         * Accepts null; Play services throws IllegalArgumentException.
         */
        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media);
        }
    }
}
