/*
 * Holds an id and a type that Gson fills from the JSON fields of the same names, with getters
 * only.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

public class MyListItem {

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private String type;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
