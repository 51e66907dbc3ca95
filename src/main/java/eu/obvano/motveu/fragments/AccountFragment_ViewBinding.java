package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AccountFragment_ViewBinding implements Unbinder {

    public AccountFragment_ViewBinding(final AccountFragment target, View source) {
        target.recyclerView = Utils.e(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }
}
