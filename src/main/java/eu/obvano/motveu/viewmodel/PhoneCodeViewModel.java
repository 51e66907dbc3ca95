/*
 * Holds a RegistrationCodeForm that the layout binds to, and validates its phone and code fields
 * on request. Each validate call sets that field's error to the required-field message when it is
 * empty, or to null otherwise, then recomputes the submit flag from both fields. submitCode sends
 * the phone and code to the account API's registration confirmation with CSMS auth headers, and
 * marks the form as loading until the callback arrives.
 */
package eu.obvano.motveu.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.umtelecom.play.R;

import eu.obvano.motveu.api.AccountApi;
import eu.obvano.motveu.model.CsmsBody;
import eu.obvano.motveu.model.forms.RegistrationCodeForm;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.CsmsCredentials;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewModel for the registration step that confirms the phone number with the code sent to it.
 */
public class PhoneCodeViewModel extends AndroidViewModel {
    private final RegistrationCodeForm form = new RegistrationCodeForm();

    public PhoneCodeViewModel(@NonNull Application application) {
        super(application);
    }

    public RegistrationCodeForm getForm() {
        return form;
    }

    private String requiredError(String value) {
        return TextUtils.isEmpty(value) ? getApplication().getString(R.string.message_field_required) : null;
    }

    private void updateSubmitEnabled() {
        // Submit is enabled only when both fields are non-empty; the field errors play no part in
        // it.
        form.setSubmitEnabled(!TextUtils.isEmpty(form.getPhone()) && !TextUtils.isEmpty(form.getCode()));
    }

    public void validatePhone() {
        form.setPhoneError(requiredError(form.getPhone()));
        updateSubmitEnabled();
    }

    public void validateCode() {
        form.setCodeError(requiredError(form.getCode()));
        updateSubmitEnabled();
    }

    /**
     * Sends the phone number and the code to the CSMS.
     *
     * @return LiveData with the response
     */
    public LiveData<ApiResponse<Object>> submitCode() {
        final MutableLiveData<ApiResponse<Object>> result = new MutableLiveData<>();

        // The values are read when submitCode runs, so later edits to the form do not change this
        // request.
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", form.getPhone());
        params.put("code", form.getCode());

        form.setLoading(true);
        ApiClient.getInstance().createCsmsService(AccountApi.class)
                .confirmRegistration(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params))
                .enqueue(new ApiCallback<Object>() {
                    @Override
                    protected void onResult(ApiResponse<Object> response) {
                        // Clears loading before publishing the response to the LiveData that this
                        // call returned.
                        form.setLoading(false);
                        result.setValue(response);
                    }
                });

        return result;
    }
}
