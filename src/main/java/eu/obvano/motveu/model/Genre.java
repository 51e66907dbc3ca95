package eu.obvano.motveu.model;

import com.google.gson.u.c_2;

import io.realm.a1;
import io.realm.f0;
import io.realm.internal.m;

public class Genre extends f0 implements a1 {

    @c_2("genres_id")
    private long id;

    @c_2("genres_name")
    private String name;

    public Genre() {
        if (this instanceof m) {
            ((m) this).a();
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
