/*
 * Connects the registration form's views to its fragment. The constructor fills fourteen fields
 * from the inflated layout and hooks the submit and have-code buttons to fragment methods, and
 * unbind releases the same fields in the same order. Any missing or mistyped view aborts
 * construction with IllegalStateException, and unbind can succeed only once.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.views.FormSectionView;

public class CicoRegistrationFragment_ViewBinding implements Unbinder {
    private CicoRegistrationFragment target;

    public CicoRegistrationFragment_ViewBinding(CicoRegistrationFragment target, View source) {
        this.target = target;
        target.centerProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_center, "field 'centerProgressBar'", ProgressBar.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
        // The account and general sections must be FormSectionView instances in the layout; a
        // plain view under either id fails the type check.
        target.accountContainer = Utils.findRequiredViewAsType(source, R.id.account_section, "field 'accountContainer'", FormSectionView.class);
        target.generalContainer = Utils.findRequiredViewAsType(source, R.id.general_section, "field 'generalContainer'", FormSectionView.class);
        // The address and contact groups are held only as LinearLayout containers; none of their
        // children are bound here.
        target.addressSectionsContainer = Utils.findRequiredViewAsType(source, R.id.address_sections_container, "field 'addressSectionsContainer'", LinearLayout.class);
        target.contactSectionsContainer = Utils.findRequiredViewAsType(source, R.id.contact_sections_container, "field 'contactSectionsContainer'", LinearLayout.class);
        target.residenceCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_residence, "field 'residenceCheckBox'", CheckBox.class);
        target.termsCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_terms, "field 'termsCheckBox'", CheckBox.class);
        target.termsTextView = Utils.findRequiredViewAsType(source, R.id.text_view_terms, "field 'termsTextView'", TextView.class);
        target.personalDataCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_personal_data, "field 'personalDataCheckBox'", CheckBox.class);
        target.personalDataTextView = Utils.findRequiredViewAsType(source, R.id.text_view_personal_data, "field 'personalDataTextView'", TextView.class);
        // The submit button both fills a field and receives a listener, so it is fetched once as a
        // plain View, cast separately for the field and reused for setOnClickListener. The
        // description string names both uses so an error message points at either.
        View view = Utils.findRequiredView(source, R.id.button_submit, "field 'submitButton' and method 'onSubmitClick'");
        target.submitButton = Utils.castView(view, R.id.button_submit, "field 'submitButton'", MaterialButton.class);
        // Debouncing ignores a second tap that arrives before the first dispatch completes, so a
        // quick double tap does not call onSubmitClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClick();
            }
        });
        // This inline progress bar is separate from centerProgressBar bound earlier; the two come
        // from different ids.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // The same view variable is reused for the have-code button, which follows the submit
        // button's find, cast and listen steps.
        view = Utils.findRequiredView(source, R.id.button_have_code, "field 'haveCodeButton' and method 'onHaveCodeClick'");
        target.haveCodeButton = Utils.castView(view, R.id.button_have_code, "field 'haveCodeButton'", MaterialButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHaveCodeClick();
            }
        });
    }

    @Override
    public void unbind() {
        CicoRegistrationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind throw instead of clearing them
        // a second time.
        this.target = null;
        target.centerProgressBar = null;
        target.scrollView = null;
        target.accountContainer = null;
        target.generalContainer = null;
        target.addressSectionsContainer = null;
        target.contactSectionsContainer = null;
        target.residenceCheckBox = null;
        target.termsCheckBox = null;
        target.termsTextView = null;
        target.personalDataCheckBox = null;
        target.personalDataTextView = null;
        target.submitButton = null;
        target.progressBar = null;
        target.haveCodeButton = null;
    }
}
