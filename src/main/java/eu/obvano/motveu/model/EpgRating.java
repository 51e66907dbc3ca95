package eu.obvano.motveu.model;

import io.realm.f0;
import io.realm.internal.m;
import io.realm.y0;

public class EpgRating extends f0 implements y0 {

    private int age;
    private String icon;

    public EpgRating() {
        if (this instanceof m) {
            ((m) this).a();
        }
    }

    public EpgRating(int age, String icon) {
        if (this instanceof m) {
            ((m) this).a();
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
