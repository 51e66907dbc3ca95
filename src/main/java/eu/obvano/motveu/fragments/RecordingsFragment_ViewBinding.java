/*
 * Fills the fragment's view fields from its inflated layout using Butter Knife lookups, so it must
 * run before the fragment uses those fields.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecordingsFragment_ViewBinding implements Unbinder {

    /**
     * Each lookup throws an error naming the quoted field if the layout lacks that id or holds
     * another view type.
     */
    public RecordingsFragment_ViewBinding(RecordingsFragment recordingsFragment, View view) {
        recordingsFragment.swipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        recordingsFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        recordingsFragment.noRecordings = Utils.findRequiredViewAsType(view, R.id.text_view_no_recordings, "field 'noRecordings'", TextView.class);
    }

    /**
     * Clears nothing, so the fragment keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
