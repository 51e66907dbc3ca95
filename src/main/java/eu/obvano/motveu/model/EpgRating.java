/*
 * Pairs an integer age with an icon string as a Realm record. Age is the @PrimaryKey, so Realm
 * keeps at most one icon per age.
 */
package eu.obvano.motveu.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.eu_obvano_motveu_model_EpgRatingRealmProxyInterface;

public class EpgRating extends RealmObject implements eu_obvano_motveu_model_EpgRatingRealmProxyInterface {

    @PrimaryKey
    private int age;
    private String icon;

    /**
     * The no-argument form Realm needs to build instances itself.
     */
    public EpgRating() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets both fields through realmSet$ after the context injection, so the values pass through
     * the same accessor layer the getters read from.
     */
    public EpgRating(int age, String icon) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$age(age);
        realmSet$icon(icon);
    }

    public int getAge() {
        return realmGet$age();
    }

    public String getIcon() {
        return realmGet$icon();
    }

    @Override
    public String toString() {
        return "EpgRating{" +
                "age=" + realmGet$age() +
                ", icon='" + realmGet$icon() + '\'' +
                '}';
    }

    @Override
    public int realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public void realmSet$age(int age) {
        this.age = age;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }
}
