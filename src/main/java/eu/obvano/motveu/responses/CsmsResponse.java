/*
 * Wraps an API reply as a numeric status plus a payload of type T.
 */
package eu.obvano.motveu.responses;

public class CsmsResponse<T> {
    private int status;
    private T response;

    public T getResponse() {
        return response;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 counts; any other value, including the default 0, means failure.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public String toString() {
        return "CsmsResponse{" +
                "status=" + status +
                ", response=" + response +
                '}';
    }
}
