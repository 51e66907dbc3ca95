/*
 * Loads drawable resources as separate copies tinted with a color resource. loadTintedDrawable
 * accepts bitmap or vector resources, while loadScaledIcon needs a bitmap and resizes it to the
 * button_icon_edge dimension. Both use SRC_IN, so only opaque pixels take the color.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import br.umtelecom.play.R;

public class DrawableUtils {
    public static Drawable loadTintedDrawable(Context context, int drawableResource, int color) {
        Resources res = context.getResources();

        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // mutate gives this drawable its own state, so the color filter does not tint
                // other users of the same resource.
                drawable = res.getDrawable(drawableResource).mutate();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // When getDrawable throws NotFoundException, the resource is loaded again as a
                // VectorDrawableCompat, and this copy is not mutated.
                drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(res, drawableResource, null);
            }
        } else {
            drawable = res.getDrawable(drawableResource, null).mutate();
        }

        drawable.setColorFilter(ContextCompat.getColor(context, color),
                PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable loadScaledIcon(Context context, int density, int drawableResource, int tint) {
        Resources res = context.getResources();
        BitmapDrawable drawable;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            drawable = (BitmapDrawable) res.getDrawable(drawableResource).mutate();
        } else {
            drawable = (BitmapDrawable) res.getDrawable(drawableResource, null).mutate();
        }

        int newSize = res.getDimensionPixelSize(R.dimen.button_icon_edge);
        Bitmap bitmap = drawable.getBitmap();
        // The given density is set on the source bitmap, which is then scaled with filtering to a
        // newSize by newSize square.
        bitmap.setDensity(density);
        drawable = new BitmapDrawable(res,
                Bitmap.createScaledBitmap(bitmap, newSize, newSize, true));

        drawable.setColorFilter(ContextCompat.getColor(context, tint),
                PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
