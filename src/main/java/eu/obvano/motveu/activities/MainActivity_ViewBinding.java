/*
 * Binds MainActivity's toolbar and bottom navigation fields to the views with those ids under the
 * given root view, using Butter Knife's required lookup, which fails when a view is missing or of
 * another type.
 */
package eu.obvano.motveu.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity_ViewBinding(MainActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", BottomNavigationView.class);
    }

    @Override
    public void unbind() {
    }
}
