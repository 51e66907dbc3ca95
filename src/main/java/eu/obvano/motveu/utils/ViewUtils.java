/*
 * Small static helpers that forward to Android view setters.
 */
package eu.obvano.motveu.utils;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Hold static util functions
 *
 */
public class ViewUtils {
    /**
     * Hidden views use GONE, so they also give up their space in the layout.
     */
    public static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing null clears the error shown.
     */
    public static void setInputError(TextInputLayout inputLayout, String error) {
        inputLayout.setError(error);
    }

    public static void setImageResourceId(ImageView view, int resId) {
        view.setImageResource(resId);
    }
}
