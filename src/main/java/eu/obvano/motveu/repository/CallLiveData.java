/*
 * Wraps a Retrofit call in LiveData: the request starts when an observer becomes active and its
 * result is posted once, a call already executed is cloned, and going inactive cancels it.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.MutableLiveData;

import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiResponse;

import retrofit2.Call;

public class CallLiveData<T> extends MutableLiveData<ApiResponse<T>> {
    private Call<CsmsResponse<T>> call;

    private boolean loaded;

    public CallLiveData(Call<CsmsResponse<T>> call) {
        this.call = call;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (!loaded) {
            // Re-use previous call if still available, cloning otherwise
            if (call.isExecuted()) {
                // A Retrofit Call runs only once, so a used one is replaced by a fresh copy.
                call = call.clone();
            }
            call.enqueue(new ApiCallback<T>() {
                @Override
                protected void onResult(ApiResponse<T> result) {
                    super.onResult(result);
                    postValue(result);
                    // Setting loaded after the result stops later activations from requesting
                    // again.
                    loaded = true;
                }
            });
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (call.isExecuted()) {
            call.cancel();
        }
    }
}
