/*
 * Connects AccountFragment's recyclerView field to the recycler_view view and clears it on unbind;
 * a second unbind throws IllegalStateException.
 */
package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AccountFragment_ViewBinding implements Unbinder {

    private AccountFragment target;

    public AccountFragment_ViewBinding(final AccountFragment target, View source) {
        this.target = target;
        // Fails if the layout has no view with this id or if the view is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AccountFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
    }
}
