/*
 * Vendor settings parsed by Gson from vendors_-prefixed keys and exposed read-only; the class can
 * be written with Java serialization. Most feature switches arrive as ints and the is- methods
 * turn them into booleans, while the recommendation flag arrives as a boolean.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vendor implements Serializable {

  @SerializedName("vendors_id")
  private int id;

  @SerializedName("vendors_name")
  private String name;

  @SerializedName("vendors_outage_image")
  private String outageImage;

  @SerializedName("vendors_recommendation_engine_enabled")
  private boolean recommendationEngineEnabled;

  /**
   * Stored as an int like the rate, share and cast switches; the matching is- method returns true
   * only for exactly 1, so 0, a missing key or any other number such as 2 reads as disabled.
   */
  @SerializedName("vendors_qr_code")
  private int qrCode;

  @SerializedName("vendors_rate_app")
  private int rateAppEnabled;

  @SerializedName("vendors_social_share")
  private int socialShareEnabled;

  @SerializedName("vendors_chromecast")
  private int castEnabled;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getOutageImage() {
    return outageImage;
  }

  public boolean isCastEnabled() {
    return castEnabled == 1;
  }

  public boolean isQrCodeEnabled() {
    return qrCode == 1;
  }

  public boolean isRateAppEnabled() {
    return rateAppEnabled == 1;
  }

  public boolean isRecommendationEngineEnabled() {
    return recommendationEngineEnabled;
  }

  public boolean isSocialShareEnabled() {
    return socialShareEnabled == 1;
  }

  @Override
  public String toString() {
    return "Vendor{" +
        "id=" + id +
        ", name='" + name + '\'' +
        ", outageImage='" + outageImage + '\'' +
        ", recommendationEngineEnabled=" + recommendationEngineEnabled +
        ", qrCode=" + qrCode +
        ", rateAppEnabled=" + rateAppEnabled +
        ", socialShareEnabled=" + socialShareEnabled +
        ", castEnabled=" + castEnabled +
        '}';
  }
}
