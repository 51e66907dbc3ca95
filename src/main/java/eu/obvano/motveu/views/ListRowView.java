/*
 * Row view that inflates a layout with a title and a RecyclerView into itself, then hands both out
 * through getters so callers can set the heading and attach an adapter. Neither orientation nor
 * padding is set here, so they come from the attributes or the LinearLayout defaults.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ListRowView extends LinearLayout {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.text_view_title) TextView title;

    public ListRowView(Context context) {
        this(context, null);
    }

    public ListRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_list_row, this);
        ButterKnife.bind(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTitle() {
        return title;
    }
}
