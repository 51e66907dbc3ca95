/*
 * Holds one error message, fixed at construction and returned unchanged, null included.
 */
package eu.obvano.motveu.model;

public class RegistrationResponse {

    private final String errorMessage;

    public RegistrationResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
