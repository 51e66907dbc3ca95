/*
 * Holds one video-on-demand stream description, filled from JSON by Gson through the
 * SerializedName keys, and derives playback choices from it. Plain getters return the raw fields,
 * while the derived lookups scan the nested lists or map: the first audio or subtitle track
 * flagged as default, the Widevine license URL from the DRM map, and the largest video profile
 * that fits the resolution cap named by allowedTracks. No lookup changes state, so they can be
 * called in any order after deserialization.
 */
package eu.obvano.motveu.model;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import eu.obvano.motveu.utils.VideoSize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class VodStream {

    @SerializedName("adVmap")
    private String adVmapUrl;
    @SerializedName("allowedTracks")
    private String allowedTracks;
    @SerializedName("audio")
    private List<Audio> audios;
    @SerializedName("drms")
    private Map<String, String> drms;
    @SerializedName("edgesId")
    private int edgeId;
    @SerializedName("follow")
    private long follow;
    @SerializedName("subtitle")
    private List<Subtitle> subtitles;
    @SerializedName("url")
    private String url;
    @SerializedName("videoProfiles")
    private List<VideoProfile> videoProfiles;

    public String getAdVmapUrl() {
        return adVmapUrl;
    }

    public String getAllowedTracks() {
        return allowedTracks;
    }

    /**
     * Walks the audio list in its JSON order and returns the first track whose flag equals 1, so
     * only the earliest of several flagged tracks is ever returned; null when the list is absent
     * or has no flagged track.
     */
    @Nullable
    public VodStream.Audio getDefaultAudio() {
        if (null != audios) {
            for (Audio audio : audios) {
                if (audio.isDefault()) {
                    return audio;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as getDefaultAudio, over the subtitle list; null when the list is
     * absent or nothing is flagged.
     */
    @Nullable
    public VodStream.Subtitle getDefaultSubtitle() {
        if (null != subtitles) {
            for (Subtitle subtitle: subtitles) {
                if (subtitle.isDefault()) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    public int getEdgeId() {
        return edgeId;
    }

    public long getFollow() {
        return follow;
    }

    /**
     * Caps profiles by pixel count for the allowedTracks tier, then keeps the best remaining
     * profile. Example: with "SD_HD" the cap is 1920*1080 = 2,073,600, so a 1280x720 profile
     * (921,600) passes and a 3840x2160 one (8,294,400) is dropped. "SD_UHD1" gives 2304*960*4 =
     * 8,847,360.
     */
    @NonNull
    public VideoSize getMaxAllowedVideoSize() {
        int maxResolution;
        // String.valueOf turns a null allowedTracks into the text "null", so a missing value
        // reaches the default case instead of throwing from the string switch.
        switch (String.valueOf(allowedTracks)) {
            case "SD_ONLY":
                maxResolution = 768 * 576;
                break;
            case "SD_HD":
                maxResolution = 1920 * 1080;
                break;
            case "SD_UHD1":
                maxResolution = 2304 * 960 * 4;
                break;
            default:
                // Any unknown or missing tier leaves profiles uncapped.
                maxResolution = Integer.MAX_VALUE;
                break;
        }

        Pair<Integer, Integer> highestResolutionProfile = null;
        for (VideoProfile videoProfile : getVideoProfiles()) {
            if (videoProfile.getHeight() * videoProfile.getWidth() <= maxResolution) {
                // A candidate replaces the held one when either its height or its width is larger,
                // so a later profile that is taller but narrower still wins.
                if (null == highestResolutionProfile
                        || highestResolutionProfile.first < videoProfile.getHeight()
                        || highestResolutionProfile.second < videoProfile.getWidth()) {
                    highestResolutionProfile = new Pair<>(videoProfile.getHeight(), videoProfile.getWidth());
                }
            }
        }

        // No profiles, or none under the cap, yields an unbounded size rather than null, matching
        // the NonNull contract.
        if (null == highestResolutionProfile) {
            return new VideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        // Pair.first is height and Pair.second is width, passed in that order.
        return new VideoSize(highestResolutionProfile.first, highestResolutionProfile.second);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns an empty list instead of null, so callers such as getMaxAllowedVideoSize can iterate
     * without a null check.
     */
    @NonNull
    public List<VideoProfile> getVideoProfiles() {
        return null == videoProfiles ? Collections.emptyList() : videoProfiles;
    }

    /**
     * Null when the DRM map is absent or has no entry under the Widevine key.
     */
    @Nullable
    public String getWidevineLicenseUrl() {
        return null == this.drms ? null : this.drms.get("com.widevine.alpha");
    }

    @Override
    public String toString() {
        return "VodStream{" +
                "url='" + url + '\'' +
                ", follow=" + follow + '\'' +
                ", allowedTracks='" + allowedTracks + '\'' +
                '}';
    }

    @SuppressWarnings("unused")
    public static class Audio {

        @SerializedName("vods_audio_default")
        private int defaultAudio;
        @SerializedName("vods_audio_role")
        private String language;
        @SerializedName("vods_audio_order")
        private int order;
        @SerializedName("vods_audio_pid")
        private String pid;

        public String getLanguage() {
            return language;
        }

        public int getOrder() {
            return order;
        }

        public String getPid() {
            return pid;
        }

        /**
         * Only the value 1 counts as default; 0, other numbers, or an absent key (which leaves the
         * int at 0) do not.
         */
        public boolean isDefault() {
            return defaultAudio == 1;
        }

        @Override
        public String toString() {
            return "Audio{" +
                    "pid='" + pid + '\'' +
                    ", language='" + language + '\'' +
                    ", order=" + order +
                    ", defaultAudio=" + defaultAudio +
                    '}';
        }
    }

    @SuppressWarnings("unused")
    public static class Subtitle {

        @SerializedName("vods_subtitle_default")
        private int defaultSubtitle;
        @SerializedName("vods_subtitle_language")
        private String language;
        @SerializedName("vods_subtitle_order")
        private int order;
        @SerializedName("vods_subtitle_pid")
        private String pid;

        public String getLanguage() {
            return language;
        }

        public int getOrder() {
            return order;
        }

        public String getPid() {
            return pid;
        }

        public boolean isDefault() {
            return defaultSubtitle == 1;
        }

        @Override
        public String toString() {
            return "Subtitle{" +
                    "pid='" + pid + '\'' +
                    ", language='" + language + '\'' +
                    ", order=" + order +
                    ", defaultSubtitle=" + defaultSubtitle +
                    '}';
        }
    }
}
