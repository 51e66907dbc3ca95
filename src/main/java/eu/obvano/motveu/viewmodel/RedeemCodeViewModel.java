/*
 * Sends a code to the middleware's QR-code login endpoint for the logged-in customer's profile and
 * exposes the outcome as LiveData. The tokens and profile given to the constructor are kept to
 * build the headers of each request.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewModel for RedeemCode Screen
 */
public class RedeemCodeViewModel extends ViewModel {
    private final CustomerApi service;
    private final LoginResponse loginResponse;
    private final Profile profile;

    /**
     * Default class constructor
     *
     * @param loginResponse LoginResponse instance
     * @param profile       Profile instance
     */
    RedeemCodeViewModel(LoginResponse loginResponse, Profile profile) {
        super();
        this.loginResponse = loginResponse;
        this.profile = profile;
        service = ApiClient.getInstance().createMwService(CustomerApi.class);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Sends the given code to the middleware
     *
     * @param code Code to redeem
     * @return LiveData with response
     */
    public LiveData<ApiResponse<Object>> redeemCode(long code) {
        // A new LiveData per call, so each redeem attempt is observed on its own; it holds no
        // value until the callback fires.
        MutableLiveData<ApiResponse<Object>> result = new MutableLiveData<>();

        Map<String, Object> body = new HashMap<>();
        // The numeric code goes under the key "code" in the request body.
        body.put("code", code);
        // Headers carry the customer token and the profile id; the call is enqueued
        // asynchronously, so this method returns before the response arrives.
        service.loginWithQRCode(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(body)).enqueue(new ApiCallback<Object>() {
            @Override
            protected void onResult(ApiResponse<Object> apiResponse) {
                // The base callback handles the response first, then the ApiResponse is published
                // as received.
                super.onResult(apiResponse);
                result.setValue(apiResponse);
            }
        });

        return result;
    }
}
