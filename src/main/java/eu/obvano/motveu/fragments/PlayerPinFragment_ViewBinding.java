/*
 * Connects PlayerPinFragment's annotated fields and click handlers to the views of its inflated
 * layout. ButterKnife.bind(this, view) finds this class by name and builds it with the fragment
 * and its root view. The constructor looks up each id, casts it, and assigns the field. For each
 * clickable button it also attaches a listener that forwards to onClearClick or onNumberClick. The
 * field assignments finish in the constructor, so the fragment can use them in onViewCreated right
 * after onCreateView returns.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlayerPinFragment_ViewBinding implements Unbinder {

    public PlayerPinFragment_ViewBinding(final PlayerPinFragment target, View source) {
        // Throws if the id is missing or the view is not a LinearLayout; the message names the
        // field.
        target.indicatorsLinearLayout = Utils.findRequiredViewAsType(source, R.id.linearlayout_circles, "field 'indicatorsLinearLayout'", LinearLayout.class);
        View view;
        // A single lookup serves both the deleteCancelButton field and the onClearClick listener.
        view = Utils.findRequiredView(source, R.id.button_delete_cancel, "field 'deleteCancelButton' and method 'onClearClick'");
        target.deleteCancelButton = Utils.castView(view, R.id.button_delete_cancel, "field 'deleteCancelButton'", AppCompatButton.class);
        // The debouncing listener drops a second click delivered before the first has been
        // handled, so one quick double tap removes only one digit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClearClick();
            }
        });
        // Each of the ten digit buttons follows this pattern. castParam turns the clicked View
        // into a Button for onNumberClick, which reads the digit from its label. It throws, naming
        // that method's parameter, if the view is not a Button.
        view = Utils.findRequiredView(source, R.id.button_0, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_1, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_2, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_3, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_4, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_5, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_6, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_7, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_8, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_9, "method 'onNumberClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumberClick(Utils.castParam(v, "doClick", 0, "onNumberClick", 0, Button.class));
            }
        });
        // The list keeps the ids in the given order. findRequiredView throws instead of returning
        // null, so the null filter never removes an entry and all four rows are present.
        target.keyboardRows = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.linearlayout_r1, "field 'keyboardRows'"),
                Utils.findRequiredView(source, R.id.linearlayout_r2, "field 'keyboardRows'"),
                Utils.findRequiredView(source, R.id.linearlayout_r3, "field 'keyboardRows'"),
                Utils.findRequiredView(source, R.id.linearlayout_r4, "field 'keyboardRows'"));
        // Order matters here: appendDigit and removeLastDigit use positions zero to three to fill
        // or clear the circles.
        target.indicatorViews = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.indicator_view_1, "field 'indicatorViews'"),
                Utils.findRequiredView(source, R.id.indicator_view_2, "field 'indicatorViews'"),
                Utils.findRequiredView(source, R.id.indicator_view_3, "field 'indicatorViews'"),
                Utils.findRequiredView(source, R.id.indicator_view_4, "field 'indicatorViews'"));
    }

    @Override
    public void unbind() {
    }
}
