/*
 * Builds a customer registration form from configuration fetched from the account service,
 * validates what the user types and sends it as a registration request. When the view is created,
 * the configuration call runs, and its result becomes a RegistrationForm. That form's fields are
 * rendered as text inputs in account, general, address and contact sections, and each field keeps
 * a reference to its input layout. Submitting reads those inputs back into the form, validates
 * them, serializes the form through RegistrationFormSerializer into a parameter map and posts it.
 * Success, or the "have code" button, replaces this screen with the code entry screen on the back
 * stack, and failures are shown as toasts.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import eu.obvano.motveu.api.AccountApi;
import eu.obvano.motveu.model.CsmsBody;
import eu.obvano.motveu.model.CustomerConfig;
import eu.obvano.motveu.model.RegistrationResponse;
import eu.obvano.motveu.model.forms.Form;
import eu.obvano.motveu.model.forms.RegistrationForm;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.CsmsCredentials;
import eu.obvano.motveu.utils.CsmsErrorMapper;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.RegistrationFormSerializer;

import eu.obvano.motveu.views.FormSectionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CicoRegistrationFragment extends Fragment {

    public static final String TAG = CicoRegistrationFragment.class.getSimpleName();

    /**
     * Null until the configuration arrives; submitForm ignores clicks until then.
     */
    private RegistrationForm form;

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

    @OnClick(R.id.button_submit)
    void onSubmitClick() {
        submitForm();
    }

    @OnClick(R.id.button_have_code)
    void onHaveCodeClick() {
        openCodeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCustomerConfig();
    }

    /**
     * Both progress bars share the submit button, so it is disabled while either request runs.
     */
    private void setLoading(ProgressBar bar, boolean loading) {
        bar.setVisibility(loading ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(!loading);
    }

    private void loadCustomerConfig() {
        setLoading(centerProgressBar, true);
        ApiClient.getInstance().createCsmsService(AccountApi.class)
                .getCustomerConfig(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(new HashMap<>()))
                .enqueue(new ApiCallback<CustomerConfig>() {
                    @Override
                    protected void onResult(ApiResponse<CustomerConfig> response) {
                        // The response can arrive after the view is destroyed; returning early
                        // avoids touching unbound views.
                        if (getView() == null) {
                            return;
                        }
                        setLoading(centerProgressBar, false);
                        if (response.data != null && response.error == null) {
                            // Only a response with data and no error builds the form; anything
                            // else shows a toast and leaves the sections empty.
                            showForm(new RegistrationForm(getContext(), response.data, null));
                        } else {
                            showError(response);
                        }
                    }
                });
    }

    private void showForm(RegistrationForm form) {
        this.form = form;
        addFields(accountContainer, form.getAccount());
        addFields(generalContainer, form.getGeneral());
        generalContainer.setTitleVisible(false);
        accountContainer.setTitleVisible(false);
        // Containers are cleared before refilling, so showing a form again does not duplicate
        // sections.
        addressSectionsContainer.removeAllViews();
        for (Map.Entry<CustomerConfig.ContactType, List<List<Form.Field<CustomerConfig.CustomerColumn>>>> entry : form.getAddresses().entrySet()) {
            // Each contact type can have several address field lists, and each list gets its own
            // titled section.
            for (List<Form.Field<CustomerConfig.CustomerColumn>> fields : entry.getValue()) {
                FormSectionView section = new FormSectionView(getContext());
                section.getTitleTextView().setText(entry.getKey().getLabel());
                addFields(section, fields);
                addressSectionsContainer.addView(section);
            }
        }
        contactSectionsContainer.removeAllViews();
        for (Map.Entry<CustomerConfig.ContactType, List<Form.Field<CustomerConfig.CustomerColumn>>> entry : form.getContacts().entrySet()) {
            // Contact types without fields get no section.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            FormSectionView section = new FormSectionView(getContext());
            section.getTitleTextView().setText(entry.getKey().getLabel());
            addFields(section, entry.getValue());
            contactSectionsContainer.addView(section);
        }
    }

    private void addFields(FormSectionView section, List<Form.Field<CustomerConfig.CustomerColumn>> fields) {
        // Clearing first means a section shows only the fields of the latest call.
        section.getFieldsContainer().removeAllViews();
        for (Form.Field<CustomerConfig.CustomerColumn> field : fields) {
            TextInputLayout inputLayout = new TextInputLayout(section.getContext());
            inputLayout.setHint(field.getData().getLabel());
            TextInputEditText editText = new TextInputEditText(inputLayout.getContext());
            // Keys containing "password" (for example "repeat_password") and the exact key "pin"
            // get masked input.
            if (field.getKey().contains("password") || "pin".equals(field.getKey())) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            editText.setText(field.getValue());
            inputLayout.addView(editText);
            // The layout is stored on the field so readAndValidate can read the typed text and
            // show errors on it.
            field.setTextInputLayout(inputLayout);
            section.getFieldsContainer().addView(inputLayout);
        }
    }

    /**
     * Order is account, general, addresses, then contacts. readAndValidate compares a repeated
     * password only with a password field that comes earlier in this order.
     */
    private List<Form.Field<CustomerConfig.CustomerColumn>> allFields() {
        List<Form.Field<CustomerConfig.CustomerColumn>> fields = new ArrayList<>(form.getAccount());
        fields.addAll(form.getGeneral());
        for (List<List<Form.Field<CustomerConfig.CustomerColumn>>> addresses : form.getAddresses().values()) {
            for (List<Form.Field<CustomerConfig.CustomerColumn>> address : addresses) {
                fields.addAll(address);
            }
        }
        for (List<Form.Field<CustomerConfig.CustomerColumn>> contacts : form.getContacts().values()) {
            fields.addAll(contacts);
        }
        return fields;
    }

    /**
     * Copies the typed values into the form and marks the required fields left empty, the
     * values that do not match their pattern and a repeated password that differs.
     *
     * @return whether the form can be sent
     */
    private boolean readAndValidate() {
        boolean valid = true;
        String password = null;
        for (Form.Field<CustomerConfig.CustomerColumn> field : allFields()) {
            TextInputLayout inputLayout = field.getTextInputLayout();
            // Fields without a bound input keep their stored value; typed text is trimmed.
            String value = inputLayout != null && inputLayout.getEditText() != null
                    ? inputLayout.getEditText().getText().toString().trim() : field.getValue();
            field.setValue(value);
            CustomerConfig.CustomerColumn column = field.getData();
            String error = null;
            // An empty optional field passes without further checks; an empty required one gets
            // the required message.
            if (TextUtils.isEmpty(value)) {
                if (!column.isOptional()) {
                    error = getString(R.string.message_field_required);
                }
            } else if (!TextUtils.isEmpty(column.getPattern()) && !value.matches(column.getPattern())) {
                // The pattern must match the whole value; the column's own pattern label is
                // preferred as the message.
                error = TextUtils.isEmpty(column.getPatternLabel()) ? getString(R.string.message_field_invalid) : column.getPatternLabel();
            } else if ("password".equals(field.getKey())) {
                // Only a non-empty password that passed its pattern is remembered. Otherwise
                // password stays null, and any non-empty repeat that passes its own pattern gets
                // the mismatch error.
                password = value;
            } else if ("repeat_password".equals(field.getKey()) && !TextUtils.equals(value, password)) {
                error = getString(R.string.message_passwords_differ);
            }
            field.setError(error);
            if (inputLayout != null) {
                inputLayout.setError(error);
            }
            // Every field is checked even after an error, so all messages show at once.
            valid &= error == null;
        }
        // The terms box is required only while it is visible.
        if (termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
            termsCheckBox.setError(getString(R.string.message_field_required));
            valid = false;
        }
        return valid;
    }

    private void submitForm() {
        if (form == null || !readAndValidate()) {
            return;
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(RegistrationForm.class, new RegistrationFormSerializer()).create();
        // The round trip through JSON turns the custom serialization into a generic map for
        // CsmsBody; with Gson, numbers in such a map come back as Double.
        Map<String, Object> params = gson.fromJson(gson.toJson(form, RegistrationForm.class), new TypeToken<Map<String, Object>>() {}.getType());

        setLoading(progressBar, true);
        ApiClient.getInstance().createCsmsService(AccountApi.class)
                .register(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params))
                .enqueue(new ApiCallback<RegistrationResponse>() {
                    @Override
                    protected void onResult(ApiResponse<RegistrationResponse> response) {
                        if (getView() == null) {
                            return;
                        }
                        setLoading(progressBar, false);
                        // Success needs both no error and status 1; any other status is mapped to
                        // a message by CsmsErrorMapper.
                        if (response.error == null && response.status == 1) {
                            openCodeScreen();
                        } else {
                            showError(response);
                        }
                    }
                });
    }

    private void showError(ApiResponse<?> response) {
        // An error object takes precedence; otherwise the message comes from the status code.
        int errorMessage = response.error != null
                ? ErrorMessages.getErrorMessageResId(response.error)
                : CsmsErrorMapper.toMessageResource(response.status);
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void openCodeScreen() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Replacing inside R.id.content and adding to the back stack lets back return to this
        // form.
        transaction.replace(R.id.content, new RegistrationCodeFragment(), RegistrationCodeFragment.TAG);
        transaction.addToBackStack(RegistrationCodeFragment.TAG);
        transaction.commit();
    }
}
