/*
 * Backs a data-bound phone-and-code registration screen, holding the entered values, their error
 * texts, the loading flag and whether submit is enabled. Each setter stores its value first and
 * then fires the matching BR id, so bound views reading back through the getters see the new
 * value. No validation or cross-field logic lives here; callers decide when errors, loading or
 * submit state change.
 */
package eu.obvano.motveu.model.forms;

import androidx.databinding.BaseObservable;

import eu.obvano.motveu.BR;

public class RegistrationCodeForm extends BaseObservable {

    private String code;
    private String codeError;
    private boolean loading;
    private String phone;
    private String phoneError;
    private boolean submitEnabled;

    public String getCode() {
        return code;
    }

    public String getCodeError() {
        return codeError;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneError() {
        return phoneError;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isSubmitEnabled() {
        return submitEnabled;
    }

    /**
     * Assignment must come before notifyPropertyChanged, otherwise a view refreshing on the event
     * would read the old code.
     */
    public void setCode(String code) {
        this.code = code;
        notifyPropertyChanged(BR.code);
    }

    public void setCodeError(String codeError) {
        this.codeError = codeError;
        notifyPropertyChanged(BR.codeError);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyPropertyChanged(BR.loading);
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(BR.phone);
    }

    public void setPhoneError(String phoneError) {
        this.phoneError = phoneError;
        notifyPropertyChanged(BR.phoneError);
    }

    /**
     * Nothing here derives this from code or phone; the enabled state changes only when a caller
     * sets it.
     */
    public void setSubmitEnabled(boolean submitEnabled) {
        this.submitEnabled = submitEnabled;
        notifyPropertyChanged(BR.submitEnabled);
    }
}
