/*
 * Adds a fixed gap to the right of items in a vertical grid or a horizontal list, except after the
 * last column or the last item. Other orientations get nothing.
 */
package eu.obvano.motveu.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public RightSpacingDecoration(int rightSpacing) {
        this.spacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }

        // The grid test must come before LinearLayoutManager because GridLayoutManager is a
        // subclass of it.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
            // Example with 3 columns: positions 0, 1, 3 and 4 get the gap, while 2 and 5 do not. A
            // single-column grid gets no gap at all.
            int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();

            // Every column except the last one gets the right spacing.
            if (orientation == GridLayoutManager.VERTICAL && 1 < columnCount && position % columnCount < columnCount - 1) {
                outRect.right = spacing;
            }

        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();

            // In a horizontal list every item except the last gets the gap, so 4 items pad
            // positions 0 to 2.
            if (orientation == GridLayoutManager.HORIZONTAL && position < itemCount - 1) {
                outRect.right = spacing;
            }
        }
    }
}
