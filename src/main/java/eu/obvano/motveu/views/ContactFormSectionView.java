/*
 * Vertical container that inflates a section layout into itself, pads itself 8dp top and bottom,
 * and binds two children with ButterKnife: a container that callers fill with section rows, and an
 * add button. Callers show or hide the add button with setCanAdd, and the getters hand out both
 * views for wiring.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButton;

public class ContactFormSectionView extends LinearLayout {

    @BindView(R.id.sections_container) LinearLayout sectionsContainer;
    @BindView(R.id.button_add_section) MaterialButton addButton;

    public ContactFormSectionView(Context context) {
        this(context, null);
    }

    public ContactFormSectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactFormSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        int paddingVertical = dpToPx(8);
        setPadding(0, paddingVertical, 0, paddingVertical);

        // Inflation must come before ButterKnife.bind, because binding looks the IDs up among the
        // children this call attaches.
        LinearLayout.inflate(context, R.layout.contact_form_section, this);
        ButterKnife.bind(this);
    }

    public LinearLayout getSectionsContainer() {
        return sectionsContainer;
    }

    public MaterialButton getAddButton() {
        return addButton;
    }

    /**
     * The cast truncates rather than rounds: 8dp at density 1.33 gives 10.64px, which becomes 10.
     */
    private int dpToPx(int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return (int) px;
    }

    public void setCanAdd(boolean canAdd) {
        addButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
    }

}
