/*
 * Shows a list of items in a RecyclerView, creating and filling every row through one
 * ItemPresenter and handing the clicked item to a ResultCallback. setItems replaces the whole list
 * and redraws all rows. Each row finds its item by position when it is bound, and again when it is
 * clicked.
 */
package eu.obvano.motveu.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.obvano.motveu.presenters.ItemPresenter;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each shown by the same presenter; reports clicks with the clicked item.
 */
public class PresenterAdapter<T> extends RecyclerView.Adapter<ClickableViewHolder> {

    private final ItemPresenter<T> presenter;
    private List<T> items = new ArrayList<>();
    private ResultCallback<T> callback;

    public PresenterAdapter(ItemPresenter<T> presenter) {
        this.presenter = presenter;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so getItemCount and the click check never meet null.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
        presenter.bindViewHolder(holder, items.get(position));
        // The listener is set again on every bind because holders are recycled. The position is
        // checked against the current list, so a stale or negative position is ignored instead of
        // throwing.
        holder.setClickListener(clickedPosition -> {
            if (callback != null && clickedPosition >= 0 && clickedPosition < items.size()) {
                callback.onResult(items.get(clickedPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
