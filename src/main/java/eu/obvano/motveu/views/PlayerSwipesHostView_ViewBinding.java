/*
 * Assigns four FrameLayout fields of a PlayerSwipesHostView, background, left, right and bottom,
 * from the source view by id. Each lookup throws if its id is missing or the view is not a
 * FrameLayout, naming the field; unbind does nothing.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.FrameLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlayerSwipesHostView_ViewBinding implements Unbinder {
    @Override public void unbind() {}

    public PlayerSwipesHostView_ViewBinding(PlayerSwipesHostView target, View source) {
        target.backgroundView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'backgroundView'", FrameLayout.class);
        target.leftView = Utils.findRequiredViewAsType(source, R.id.left_view, "field 'leftView'", FrameLayout.class);
        target.rightView = Utils.findRequiredViewAsType(source, R.id.right_view, "field 'rightView'", FrameLayout.class);
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", FrameLayout.class);
    }
}
