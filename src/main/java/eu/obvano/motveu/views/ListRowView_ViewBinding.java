/*
 * Binds ListRowView's title and RecyclerView by ID during ButterKnife.bind, and throws if either
 * view is missing or has another type.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListRowView_ViewBinding implements Unbinder {

    public ListRowView_ViewBinding(ListRowView listRowView, View source) {
        listRowView.title = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'title'", TextView.class);
        listRowView.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    /**
     * No target reference is kept, so this clears nothing and the fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
