/*
 * Butter Knife view binding for TvChannelsFragment: the constructor finds the search view, toolbar
 * and recycler view in the given root view and stores them in the fragment's fields, and unbind
 * sets those fields back to null.
 */
package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TvChannelsFragment_ViewBinding implements Unbinder {
    private TvChannelsFragment target;

    public TvChannelsFragment_ViewBinding(final TvChannelsFragment target, View source) {
        this.target = target;

        // The quoted text describes the field in the error raised when the view is missing or has
        // the wrong type.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TvChannelsFragment target = this.target;
        // A second unbind call fails here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchView = null;
        target.toolbar = null;
        target.recyclerView = null;
    }
}
