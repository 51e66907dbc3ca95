/*
 * Adds a fixed gap below each item of a vertical list or grid, except items in the final row.
 * Horizontal layouts get no gap.
 */
package eu.obvano.motveu.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public BottomSpacingDecoration(int bottomSpacing) {
        this.spacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Without an adapter the count stays 0, and no position, not even -1, falls below the
        // threshold, so nothing gets spacing.
        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }

        // GridLayoutManager has to be tested first because it extends LinearLayoutManager. If the
        // two tests were swapped, grids would take the list branch.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
            int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // Example with 3 columns: 7 items leave 1 in the last row, so positions below 6 get
            // the gap. With 6 items the remainder is 0, the full last row counts, and only
            // positions below 3 get it.
            int lastRowItemCount = itemCount % columnCount;

            // Every row except the last one gets the bottom spacing.
            if (orientation == GridLayoutManager.VERTICAL && position < itemCount - (lastRowItemCount > 0 ? lastRowItemCount : columnCount)) {
                outRect.bottom = spacing;
            }

        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();

            if (orientation == GridLayoutManager.VERTICAL && position < itemCount - 1) {
                outRect.bottom = spacing;
            }
        }
    }
}
