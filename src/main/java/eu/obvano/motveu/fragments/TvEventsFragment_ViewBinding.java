/*
 * Binds TvEventsFragment's date label, previous and next buttons and program list from the root
 * view, and connects the previous, next and now buttons to the fragment's click handlers through
 * debouncing listeners. unbind nulls the four fields and fails on a second call, but it does not
 * remove the listeners from the views.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class TvEventsFragment_ViewBinding implements Unbinder {
    private TvEventsFragment target;

    public TvEventsFragment_ViewBinding(final TvEventsFragment target, View view) {
        this.target = target;

        View view1;
        target.dateTextView = Utils.findRequiredViewAsType(view, R.id.textview_date, "field 'dateTextView'", TextView.class);
        // A single lookup is used for both the field and the listener, so the description names
        // both for the error message.
        view1 = Utils.findRequiredView(view, R.id.button_previous, "field 'previousButton' and method 'onPreviousClick'");
        target.previousButton = Utils.castView(view1, R.id.button_previous, "field 'previousButton'", MaterialButton.class);
        // DebouncingOnClickListener ignores a click that comes too soon after another one, so a
        // quick double tap calls onPreviousClick once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPreviousClick();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.button_next, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = Utils.castView(view1, R.id.button_next, "field 'nextButton'", MaterialButton.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClick();
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerview_programs, "field 'recyclerView'", RecyclerView.class);
        // Only a listener is set here; the fragment keeps no field for this button, so unbind has
        // nothing to clear for it.
        view1 = Utils.findRequiredView(view, R.id.button_now, "method 'onNowClick'");
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNowClick();
            }
        });
    }

    @Override
    public void unbind() {
        TvEventsFragment target = this.target;
        // target is null after the first unbind, so calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dateTextView = null;
        target.previousButton = null;
        target.nextButton = null;
        target.recyclerView = null;
    }
}
