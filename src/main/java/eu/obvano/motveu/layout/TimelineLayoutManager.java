/*
 * Lays out a scrolling grid in a RecyclerView with a channel column pinned on the left, a row of
 * 48 half-hour time columns pinned at the top, one row of event items per channel, a pinned corner
 * item, and a header item centred on the current time. Adapter positions must follow a fixed
 * order: header at 0, corner at 1, time columns at 2 to 49, then each channel item followed by its
 * events. The constructor turns the event counts into rowStarts so positionOf can map a row and
 * event index to a position. onLayoutChildren measures item sizes on the first pass and sets the
 * scroll limits. The scroll methods update scrollX or scrollY, shift every child, then call
 * layoutItems, which reuses visible views, binds new ones and recycles the rest.
 */
package eu.obvano.motveu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEventShell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Row order follows this list, so row i shows channels.get(i).
     */
    private List<Channel> channels;
    /**
     * Keyed by channel id; a channel with no entry gets a row with no events, and each list's
     * order gives event indices 1..n in that row.
     */
    private LongSparseArray<List<EpgEventShell>> eventsByChannelId;

    /**
     * Time origin of the grid: this instant sits at x = channelColumnWidth in grid coordinates.
     */
    private Date startDate;

    // adapter position of the channel item that starts each row
    private List<Integer> rowStarts;
    // number of half-hour time columns
    private int timeColumnCount;
    // offset to take into account the channels header
    private int headerOffset;

    /**
     * Measured from the first channel item and the header item on the first layout pass; zero
     * until then.
     */
    private int channelColumnWidth;
    private int channelHeaderWidth;
    private int channelHeaderHeight;

    private int timeRowHeight;
    private int timeItemWidth;

    /**
     * rowHeight comes from the first channel item; both spacings come from dimension resources.
     */
    private int rowHeight;
    private int rowSpacing;
    private int itemSpacing;

    /**
     * Converts time elapsed since startDate to a grid x, e.g. 5400 s at 0.111 px/s is 600, plus a
     * 150 px channel column gives 750. Before the first onLayoutChildren pixelsPerSecond is zero,
     * and the header only moves to the new value on the next layoutItems pass.
     */
    public void updateNowPosition() {
        double currentMillis = new Date().getTime() - startDate.getTime();
        nowPosition = channelColumnWidth + (int) Math.round(pixelsPerSecond * (currentMillis / 1000));
    }

    /**
     * Derived from timeItemWidth, since one time column spans 1800 seconds.
     */
    private double pixelsPerSecond;

    /**
     * Grid x of the current time, channel column included.
     */
    private int nowPosition;

    public int getHorizontalOffset() {
        return scrollX;
    }

    public int getVerticalOffset() {
        return scrollY;
    }

    /**
     * Scroll offsets in grid pixels; a child's screen position is its grid coordinate minus these.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Recomputed on every onLayoutChildren from the measured sizes and the view size.
     */
    private int maxScrollX;
    private int maxScrollY;

    public int getMaxScrollX() {
        return maxScrollX;
    }

    public int getNowPosition() {
        return nowPosition;
    }

    public TimelineLayoutManager(
            List<Channel> channels,
            LongSparseArray<List<EpgEventShell>> eventsByChannelId,
            Date startDate) {

        this.channels = channels;
        this.eventsByChannelId = eventsByChannelId;
        this.startDate = startDate;

        // Position 0 is the header item, which shifts every other position up by one; the corner
        // item sits at position headerOffset.
        headerOffset = 1;

        timeColumnCount = 24 * 2;

        // Ends up with channels.size() + 1 entries; the last one is one past the final row's last
        // position.
        rowStarts = new ArrayList<>(channels.size());

        // the first row starts right after the headers and the time columns
        rowStarts.add(timeColumnCount + 1 + headerOffset);

        int nextStart;
        int shellSize;

        // Each row takes one position for the channel item plus one per event, so channels with 3
        // and 0 events give rowStarts [50, 54, 55].
        for (Channel channel : channels) {
            nextStart = rowStarts.get(rowStarts.size() - 1);
            shellSize = eventsByChannelId.get(channel.getId()) == null ? 0 : eventsByChannelId.get(channel.getId()).size();

            rowStarts.add(nextStart + shellSize + 1);
        }

        Log.d(TimelineLayoutManager.class.getSimpleName(), rowStarts.toString());
    }

    /**
     * Rebuilds the attached children for the current scrollX and scrollY. Attached views were
     * already moved by offsetChildrenHorizontal or offsetChildrenVertical, so dx and dy are the
     * scroll just applied and serve only to undo that move for the pinned channel column, time
     * row, header and corner. Each child needs TimelineLayoutParams with adapterPosition set,
     * since that key is how it is found again.
     */
    private void layoutItems(RecyclerView.Recycler recycler, int dx, int dy) {
        // attached views by adapter position
        SparseArray<View> swapCache = new SparseArray<>();

        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            TimelineLayoutParams timelineLayoutParams = (TimelineLayoutParams) view.getLayoutParams();

            swapCache.put(timelineLayoutParams.adapterPosition, view);
        }

        // detach all views; the ones still visible are attached again below, the rest get recycled at the end
        for (int i = 0; i < swapCache.size(); ++i) {
            detachView(swapCache.valueAt(i));
        }

        // attach views as needed (with recycling)
        int firstRow = getFirstVisibleRow();
        int lastRow = getLastVisibleRow();

        View view;
        TimelineLayoutParams timelineLayoutParams;
        int startPosition;

        EpgEventShell epgEventShell;

        int rowStartY;
        int rowEndY;

        int itemStartX;
        int itemEndX;

        int eventIndex, firstEventIndex, lastEventIndex;

        // The row range is an estimate that can run past the grid, which the bounds check below
        // absorbs.
        for (int row = firstRow; row <= lastRow; ++row) {
            // skip rows out of bounds
            if (row < 0 || row >= getChannelCount()) {
                continue;
            }

            firstEventIndex = getFirstVisibleEventIndex(row);
            lastEventIndex = getLastVisibleEventIndex(row);

            // With no event list both indices are -1 and with an empty list both are 0, so the
            // loop runs once and the channel-item skip discards it.
            for (eventIndex = firstEventIndex; eventIndex <= lastEventIndex; ++eventIndex) {
                // skip the channel item
                if (eventIndex < 1) {
                    continue;
                }

                // ignore positions outside the adapter
                startPosition = positionOf(row, eventIndex);

                if (startPosition < 0 || startPosition >= getItemCount()) {
                    continue;
                }

                // reuse the attached view if there is one
                view = swapCache.get(startPosition);
                if (view == null) {
                    // bind
                    epgEventShell = getEventsForChannel(row).get(eventIndex - 1);

                    view = recycler.getViewForPosition(startPosition);
                    addView(view);

                    // Event layout bounds are grid x measured from the start of the time area;
                    // itemSpacing is taken off the right end to leave a gap before the next event.
                    itemStartX = channelColumnWidth + epgEventShell.getLayoutStart() - scrollX;
                    itemEndX = channelColumnWidth + epgEventShell.getLayoutEnd() - scrollX - itemSpacing;

                    // For example, a 40 px time row, 80 px rows, 4 px spacing and scrollY 0 put
                    // row 2 at 40 + 160 + 12 = 212.
                    rowStartY = timeRowHeight + row * rowHeight + (row + 1) * rowSpacing - scrollY;
                    rowEndY = rowStartY + rowHeight;

                    timelineLayoutParams = (TimelineLayoutParams) view.getLayoutParams();
                    timelineLayoutParams.rowIndex = row;
                    timelineLayoutParams.eventIndex = eventIndex;
                    timelineLayoutParams.adapterPosition = startPosition;
                    // Setting exact pixel width and height makes measureChild produce exactly this
                    // size.
                    timelineLayoutParams.width = itemEndX - itemStartX;
                    timelineLayoutParams.height = rowHeight;

                    measureChild(view, 0, 0);

                    layoutDecorated(view, itemStartX, rowStartY, itemEndX, rowEndY);
                } else {
                    // already exists, just re-attach it and remove it from the cache so it is not recycled
                    attachView(view);
                    swapCache.remove(startPosition);

                    continue;
                }
            }

            // the channel item is at index 0 of the row
            startPosition = positionOf(row, 0);

            view = swapCache.get(startPosition);

            if (view == null) {
                view = recycler.getViewForPosition(startPosition);
                addView(view);

                itemStartX = 0;
                itemEndX = channelColumnWidth;

                rowStartY = timeRowHeight + row * rowHeight + (row + 1) * rowSpacing - scrollY;
                rowEndY = rowStartY + rowHeight;

                timelineLayoutParams = (TimelineLayoutParams) view.getLayoutParams();
                timelineLayoutParams.rowIndex = row;
                timelineLayoutParams.eventIndex = 0;
                timelineLayoutParams.adapterPosition = startPosition;
                timelineLayoutParams.width = itemEndX - itemStartX;
                timelineLayoutParams.height = rowHeight;

                measureChild(view, 0, 0);

                layoutDecorated(view, itemStartX, rowStartY, itemEndX, rowEndY);
            } else {
                // the channel column doesn't scroll horizontally
                view.offsetLeftAndRight(dx);

                // The offset just above adds back dx, cancelling the -dx shift from
                // offsetChildrenHorizontal so the channel item stays at x 0.
                attachView(view);
                swapCache.remove(startPosition);
            }
        }

        // attach time views as needed (with recycling)
        int firstColumn = getFirstVisibleColumn() + 1 + headerOffset;
        int lastColumn = getLastVisibleColumn() + 1 + headerOffset;

        // Column indices become adapter positions by adding 1 + headerOffset, so column 0 is
        // position 2. With scrollX 500, a 150 px channel column and 200 px time items, the first
        // column is 350 / 200 = 1, position 3. getLastVisibleColumn can overshoot, so the check
        // below limits positions to 2..49.
        for (int i = firstColumn; i <= lastColumn; ++i) {
            // only the time columns
            if (i < headerOffset + 1 || i > timeColumnCount + headerOffset) {
                continue;
            }

            view = swapCache.get(i);

            if (view == null) {
                view = recycler.getViewForPosition(i);
                addView(view);

                // Position 3 from the example gives 1 * 200 + 150 - 500 = -150, partly behind the
                // channel column.
                int startX = (i - 1 - headerOffset) * timeItemWidth + channelColumnWidth - scrollX;
                int endX = startX + timeItemWidth;

                // the time row doesn't scroll vertically
                int startY = 0;
                int endY = timeRowHeight;

                timelineLayoutParams = (TimelineLayoutParams) view.getLayoutParams();
                timelineLayoutParams.rowIndex = 0;
                timelineLayoutParams.eventIndex = i;
                timelineLayoutParams.adapterPosition = i;
                timelineLayoutParams.width = timeItemWidth;
                timelineLayoutParams.height = timeRowHeight;

                measureChild(view, 0, 0);

                layoutDecorated(view, startX, startY, endX, endY);
            } else {
                // Cancels the vertical shift from offsetChildrenVertical so the time row stays at
                // the top.
                view.offsetTopAndBottom(dy);
                attachView(view);
                swapCache.remove(i);
            }
        }

        // header item at position 0
        if (headerOffset > 0) {
            // New or reused, the header is placed at getChannelHeaderOffset rather than shifted by
            // dx, because its place depends on nowPosition as well as scrollX; a reused one also
            // gets dy added back to cancel the vertical scroll.
            view = swapCache.get(0);

            if (view == null) {
                view = recycler.getViewForPosition(0);
                addView(view);

                int startX = getChannelHeaderOffset();
                int endX = startX + channelHeaderWidth;

                // headers are never scrolled in the y-axis
                int startY = 0;
                int endY = startY + channelHeaderHeight;

                timelineLayoutParams = (TimelineLayoutParams) view.getLayoutParams();
                timelineLayoutParams.rowIndex = 0;
                timelineLayoutParams.eventIndex = 0;
                timelineLayoutParams.adapterPosition = 0;
                timelineLayoutParams.width = channelHeaderWidth;
                timelineLayoutParams.height = channelHeaderHeight;

                measureChild(view, 0, 0);

                layoutDecorated(view, startX, startY, endX, endY);
            } else {
                // just re-positioning
                view.offsetLeftAndRight(getChannelHeaderOffset() - view.getLeft());

                view.offsetTopAndBottom(dy);
                attachView(view);
                swapCache.remove(0);
            }
        }

        // top-left corner item, fixed in place
        view = swapCache.get(headerOffset);

        if (view == null) {
            view = recycler.getViewForPosition(headerOffset);
            addView(view);

            // fixed anchored to the top-left: (0, 0)
            int startX = 0;
            int endX = startX + channelColumnWidth;

            // headers are never scrolled in the y-axis
            int startY = 0;
            int endY = startY + timeRowHeight;

            timelineLayoutParams = (TimelineLayoutParams) view.getLayoutParams();
            timelineLayoutParams.rowIndex = 0;
            timelineLayoutParams.adapterPosition = timelineLayoutParams.eventIndex = headerOffset;
            timelineLayoutParams.width = channelColumnWidth;
            timelineLayoutParams.height = timeRowHeight;

            measureChild(view, 0, 0);

            layoutDecorated(view, startX, startY, endX, endY);
        } else {
            // Cancels both scroll shifts so the corner stays at (0, 0).
            view.offsetTopAndBottom(dy);
            view.offsetLeftAndRight(dx);
            attachView(view);
            swapCache.remove(headerOffset);
        }

        // recycle the views that are no longer visible
        for (int i = 0; i < swapCache.size(); ++i) {
            // Anything still in the cache was not reattached above, so it goes to the recycler.
            recycler.recycleView(swapCache.valueAt(i));
        }
    }

    /**
     * For example, rowStarts[1] = 54 and event index 2 give position 56; rowIndex must be within
     * the list.
     */
    private int positionOf(int rowIndex, int eventIndex) {
        return rowStarts.get(rowIndex) + eventIndex;
    }

    private int getChannelCount() {
        return channels.size();
    }

    /**
     * Returns null for a channel with no entry in the map; the visible-event searches check for
     * that.
     */
    private List<EpgEventShell> getEventsForChannel(int rowIndex) {
        return eventsByChannelId.get(channels.get(rowIndex).getId());
    }

    /**
     * Integer division truncates toward zero, so a small negative numerator such as scrollY 20
     * with a 40 px time row gives row 0.
     */
    private int getFirstVisibleRow() {
        return (scrollY - timeRowHeight) / (rowHeight + rowSpacing);
    }

    /**
     * Scans from the start, so the result is the lowest event whose end reaches scrollX.
     */
    private int getFirstVisibleEventIndex(int rowIndex) {
        List<EpgEventShell> shells = getEventsForChannel(rowIndex);

        if (shells == null) {
            return -1;
        }

        // index in the row (1-based, 0 is the channel item) of the first event ending at or after scrollX
        for (int i = 0; i < shells.size(); ++i) {
            if (shells.get(i).getLayoutEnd() >= scrollX) {
                return i + 1;
            }
        }

        // When every event ends before scrollX, the last event's index is returned, so that event
        // is still laid out.
        return shells.size();
    }

    private int getFirstVisibleColumn() {
        // returns the first column, right after the stationary channel column
        // may not be fully visible
        return (scrollX - channelColumnWidth) / timeItemWidth;
    }

    /**
     * Adds timeRowHeight instead of subtracting it, so the estimate errs towards too many rows;
     * rows past the grid are skipped by the caller.
     */
    private int getLastVisibleRow() {
        return (scrollY + getHeight() + timeRowHeight) / (rowHeight + rowSpacing);
    }

    /**
     * Returns the 1-based index of the first event ending past scrollX + getWidth(), i.e. the
     * event crossing the right edge, which is included; if none does, every event up to the last
     * is included.
     */
    private int getLastVisibleEventIndex(int rowIndex) {
        // linear search
        List<EpgEventShell> shells = getEventsForChannel(rowIndex);

        if (shells == null) {
            return -1;
        }

        for (int i = 0; i < shells.size(); ++i) {
            if (shells.get(i).getLayoutEnd() > scrollX + getWidth()) {
                return i + 1;
            }
        }

        return shells.size();
    }

    /**
     * Ignores the channel column width, so it may name one column more than is visible; the caller
     * clamps the range.
     */
    private int getLastVisibleColumn() {
        return (scrollX + getWidth()) / timeItemWidth;
    }

    // centres the header on the current time, clamped to the visible part of the grid
    private int getChannelHeaderOffset() {
        // Keeps the header's centre between the left edge of the time area and the right edge of
        // the view. With a 100 px header, 1000 px view, 150 px channel column and nowPosition 750:
        // at scrollX 0 the left is 700; at scrollX 1000 the ideal 700 is below the 1100 minimum,
        // giving screen x 100.
        int idealLeft = nowPosition - channelHeaderWidth / 2;
        int minLeft = scrollX - channelHeaderWidth / 2 + channelColumnWidth;
        int maxLeft = scrollX + getWidth() - channelHeaderWidth / 2;

        if (idealLeft > maxLeft) {
            idealLeft = maxLeft;
        } else if (idealLeft < minLeft) {
            idealLeft = minLeft;
        }

        return idealLeft - scrollX;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (scrollX + dx < 0) {
            dx = -scrollX;
        }

        if (scrollX + dx > maxScrollX) {
            dx = maxScrollX - scrollX;
        }

        scrollX += dx;

        // Moves every attached child, pinned ones included; layoutItems undoes this for the pinned
        // ones using dx.
        offsetChildrenHorizontal(-dx);

        if (dx > 0) {
            // layout the right side
            layoutItems(recycler, dx, 0);
        } else {
            // layout the left side
            layoutItems(recycler, dx, 0);
        }

        // Returning the clamped amount tells RecyclerView how much scroll was consumed, so it
        // stops at the edges.
        return dx;
    }

    @Override
    public void scrollToPosition(int position) {
        // Treats position as a time column adapter position, e.g. position 20 gives (20 - 2) * 200
        // = 3600 before clamping. Before the first layout maxScrollX is 0, so the result is 0.
        scrollX = Math.max(0, Math.min(maxScrollX, (position - 1 - headerOffset) * timeItemWidth));

        // With no children left, the layout pass that requestLayout triggers re-measures and lays
        // out from the new scrollX instead of reusing views at stale offsets.
        removeAllViews();
        requestLayout();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (scrollY + dy < 0) {
            dy = -scrollY;
        }

        if (scrollY + dy > maxScrollY) {
            dy = maxScrollY - scrollY;
        }

        scrollY += dy;

        // Pinned items undo this in layoutItems using dy.
        offsetChildrenVertical(-dy);

        if (dy > 0) {
            layoutItems(recycler, 0, dy);
        } else {
            layoutItems(recycler, 0, dy);
        }

        return dy;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // WRAP_CONTENT lets onLayoutChildren measure an item's natural size.
        return new TimelineLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attributeSet) {
        return new TimelineLayoutParams(context, attributeSet);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Keeps the source's margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return new TimelineLayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        }

        return new TimelineLayoutParams(layoutParams);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d(TimelineLayoutManager.class.getSimpleName(), "onLayoutChildren");

        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);

            return;
        }

        // measure the headers and a channel item once to get the item sizes
        if (getChildCount() == 0) {
            // Positions 0 and headerOffset give the header size and the time row height.
            View view;

            // header item at position 0
            view = recycler.getViewForPosition(0);
            addView(view);
            measureChild(view, 0, 0);

            channelHeaderWidth = getDecoratedMeasuredWidth(view);
            channelHeaderHeight = getDecoratedMeasuredHeight(view);
            detachAndScrapView(view, recycler);

            // top-left corner item
            View timeHeaderView = recycler.getViewForPosition(headerOffset);
            addView(timeHeaderView);
            measureChild(timeHeaderView, 0, 0);
            timeRowHeight = getDecoratedMeasuredHeight(timeHeaderView);
            detachAndScrapView(timeHeaderView, recycler);

            // the first channel item gives the channel column width and the row height
            if (!channels.isEmpty()) {
                // Position 50 is the first channel item; with no channels channelColumnWidth and
                // rowHeight keep their previous values.
                int childViewIndex = timeColumnCount + 1 + headerOffset;
                View channelView = recycler.getViewForPosition(childViewIndex);
                addView(channelView);
                measureChild(channelView, 0, 0);
                channelColumnWidth = getDecoratedMeasuredWidth(channelView);
                rowHeight = getDecoratedMeasuredHeight(channelView);
                detachAndScrapView(channelView, recycler);
            }

            Context context = view.getContext();

            // Time item width and both spacings come from dimension resources, not from measuring
            // items.
            timeItemWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_time_item_width);
            itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.timeline_interitem_spacing);
            rowSpacing = context.getResources().getDimensionPixelSize(R.dimen.timeline_interrow_spacing);

            // one time item spans half an hour
            pixelsPerSecond = timeItemWidth * 2.0 / 3600;

            // Runs after pixelsPerSecond and channelColumnWidth are known; e.g. a 200 px time item
            // gives 400 / 3600 ≈ 0.111 px/s.
            updateNowPosition();
        }

        // Scraps every child so layoutItems below binds or reuses views from the current scroll
        // position.
        detachAndScrapAttachedViews(recycler);

        // recalculate limits
        maxScrollX = channelColumnWidth + timeColumnCount * timeItemWidth - getWidth();
        // For a 1000 px wide view, maxScrollX is 150 + 48 * 200 - 1000 = 8750; ten 80 px rows, 4
        // px spacing, a 40 px time row and 600 px height give maxScrollY 40 + 800 + 44 - 600 =
        // 284.
        maxScrollY = timeRowHeight + getChannelCount() * rowHeight + (getChannelCount() + 1) * rowSpacing - getHeight();

        // no vertical scrolling when the grid does not fill the screen
        maxScrollY = Math.max(0, maxScrollY);

        // layout from the current scroll position
        layoutItems(recycler, 0, 0);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        // RecyclerView swaps any other params for ones from generateLayoutParams, so the casts in
        // layoutItems hold.
        return layoutParams instanceof TimelineLayoutParams;
    }

    // layout params carrying the item's place in the timeline grid
    public static class TimelineLayoutParams extends RecyclerView.LayoutParams {

        /**
         * Row of the item; time, header and corner items use 0.
         */
        public int rowIndex;

        // index of the item in its row, 0 being the channel item
        public int eventIndex;
        /**
         * Key that layoutItems uses to match an attached view to its position; it must be set
         * whenever a view is laid out.
         */
        public int adapterPosition;

        public TimelineLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public TimelineLayoutParams(int width, int height) {
            super(width, height);
        }

        public TimelineLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public TimelineLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
