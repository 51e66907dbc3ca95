package eu.obvano.motveu.fragments;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.views.FormSectionView;

public class CicoRegistrationFragment extends Fragment {

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.progress_bar_center)
    ProgressBar centerProgressBar;

    @BindView(R.id.scrollview)
    ScrollView scrollView;

    @BindView(R.id.account_section)
    FormSectionView accountContainer;

    @BindView(R.id.general_section)
    FormSectionView generalContainer;

    @BindView(R.id.address_sections_container)
    LinearLayout addressSectionsContainer;

    @BindView(R.id.contact_sections_container)
    LinearLayout contactSectionsContainer;

    @BindView(R.id.checkbox_residence)
    CheckBox residenceCheckBox;

    @BindView(R.id.checkbox_terms)
    CheckBox termsCheckBox;

    @BindView(R.id.button_submit)
    MaterialButton submitButton;

    @BindView(R.id.text_view_terms)
    TextView termsTextView;

    @BindView(R.id.checkbox_personal_data)
    CheckBox personalDataCheckBox;

    @BindView(R.id.text_view_personal_data)
    TextView personalDataTextView;

    @BindView(R.id.button_have_code)
    MaterialButton haveCodeButton;

    @OnClick
    void onSubmitClick() {
        throw null;
    }

    @OnClick
    void onHaveCodeClick() {
        throw null;
    }
}
