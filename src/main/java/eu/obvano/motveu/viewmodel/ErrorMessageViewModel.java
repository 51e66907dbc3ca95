/*
 * Keeps one error message text for anyone sharing this view model; it is null until set.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.ViewModel;

public class ErrorMessageViewModel extends ViewModel {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
