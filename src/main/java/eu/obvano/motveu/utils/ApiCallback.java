package eu.obvano.motveu.utils;

import br.umtelecom.play.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.obvano.motveu.responses.CsmsResponse;

import java.io.IOException;

import javax.net.ssl.SSLException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<CsmsResponse<T>> {

    /**
     * Records a {@link MiddlewareException} with Crashlytics for the provided response status if
     * the mapped message resource identifier for the status is {@link R.string#message_generic_api_error}.
     *
     * @param status   The response status.
     * @param response The response, typically an error JSON response.
     */
    private void recordMiddlewareError(int status, String response) {
        if (MiddlewareErrorMapper.toMessageResource(status) == R.string.message_generic_api_error
                && CsmsErrorMapper.toMessageResource(status) == R.string.message_generic_api_error) {
            FirebaseCrashlytics.getInstance().recordException(
                    new MiddlewareException(status, response));
        }
    }

    /**
     * Records non-network exceptions with Crashlytics.
     *
     * @param throwable The {@link Throwable} to record.
     */
    private void recordNonNetworkException(Throwable throwable) {
        // Record SSLExceptions and everything that is not an IOException.
        if (throwable instanceof SSLException || !(throwable instanceof IOException)) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    @Override
    public final void onFailure(Call<CsmsResponse<T>> call, Throwable throwable) {
        if (!call.isCanceled()) {
            throwable.printStackTrace();
            onError(throwable);
        }
    }

    @Override
    public final void onResponse(Call<CsmsResponse<T>> call, Response<CsmsResponse<T>> response) {
        CsmsResponse<T> contentResponse = response.body();
        if (contentResponse != null && contentResponse.isSuccess() && contentResponse.getResponse() != null) {
            onSuccess(contentResponse.getResponse());
        } else if (contentResponse != null) {
            onMiddlewareError(contentResponse.getStatus(), contentResponse.getResponse());
        } else {
            onError(new IllegalStateException("Middleware request succeeded but response.body().getResponse() is null."));
        }
    }

    /**
     * Called when a request fails for any reason. Can be implemented by subclasses if they need to
     * perform custom behavior in case of errors.
     *
     * @param throwable The throwable.
     */
    protected void onError(Throwable throwable) {
        recordNonNetworkException(throwable);
        onResult(ApiResponse.withError(throwable));
    }

    /**
     * Called when a request fails due to a middleware error. The status is a middleware status code
     * and a body of type T is (perhaps) returned with the response.
     *
     * @param status The status code.
     * @param body    The response body. May be null.
     */
    protected void onMiddlewareError(int status, T body) {
        String response = body != null ? body.toString() : null;
        recordMiddlewareError(status, response);
        onResult(ApiResponse.withStatusAndData(status, body));
    }

    /**
     * Called when a request succeeds. Receives a body of type T.
     *
     * @param body The body.
     */
    protected void onSuccess(T body) {
        onResult(ApiResponse.success(body));
    }

    /**
     * Called when a request completes successfully or with errors. The result may be a successful
     * response or an error.
     *
     * @param response The response object.
     */
    protected void onResult(ApiResponse<T> response) {
    }
}
