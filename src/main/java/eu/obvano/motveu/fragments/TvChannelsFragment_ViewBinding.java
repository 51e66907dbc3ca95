package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TvChannelsFragment_ViewBinding implements Unbinder {
    public TvChannelsFragment_ViewBinding(final TvChannelsFragment target, View source) {
        target.searchView = Utils.e(source, R.id.search_view, "field 'searchView'", SearchView.class);
        target.toolbar = Utils.e(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.e(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }
}
