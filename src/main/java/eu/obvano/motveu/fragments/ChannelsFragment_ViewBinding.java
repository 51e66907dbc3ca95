/*
 * Binds four views of the channel list screen into fragment fields when constructed and nulls them
 * again in unbind; no click handlers are attached here.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChannelsFragment_ViewBinding implements Unbinder {
    private ChannelsFragment target;

    public ChannelsFragment_ViewBinding(ChannelsFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the quoted field if the id is absent or
        // the view has another type, so a layout missing any of these views fails here rather than
        // later.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.noChannels = Utils.findRequiredViewAsType(source, R.id.text_view_no_channels, "field 'noChannels'", TextView.class);
    }

    @Override
    public void unbind() {
        ChannelsFragment target = this.target;
        // A second unbind reaches this throw because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.noChannels = null;
    }
}
