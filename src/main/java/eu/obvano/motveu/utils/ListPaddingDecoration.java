/*
 * Adds extra space above the first item and below the last item of a RecyclerView list, with the
 * amounts fixed at construction. Each factory reads one dimension resource and leaves the other
 * side at zero.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

public class ListPaddingDecoration extends RecyclerView.ItemDecoration {
    private final int topPadding;
    private final int bottomPadding;

    public ListPaddingDecoration(int topPadding, int bottomPadding) {
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    public static ListPaddingDecoration forBottomPadding(Context context) {
        int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.list_bottom_padding);
        return new ListPaddingDecoration(0, bottomPadding);
    }

    public static ListPaddingDecoration forTopPadding(Context context) {
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.list_top_padding);
        return new ListPaddingDecoration(topPadding, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A missing adapter counts as zero items.
        int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == 0) {
            // First item
            outRect.top = topPadding;
        }
        // Checked independently of the first-item test, so a single-item list (position 0, count
        // 1) receives both paddings, and in a five-item list position 4 gets the bottom padding.
        if (itemPosition == itemCount - 1) {
            // Last item
            outRect.bottom = bottomPadding;
        }
    }
}
