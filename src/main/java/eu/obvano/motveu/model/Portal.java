/*
 * Gson-mapped portal configuration: which sections are switched on, registration settings, open
 * and close URLs for custom registration, lost-password and purchase flows, social sites and
 * per-section URLs. Integer flags from the JSON stay stored as ints, and accessor methods turn
 * them into booleans that are true only for the value 1. Portal and its nested Sections both
 * implement Serializable, so the whole object can be serialized as one graph.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Portal implements Serializable {
    /**
     * Nested object; it stays null if the key is absent, and getSections() then returns null.
     */
    @SerializedName("motv_portals_sections")
    private Sections sections;
    /**
     * Kept as the raw int; callers read it through isRegistrationEnabled().
     */
    @SerializedName("motv_portals_registration_enabled")
    private int registrationEnabled;
    @SerializedName("motv_portals_registration_method")
    private String registrationMethod;
    @SerializedName("motv_portals_custom_registration_open")
    private String customRegistrationOpenUrl;
    @SerializedName("motv_portals_custom_registration_close")
    private String customRegistrationCloseUrl;
    @SerializedName("motv_portals_custom_lost_password_open")
    private String customLostPasswordOpenUrl;
    @SerializedName("motv_portals_custom_lost_password_close")
    private String customLostPasswordCloseUrl;
    @SerializedName("motv_portals_custom_purchase_open")
    private String customPurchaseOpenUrl;
    @SerializedName("motv_portals_custom_purchase_close")
    private String customPurchaseCloseUrl;
    /**
     * Built by Gson from a JSON array of strings; null when the key is missing.
     */
    @SerializedName("motv_portals_social_sites")
    private List<String> socialSites;
    @SerializedName("motv_portals_section_homepage_url")
    private String homepageSectionUrl;
    @SerializedName("motv_portals_section_live_url")
    private String liveSectionUrl;
    @SerializedName("motv_portals_section_recordings_url")
    private String recordingsSectionUrl;
    @SerializedName("motv_portals_section_vod_url")
    private String vodSectionUrl;
    @SerializedName("motv_portals_section_radio_url")
    private String radioSectionUrl;

    public String getLiveSectionUrl() {
        return liveSectionUrl;
    }

    public String getCustomLostPasswordCloseUrl() {
        return customLostPasswordCloseUrl;
    }

    public String getCustomLostPasswordOpenUrl() {
        return customLostPasswordOpenUrl;
    }

    public String getCustomPurchaseCloseUrl() {
        return customPurchaseCloseUrl;
    }

    public String getCustomPurchaseOpenUrl() {
        return customPurchaseOpenUrl;
    }

    public String getCustomRegistrationCloseUrl() {
        return customRegistrationCloseUrl;
    }

    public String getCustomRegistrationOpenUrl() {
        return customRegistrationOpenUrl;
    }

    public String getHomepageSectionUrl() {
        return homepageSectionUrl;
    }

    public String getRadioSectionUrl() {
        return radioSectionUrl;
    }

    public String getRecordingsSectionUrl() {
        return recordingsSectionUrl;
    }

    public String getRegistrationMethod() {
        return registrationMethod;
    }

    public Sections getSections() {
        return sections;
    }

    public List<String> getSocialSites() {
        return socialSites;
    }

    public String getVodSectionUrl() {
        return vodSectionUrl;
    }

    /**
     * Only exactly 1 counts as enabled: 0, 2 or a missing key (which defaults to 0) all give
     * false.
     */
    public boolean isRegistrationEnabled() {
        return registrationEnabled == 1;
    }

    @NonNull
    @Override
    public String toString() {
        // The social sites and the five section URLs are not included in this text.
        return "Portal{" +
                "sections=" + sections +
                ", registrationEnabled=" + registrationEnabled +
                ", registrationMethod='" + registrationMethod + '\'' +
                ", customRegistrationOpenUrl='" + customRegistrationOpenUrl + '\'' +
                ", customRegistrationCloseUrl='" + customRegistrationCloseUrl + '\'' +
                ", customLostPasswordOpenUrl='" + customLostPasswordOpenUrl + '\'' +
                ", customLostPasswordCloseUrl='" + customLostPasswordCloseUrl + '\'' +
                ", customPurchaseOpenUrl='" + customPurchaseOpenUrl + '\'' +
                ", customPurchaseCloseUrl='" + customPurchaseCloseUrl + '\'' +
                '}';
    }

    /**
     * Per-section on/off switches, each held as an int and read through a has method using the
     * same rule that only 1 is true. It must be Serializable because Portal holds it and is
     * serialized with it.
     */
    public static class Sections implements Serializable {
        @SerializedName("homepage")
        private int homepage;
        @SerializedName("live")
        private int live;
        @SerializedName("recordings")
        private int recordings;
        @SerializedName("vod")
        private int vod;
        @SerializedName("radio")
        private int radio;
        @SerializedName("apps")
        private int apps;

        /**
         * A missing "apps" key leaves 0, so this returns false.
         */
        public boolean hasApps() {
            return apps == 1;
        }

        public boolean hasHomepage() {
            return homepage == 1;
        }

        public boolean hasLive() {
            return live == 1;
        }

        public boolean hasRadio() {
            return radio == 1;
        }

        public boolean hasRecordings() {
            return recordings == 1;
        }

        public boolean hasVod() {
            return vod == 1;
        }

        @NonNull
        @Override
        public String toString() {
            return "Sections{" +
                    "homepage=" + homepage +
                    ", live=" + live +
                    ", recordings=" + recordings +
                    ", vod=" + vod +
                    ", radio=" + radio +
                    ", apps=" + apps +
                    '}';
        }
    }
}
