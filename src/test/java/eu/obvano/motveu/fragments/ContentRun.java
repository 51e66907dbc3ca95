package eu.obvano.motveu.fragments;

import static eu.obvano.motveu.AppRun.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import java.lang.reflect.Field;

/** The ways a user looks at and taps what the screens show: rows of items, detail screens, pull to refresh. */
final class ContentRun {

    private ContentRun() {
    }

    /** Lets the screen run for a while (replies, delayed loads, fades). */
    static void settle(long millis) {
        // The wait is measured in wall-clock time. A millis of 0 returns once the clock has moved
        // past the start.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The horizontal list of the row titled rowTitle, or null. */
    static RecyclerView row(View root, String rowTitle) {
        // Hidden subtrees are skipped, so a row on a hidden page is never returned.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // The title and its list are siblings, so the list is looked up in the title's parent.
        // contentEquals also matches a styled CharSequence.
        if (root instanceof TextView && rowTitle.contentEquals(((TextView) root).getText())
                && root.getParent() instanceof ViewGroup) {
            View list = ((ViewGroup) root.getParent()).findViewById(R.id.recycler_view);
            if (list instanceof RecyclerView) return (RecyclerView) list;
        }
        // The search is depth first, so the first matching title in view order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = row(((ViewGroup) root).getChildAt(i), rowTitle);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps item index of the row titled rowTitle under root, as a finger does. */
    static void tapInRow(View root, String rowTitle, int index) {
        // getChildCount counts only the laid-out items, so an index past the visible ones is never
        // reached and the wait does not end.
        waitUntil(() -> row(root, rowTitle) != null && row(root, rowTitle).getChildCount() > index);
        row(root, rowTitle).getChildAt(index).performClick();
        // Gives the opened screen time to load.
        settle(1500);
    }

    /** The title shown by item index of the row titled rowTitle under root. */
    static String itemTitle(View root, String rowTitle, int index) {
        waitUntil(() -> row(root, rowTitle) != null && row(root, rowTitle).getChildCount() > index);
        return ((TextView) row(root, rowTitle).getChildAt(index).findViewById(R.id.text_view_title)).getText().toString();
    }

    static void tapInRow(Activity activity, String rowTitle, int index) {
        tapInRow(activity.getWindow().getDecorView(), rowTitle, index);
    }

    /** The fragment on top of android.R.id.content (the detail screens are put there). */
    static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The detail screen shown in the NavigationFragment on top. */
    static Fragment detail(FragmentActivity activity) {
        // Waits for both the NavigationFragment on top and the detail screen hosted inside it.
        waitUntil(() -> top(activity) != null && top(activity).getChildFragmentManager().findFragmentById(R.id.fragment_host) != null);
        return top(activity).getChildFragmentManager().findFragmentById(R.id.fragment_host);
    }

    /** Taps the button of the detail screen on top, then lets it run. */
    static void tap(FragmentActivity activity, int id) {
        View button = detail(activity).requireView().findViewById(id);
        // performClick would also fire on a hidden button, so a hidden button fails the test
        // instead.
        if (!button.isShown()) throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
        button.performClick();
        settle(1500);
    }

    /** Whether a screen's view hides what lies under it and takes the taps there. */
    static boolean covers(View view) {
        // All three are required: clickable to take the taps, and a present, opaque background to
        // hide what lies under it.
        return view.isClickable() && view.getBackground() != null && view.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE;
    }

    static String buttonText(FragmentActivity activity, int id) {
        return ((TextView) detail(activity).requireView().findViewById(id)).getText().toString();
    }

    static void back(FragmentActivity activity) {
        // The pop runs now, not posted for later.
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle(300);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Pulls the list down: SwipeRefreshLayout calls its listener as a finger's pull does. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is private in SwipeRefreshLayout, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing shows the spinner but does not call the listener, so the listener is
        // called directly.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
