/*
 * Unchecked exception that carries a status code and a response object; the no-argument form uses
 * status -1 and a null response.
 */
package eu.obvano.motveu.exceptions;

public class ProxyException extends RuntimeException {

    private final int status;

    private final Object response;

    public ProxyException(final int status, final Object response) {
        this.status = status;
        this.response = response;
    }

    public ProxyException() {
        this(-1, null);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ProxyException{" +
               "status=" + status +
               ", response=" + response +
               '}';
    }
}
