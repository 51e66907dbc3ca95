/*
 * Wires a channel-category screen's views into its fragment with ButterKnife. The constructor
 * looks up a refresh layout and two chip groups inside the already inflated view and attaches a
 * click handler for the filter button, and unbind later clears those fields. The constructor needs
 * the view to exist, and unbind can succeed only once.
 */
package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.chip.ChipGroup;

public class ChannelCategoriesFragment_ViewBinding implements Unbinder {
    private ChannelCategoriesFragment target;

    public ChannelCategoriesFragment_ViewBinding(ChannelCategoriesFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.chipGroupAll = Utils.findRequiredViewAsType(source, R.id.chip_group_all, "field 'chipGroupAll'", ChipGroup.class);
        target.chipGroup = Utils.findRequiredViewAsType(source, R.id.chip_group, "field 'chipGroup'", ChipGroup.class);
        // The filter button gets a listener but is never stored in a field. The debouncing
        // listener drops repeat taps that arrive before the previous click has finished
        // dispatching.
        Utils.findRequiredView(source, R.id.button_filter, "method 'onFilterClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChannelCategoriesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.chipGroupAll = null;
        target.chipGroup = null;
    }
}
