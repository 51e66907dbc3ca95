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
    public TvEventsFragment_ViewBinding(final TvEventsFragment target, View view) {
        View view1;
        target.dateTextView = Utils.e(view, R.id.textview_date, "field 'dateTextView'", TextView.class);
        view1 = Utils.d(view, R.id.button_previous, "field 'previousButton' and method 'onPreviousClick'");
        target.previousButton = Utils.c(view1, R.id.button_previous, "field 'previousButton'", MaterialButton.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View clickedView) {
                target.onPreviousClick();
            }
        });
        view1 = Utils.d(view, R.id.button_next, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = Utils.c(view1, R.id.button_next, "field 'nextButton'", MaterialButton.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View clickedView) {
                target.onNextClick();
            }
        });
        target.recyclerView = Utils.e(view, R.id.recyclerview_programs, "field 'recyclerView'", RecyclerView.class);
        view1 = Utils.d(view, R.id.button_now, "method 'onNowClick'");
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View clickedView) {
                target.onNowClick();
            }
        });
    }
}
