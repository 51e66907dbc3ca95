/*
 * Serializable holder for an id that Gson fills from edges_id.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Edge implements Serializable {

    @SerializedName("edges_id")
    private int id;
}
