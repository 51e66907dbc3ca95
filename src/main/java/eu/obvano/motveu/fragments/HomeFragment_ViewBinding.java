package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        target.swipeRefreshLayout = Utils.e(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);

        target.recyclerView = Utils.e(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }
}
