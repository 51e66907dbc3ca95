/*
 * Fetches a provider's app configuration from a separately configured server and can wipe the
 * whole local Realm database. The constructor builds its own Retrofit client against a base URL
 * taken from shared preferences, falling back to a string resource, and opens a Realm instance.
 * onCleared cancels the latest provider request and then closes that Realm. Each public call
 * returns a fresh LiveData that its async callback sets.
 */
package eu.obvano.motveu.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.umtelecom.play.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.api.AccountApi;
import eu.obvano.motveu.model.Provider;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiResponse;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ViewModel for Providers Screen
 */
public class ProviderViewModel extends AndroidViewModel {
    /**
     * Holds only the call from the latest getProvider invocation; this is the one onCleared
     * cancels.
     */
    private Call<CsmsResponse<Object>> pendingRequest;

    /**
     * Opened in the constructor and owned by this ViewModel until onCleared closes it.
     */
    private final Realm realm;
    private Gson gson;
    private AccountApi api;

    /**
     * Default class constructor
     */
    public ProviderViewModel(Application application) {
        super(application);
        realm = Realm.getDefaultInstance();
        gson = new Gson();

        Retrofit.Builder builder = new Retrofit.Builder();
        // The preference is read once per construction, so a changed provider_url only takes
        // effect for a ViewModel created afterwards.
        builder.baseUrl(getProviderBaseUrl(application));
        builder.addConverterFactory(GsonConverterFactory.create());
        api = builder.build().create(AccountApi.class);
    }

    /** The providers' server: R.string.provider_config_base, or the "sprefs" setting provider_url. */
    private static String getProviderBaseUrl(Context context) {
        return context.getSharedPreferences("sprefs", Context.MODE_PRIVATE)
                .getString("provider_url", context.getString(R.string.provider_config_base));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The request is cancelled before the Realm is closed, while the ViewModel is being torn
        // down.
        if (pendingRequest != null) pendingRequest.cancel();
        realm.close();
    }

    /**
     * Runs an asynchronous Realm transaction
     *
     * @return LiveData with true on success, an empty response on failure
     */
    public LiveData<ApiResponse<Boolean>> clearDatabase() {
        MutableLiveData<ApiResponse<Boolean>> result = new MutableLiveData<>();
        // Realm runs deleteAll on a background thread and delivers both callbacks on the calling
        // thread, which is why setValue can be used. A failure reports ApiResponse.empty() rather
        // than an error.
        realm.executeTransactionAsync(
                realm -> realm.deleteAll(),
                () -> result.setValue(ApiResponse.success(true)),
                error -> {
                    error.printStackTrace();
                    result.setValue(ApiResponse.empty());
                }
        );
        return result;
    }

    /**
     * Requests a provider object from the API
     *
     * @param providerId Provider identification string
     * @return LiveData with provider result
     */
    public LiveData<ApiResponse<Provider>> getProvider(String providerId) {
        MutableLiveData<ApiResponse<Provider>> result = new MutableLiveData<>();
        // Replaces any earlier stored call, so pendingRequest always refers to this newest
        // request.
        pendingRequest = api.getAppConfig(providerId);
        pendingRequest.enqueue(new ApiCallback<Object>() {
            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                result.setValue(ApiResponse.withError(error));
            }

            @Override
            protected void onMiddlewareError(int statusCode, Object body) {
                super.onMiddlewareError(statusCode, body);
                result.setValue(ApiResponse.withStatus(statusCode));
            }

            @Override
            protected void onSuccess(Object body) {
                super.onSuccess(body);
                // The body arrives as a generic Gson object tree and is round-tripped through JSON
                // text to bind it to Provider. A parse failure is routed through onError, so the
                // caller receives withError instead of a success.
                String json = gson.toJson(body);
                try {
                    Provider item = gson.fromJson(json, Provider.class);
                    result.setValue(ApiResponse.success(item));
                } catch (JsonSyntaxException ex) {
                    onError(ex);
                }
            }
        });
        return result;
    }
}
