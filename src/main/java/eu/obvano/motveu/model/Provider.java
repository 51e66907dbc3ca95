/*
 * Gson-mapped provider settings: base URLs for the API and the middleware, portal and vendor ids,
 * and a user name and secret for the API. Fields are set only during deserialization and are
 * exposed read-only.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Provider {
    @SerializedName("api")
    private String csmsUrl;
    @SerializedName("mw")
    private String mwUrl;
    /**
     * Both ids are ints that default to 0 when their key is absent.
     */
    @SerializedName("portal")
    private int portalId;
    @SerializedName("vendor")
    private int vendorId;
    @SerializedName("smsUser")
    private String csmsUser;
    @SerializedName("smsSecret")
    private String csmsSecret;

    public String getCsmsSecret() {
        return csmsSecret;
    }

    public String getCsmsUrl() {
        return csmsUrl;
    }

    public String getCsmsUser() {
        return csmsUser;
    }

    public String getMwUrl() {
        return mwUrl;
    }

    public int getPortalId() {
        return portalId;
    }

    public int getVendorId() {
        return vendorId;
    }

    @NonNull
    @Override
    public String toString() {
        return "Provider{" +
                "csmsUrl='" + csmsUrl + '\'' +
                ", mwUrl='" + mwUrl + '\'' +
                ", portalId=" + portalId +
                ", vendorId=" + vendorId +
                ", csmsUser='" + csmsUser + '\'' +
                ", csmsSecret='" + csmsSecret + '\'' +
                '}';
    }
}
