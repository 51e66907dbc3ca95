/*
 * Holds a genre id and name, filled by Gson from the genres_id and genres_name keys and stored by
 * Realm. The getters read through the realmGet$ accessors, so a managed instance returns database
 * values.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.eu_obvano_motveu_model_GenreRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Genre extends RealmObject implements eu_obvano_motveu_model_GenreRealmProxyInterface {

    @SerializedName("genres_id")
    private long id;

    @SerializedName("genres_name")
    private String name;

    /**
     * Realm needs this no-argument constructor; the injection step applies only to its managed
     * subclass.
     */
    public Genre() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    public long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    @Override
    public String toString() {
        return "Genre{" +
                "id=" + realmGet$id() +
                ", name='" + realmGet$name() + '\'' +
                '}';
    }
}
