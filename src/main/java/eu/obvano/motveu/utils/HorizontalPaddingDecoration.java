/*
 * Adds horizontal space only at the ends of a RecyclerView list: the first item gets startSpace on
 * its left and the last item gets endSpace on its right. The static factories read one side from a
 * dimension resource and set the other side to zero.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

public class HorizontalPaddingDecoration extends RecyclerView.ItemDecoration {

    private final int endSpace;
    private final int startSpace;

    public static HorizontalPaddingDecoration withEndPadding(Context context) {
        int endSpace = context.getResources().getDimensionPixelSize(R.dimen.horizontal_list_padding_end);
        return new HorizontalPaddingDecoration(0, endSpace);
    }

    public static HorizontalPaddingDecoration withStartPadding(Context context) {
        int startSpace = context.getResources().getDimensionPixelSize(R.dimen.horizontal_list_padding_start);
        return new HorizontalPaddingDecoration(startSpace, 0);
    }

    public HorizontalPaddingDecoration(int startSpace, int endSpace) {
        this.startSpace = startSpace;
        this.endSpace = endSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Without an adapter, itemCount stays 0, so the last-item check compares against -1.
        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }

        int position = parent.getChildAdapterPosition(view);

        // With a single item, position 0 is both first and last, so that item gets both spaces.
        if (position == 0) {
            outRect.left = startSpace;
        }
        if (position == itemCount - 1) {
            outRect.right = endSpace;
        }
    }
}
