/*
 * Empty AppGlideModule that registers the app with Glide's annotation processor.
 */
package eu.obvano.motveu.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class CustomAppGlideModule extends AppGlideModule {}
