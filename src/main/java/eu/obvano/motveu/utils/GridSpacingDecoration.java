/*
 * Pads only the outer edges of a grid or list. Items in the first row get top space, items in the
 * first and last columns get left and right space, and items in the final row get bottom space;
 * inner edges are left unset. Layouts other than GridLayoutManager count as a single column.
 */
package eu.obvano.motveu.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int bottom;
    private final int left;
    private final int right;
    private final int top;

    public GridSpacingDecoration(int verticalSpace) {
        // Uses the same value for all four sides.
        this(verticalSpace, verticalSpace);
    }

    public GridSpacingDecoration(int verticalSpace, int horizontalSpace) {
        // The vertical space goes to top and bottom, the horizontal space to left and right.
        this(verticalSpace, horizontalSpace, horizontalSpace, verticalSpace);
    }

    public GridSpacingDecoration(int topSpace, int leftSpace, int rightSpace, int bottomSpace) {
        this.top = topSpace;
        this.left = leftSpace;
        this.right = rightSpace;
        this.bottom = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int columnCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);

        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }

        int lastRowItemCount = itemCount % columnCount;
        // Example with 3 columns and 7 items: the last row holds 1 item, so only position 6 gets
        // bottom space. Positions 0, 3 and 6 get left space, 2 and 5 get right space, and 0 to 2
        // get top space.
        lastRowItemCount = lastRowItemCount > 0 ? lastRowItemCount : columnCount;

        // Outer spacing only: first row, first column, last column and last row.
        if (position < columnCount) {
            outRect.top = top;
        }
        if (position % columnCount == 0) {
            outRect.left = left;
        }
        if (position % columnCount == columnCount - 1) {
            outRect.right = right;
        }
        if (position >= itemCount - lastRowItemCount) {
            outRect.bottom = bottom;
        }
    }
}
