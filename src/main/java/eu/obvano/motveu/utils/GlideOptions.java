package eu.obvano.motveu.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.q.a_2;

public final class GlideOptions extends com.bumptech.glide.q.h_2 implements Cloneable {
    @Override
    public GlideOptions a(a_2<?> options) {
        return (GlideOptions) super.a(options);
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions e(Class<?> resourceClass) {
        return (GlideOptions) super.e(resourceClass);
    }

    @Override
    public GlideOptions h(com.bumptech.glide.load.engine.j_2 strategy) {
        return (GlideOptions) super.h(strategy);
    }

    @Override
    public GlideOptions k(com.bumptech.glide.load.o.d.m strategy) {
        return (GlideOptions) super.k(strategy);
    }

    @Override
    public GlideOptions V() {
        super.V();
        return (GlideOptions) this;
    }

    @Override
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    public GlideOptions X() {
        return (GlideOptions) super.X();
    }

    @Override
    public GlideOptions Y() {
        return (GlideOptions) super.Y();
    }

    @Override
    public GlideOptions c0(int width, int height) {
        return (GlideOptions) super.c0(width, height);
    }

    @Override
    public GlideOptions d0(com.bumptech.glide.g_2 priority) {
        return (GlideOptions) super.d0(priority);
    }

    @Override
    public <Y> GlideOptions h0(com.bumptech.glide.load.g_2<Y> option, Y value) {
        return (GlideOptions) super.h0(option, value);
    }

    @Override
    public GlideOptions i0(com.bumptech.glide.load.f_2 key) {
        return (GlideOptions) super.i0(key);
    }

    @Override
    public GlideOptions j0(float multiplier) {
        return (GlideOptions) super.j0(multiplier);
    }

    @Override
    public GlideOptions k0(boolean flag) {
        return (GlideOptions) super.k0(flag);
    }

    @Override
    public GlideOptions l0(int value) {
        return (GlideOptions) super.l0(value);
    }

    @Override
    public GlideOptions m0(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideOptions) super.m0(transformation);
    }

    @Override
    public GlideOptions q0(boolean flag) {
        return (GlideOptions) super.q0(flag);
    }
}
