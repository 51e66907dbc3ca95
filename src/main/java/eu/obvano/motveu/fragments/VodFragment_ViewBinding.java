package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VodFragment_ViewBinding implements Unbinder {
    public VodFragment_ViewBinding(VodFragment vodFragment, View view) {
        vodFragment.swipeRefreshLayout = Utils.e(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        vodFragment.recyclerView = Utils.e(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }
}
