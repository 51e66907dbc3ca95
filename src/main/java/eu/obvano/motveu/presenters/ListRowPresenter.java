/*
 * Presents a ListRow as a titled, horizontally scrolling strip inside an outer list. Each holder
 * sets up its inner RecyclerView once, in the constructor, with a layout manager and spacing
 * decorations. Binding then only swaps the title and the adapter that the ListRow supplies, so a
 * recycled holder keeps that setup.
 */
package eu.obvano.motveu.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.model.ui.ListRow;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.HorizontalPaddingDecoration;
import eu.obvano.motveu.utils.RightSpacingDecoration;

public class ListRowPresenter implements ItemPresenter<ListRow> {

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false);
        return new ListRowHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, ListRow item) {
        if (viewHolder instanceof ListRowHolder) {
            ListRowHolder holder = (ListRowHolder) viewHolder;
            holder.title.setText(item.getTitle());
            // Reading the text back covers both a null and an empty title, and hides the header in
            // either case.
            holder.title.setVisibility(holder.title.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // The adapter comes from the item, so each row's inner list shows whatever that
            // ListRow owns.
            holder.recyclerView.setAdapter(item.getAdapter());
        } else {
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    static class ListRowHolder extends ClickableViewHolder {
        @BindView(R.id.text_view_title)
        TextView title;
        @BindView(R.id.recycler_view)
        RecyclerView recyclerView;

        ListRowHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Nested scrolling is turned off so the inner horizontal list does not take part in
            // the outer list's nested scrolling.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            int spacing = view.getResources().getDimensionPixelSize(R.dimen.inter_item_spacing);
            // Decorations are added once here; adding them in bindViewHolder would stack another
            // set on each rebind, because each addItemDecoration call adds a new one.
            recyclerView.addItemDecoration(new RightSpacingDecoration(spacing));
            recyclerView.addItemDecoration(HorizontalPaddingDecoration.withStartPadding(view.getContext()));
            recyclerView.addItemDecoration(HorizontalPaddingDecoration.withEndPadding(view.getContext()));
        }
    }
}
