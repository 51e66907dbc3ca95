/*
 * Models a live or recorded TV stream as read from JSON through Gson's @SerializedName keys, with
 * nested Audio and Subtitle track lists. Besides the plain field getters, it offers derived
 * lookups: the first default audio or subtitle track, the Widevine license URL from the drms map,
 * and a cap on video size. The cap comes from turning the allowedTracks tier into a pixel limit
 * and picking the biggest video profile within it. manifestType starts as "dash" through its field
 * initializer.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import eu.obvano.motveu.utils.VideoSize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TvStream {

  /**
   * Named values for the type field.
   */
  public static final String TYPE_LIVE = "live";
  public static final String TYPE_RECORDING = "recording";

  /**
   * Named values for manifestType; the dash value is also that field's initial value.
   */
  public static final String MANIFEST_TYPE_DASH = "dash";
  public static final String MANIFEST_TYPE_HLS = "hls";

  @SerializedName(value = "type")
  private String type;

  @SerializedName(value = "url")
  private String url;

  @SerializedName(value = "edgesId")
  private int edgeId;

  @SerializedName(value = "offset")
  private int offset;

  @SerializedName(value = "allowSeek")
  private boolean seekAllowed;

  @SerializedName(value = "adVmap")
  private String adVmapUrl;

  @SerializedName(value = "drms")
  private Map<String, String> drms;

  @SerializedName(value = "allowedTracks")
  private String allowedTracks;

  @SerializedName(value = "subtitle")
  private List<Subtitle> subtitles;

  @SerializedName(value = "audio")
  private List<Audio> audios;

  @SerializedName(value = "videoProfiles")
  private List<VideoProfile> videoProfiles;

  @SerializedName(value = "follow")
  private int follow;

  /**
   * Stays "dash" unless deserialization writes another value into it.
   */
  @SerializedName(value = "manifestType")
  private String manifestType = MANIFEST_TYPE_DASH;

  @SerializedName(value = "isPinProtected")
  private boolean isPinProtected;

  @SerializedName(value = "remoteChannelsUnicastId")
  private Long remoteChannelUnicastId;

  public String getAdVmapUrl() {
    return adVmapUrl;
  }

  public String getAllowedTracks() {
    return allowedTracks;
  }

  /**
   * Returns the first audio entry, in list order, whose flag equals 1; null if the list is missing
   * or none is flagged.
   */
  public Audio getDefaultAudio() {
    if (audios != null) {
      for (Audio t : audios) {
        if (t.isDefault()) {
          return t;
        }
      }
    }

    return null;
  }

  /**
   * Same search over the subtitle list, with the same null result when nothing matches.
   */
  public Subtitle getDefaultSubtitle() {
    if (subtitles != null) {
      for (Subtitle t : subtitles) {
        if (t.isDefault()) {
          return t;
        }
      }
    }

    return null;
  }

  public int getEdgeId() {
    return edgeId;
  }

  public int getFollow() {
    return follow;
  }

  public String getManifestType() {
    return manifestType;
  }

  /**
   * Tier to pixel cap, then the largest fitting profile. Example with SD_UHD1 (cap 8847360):
   * 3840x2160 is 8294400 pixels and fits, while 4096x2304 is 9437184 and is skipped.
   */
  public VideoSize getMaxAllowedVideoSize() {
    int totalPixels;

    // A null tier becomes the string "null" here and falls into default, just like any
    // unrecognized value.
    switch (String.valueOf(allowedTracks)) {
      case "SD_ONLY":
        totalPixels = 442368;   // 768 x 576
        break;

      case "SD_HD":
        totalPixels = 2073600;  // 1920 x 1080
        break;

      case "SD_UHD1":
        totalPixels = 8847360;  // 4096 x 2160
        break;

      default:
        // With no cap, every profile is eligible.
        totalPixels = Integer.MAX_VALUE;
    }

    VideoSize maxAllowedSize = null;

    for (VideoProfile currentProfile : getVideoProfiles()) {
      if ((currentProfile.getHeight() * currentProfile.getWidth()) <= totalPixels) {
        // The pick moves to a profile that beats it in height or in width; area alone is not
        // compared.
        if ((maxAllowedSize == null) ||
          (maxAllowedSize.getHeight() < currentProfile.getHeight()) ||
          (maxAllowedSize.getWidth() < currentProfile.getWidth())) {
          maxAllowedSize = new VideoSize(currentProfile.getHeight(), currentProfile.getWidth());
        }
      }
    }

    // An empty or missing profile list, or one with nothing under the cap, lands here.
    if (maxAllowedSize == null) {
      maxAllowedSize = new VideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    return maxAllowedSize;
  }

  public int getOffset() {
    return offset;
  }

  public Long getRemoteChannelUnicastId() {
    return remoteChannelUnicastId;
  }

  public String getType() {
    return type;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Substitutes an empty list for a missing field, which keeps the profile loop above from
   * failing.
   */
  public List<VideoProfile> getVideoProfiles() {
    return videoProfiles != null ? videoProfiles : Collections.emptyList();
  }

  /**
   * Returns null if drms is absent or lacks the Widevine key.
   */
  public String getWidevineLicenseUrl() {
    return drms != null ? drms.get("com.widevine.alpha") : null;
  }

  public boolean isPinProtected() {
    return isPinProtected;
  }

  public boolean isSeekAllowed() {
    return seekAllowed;
  }

  /**
   * Track lists, drms, ad URL and remote id are left out of the text.
   */
  @Override
  public String toString() {
    return "TvStream{" +
        "type='" + type + '\'' +
        ", url='" + url + '\'' +
        ", edgeId=" + edgeId +
        ", offset=" + offset +
        ", manifestType='" + manifestType + '\'' +
        ", allowedTracks='" + allowedTracks + '\'' +
        ", follow=" + follow +
        ", seekAllowed=" + seekAllowed +
        ", isPinProtected=" + isPinProtected +
        '}';
  }

  public static class Audio {

    @SerializedName(value = "channels_audio_pid")
    private String pid;

    @SerializedName(value = "channels_audio_role")
    private String language;

    @SerializedName(value = "channels_audio_order")
    private int order;

    @SerializedName(value = "channels_audio_default")
    private int defaultAudio;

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
     * True only for the value 1; an absent key leaves the int at 0, which is false.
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

  public static class Subtitle {

    @SerializedName(value = "channels_subtitle_pid")
    private String pid;

    @SerializedName(value = "channels_subtitle_language")
    private String language;

    @SerializedName(value = "channels_subtitle_order")
    private int order;

    @SerializedName(value = "channels_subtitle_default")
    private int defaultSubtitle;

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
     * The same rule as Audio: only a flag of 1 marks the default.
     */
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
