/*
 * Lets a list row report each click to a callback, passing the adapter position at the moment of
 * the click; the callback can be set or replaced after construction.
 */
package eu.obvano.motveu.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Enables click listening by position.
 */
public abstract class ClickableViewHolder extends RecyclerView.ViewHolder {

    private PositionCallback clickListener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            // The field is read on every click, so a listener set later still applies, and while
            // it is null clicks are ignored.
            if (clickListener != null) {
                clickListener.onPositionClick(getAdapterPosition());
            }
        });
    }

    public void setClickListener(PositionCallback clickListener) {
        this.clickListener = clickListener;
    }
}
