/*
 * Connects a NavigationFragment to its layout. The constructor looks up the app bar and the
 * toolbar in the given root view and stores them in the fragment's fields, and unbind clears them.
 * A second unbind throws because the target reference is already null.
 */
package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class NavigationFragment_ViewBinding implements Unbinder {

    private NavigationFragment target;

    public NavigationFragment_ViewBinding(NavigationFragment target, View source) {
        this.target = target;
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        NavigationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.appBarLayout = null;
        target.toolbar = null;
    }
}
