package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class NavigationFragment_ViewBinding implements Unbinder {

    public NavigationFragment_ViewBinding(NavigationFragment target, View source) {
        target.appBarLayout = Utils.e(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);

        target.toolbar = Utils.e(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }
}
