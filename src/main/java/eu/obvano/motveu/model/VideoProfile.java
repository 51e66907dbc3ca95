/*
 * Gson target for one video quality template: bitrate, frame size and a label, all read-only.
 * Missing numeric keys read as 0 and a missing label as null, which toString prints as null inside
 * quotes.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

public class VideoProfile {

  @SerializedName(value = "templates_profile_bitrate")
  private int bitrate;

  @SerializedName(value = "templates_profile_width")
  private int width;

  @SerializedName(value = "templates_profile_height")
  private int height;

  @SerializedName(value = "templates_profile_label")
  private String label;

  public int getBitrate() {
    return bitrate;
  }

  public int getHeight() {
    return height;
  }

  public String getLabel() {
    return label;
  }

  public int getWidth() {
    return width;
  }

  @Override
  public String toString() {
    return "VideoProfile{" +
        "bitrate=" + bitrate +
        ", width=" + width +
        ", height=" + height +
        ", label='" + label + '\'' +
        '}';
  }
}
