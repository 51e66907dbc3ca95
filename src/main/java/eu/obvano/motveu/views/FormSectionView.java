/*
 * Vertical section view with a title, a container for field rows and a remove button, built by
 * inflating a layout into itself and binding the three children with ButterKnife. Callers fill the
 * fields container and toggle the title and remove button through the setters; the remove button
 * starts hidden.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButton;

public class FormSectionView extends LinearLayout {

    @BindView(R.id.text_view_title) TextView titleTextView;
    @BindView(R.id.fields_container) LinearLayout fieldsContainer;
    @BindView(R.id.button_remove) MaterialButton removeButton;

    public FormSectionView(Context context) {
        this(context, null);
    }

    public FormSectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        int paddingVertical = dpToPx(8);
        setPadding(0, paddingVertical, 0, paddingVertical);

        LinearLayout.inflate(context, R.layout.form_section, this);
        ButterKnife.bind(this);

        // This must follow bind, since removeButton is null until then; sections stay
        // non-removable until a caller passes true.
        setRemovable(false);
    }

    public LinearLayout getFieldsContainer() {
        return fieldsContainer;
    }

    public MaterialButton getRemoveButton() {
        return removeButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Truncating cast: 8dp at density 2.625 is exactly 21px, but at 1.33 it is 10.64 and becomes
     * 10.
     */
    private int dpToPx(int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return (int) px;
    }

    public void setRemovable(boolean removable) {
        // GONE, unlike INVISIBLE, frees the button's space, so the section shrinks when it is not
        // removable.
        removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        titleTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
