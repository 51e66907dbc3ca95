/*
 * Holds the single rawLicense string from a JSON reply, mapped by Gson, and prints it in toString.
 */
package eu.obvano.motveu.responses;

import com.google.gson.annotations.SerializedName;

public class ProxyResponse {
    @SerializedName("rawLicense") private String rawLicense;

    public String getRawLicense() {
        return rawLicense;
    }

    @Override
    public String toString() {
        return "ProxyResponse{" +
                "rawLicense='" + rawLicense + '\'' +
                '}';
    }
}
