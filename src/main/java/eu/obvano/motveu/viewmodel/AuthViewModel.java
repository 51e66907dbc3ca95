/*
 * Signs a user in against the CSMS account API by password, by token or by session id, and loads
 * the portal record. Each request puts its parameters in a map, wraps the map in a CsmsBody, adds
 * auth headers from CsmsCredentials and enqueues the call. The callback turns the outcome into an
 * ApiResponse and puts it in a LiveData that is handed back to the caller. Portal loading relies
 * on setPortalId having run first, and it caches the loaded portal for getPortal. The password and
 * portal calls are kept in fields so onCleared can cancel them.
 */
package eu.obvano.motveu.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.api.AccountApi;
import eu.obvano.motveu.model.CsmsBody;
import eu.obvano.motveu.model.Portal;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.MiddlewareException;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.CsmsCredentials;
import eu.obvano.motveu.utils.ApiClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class AuthViewModel extends ViewModel {

    private int portalId;
    private AccountApi csmsApi;
    private MutableLiveData<ApiResponse<LoginResponse>> loginResult;
    /**
     * Held so onCleared can cancel an unfinished password login; token and session calls are not
     * stored, so clearing does not cancel them.
     */
    private Call<CsmsResponse<Object>> loginCall;
    private Call<CsmsResponse<Portal>> portalCall;
    private Portal portal;
    private Gson gson;

    public AuthViewModel() {

        csmsApi = ApiClient.getInstance().createCsmsService(AccountApi.class);
        gson = new Gson();
    }

    @Override protected void onCleared() {

        if (loginCall != null) {
            loginCall.cancel();
            loginCall = null;
        }

        if (portalCall != null) {
            portalCall.cancel();
        }

        // After clearing, any later request method dereferences a null csmsApi and throws
        // NullPointerException.
        csmsApi = null;

        super.onCleared();
    }

    public Portal getPortal() {

        // Null until a loadPortal request succeeds.
        return portal;
    }

    /**
     * Posts the token to registerFacebook and returns a fresh LiveData per call that receives this
     * request's outcome.
     */
    public LiveData<ApiResponse<LoginResponse>> loginWithToken(String token) {

        final MutableLiveData<ApiResponse<LoginResponse>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("token", token);

        csmsApi.registerFacebook(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params)).enqueue(new ApiCallback<Object>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, Object response) {

                super.onMiddlewareError(code, response);

                // Code 104 comes with a payload that is passed on in the exception
                final String json = gson.toJson(response);
                // Gson serializes a null payload as the text "null", which is not empty, so a 104
                // without a payload is still wrapped in a MiddlewareException. Any other code
                // reaches the caller only as a bare status.
                if (code == 104 && !TextUtils.isEmpty(json)) {
                    result.setValue(ApiResponse.withError(new MiddlewareException(code, json)));
                } else {
                    result.setValue(ApiResponse.withStatus(code));
                }
            }

            @Override protected void onSuccess(Object response) {

                super.onSuccess(response);

                // The body arrives untyped, so it is turned back into JSON and parsed again as
                // LoginResponse. A parse failure goes through onError, so the caller sees it as an
                // error response on the same LiveData.
                final String json = gson.toJson(response);

                try {
                    final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                    result.setValue(ApiResponse.success(loginResponse));
                } catch (JsonSyntaxException e) {
                    onError(e);
                }
            }
        });

        return result;
    }

    /**
     * Same flow as loginWithToken, but the session id is sent under the "token" key to
     * registerGoogle.
     */
    public LiveData<ApiResponse<LoginResponse>> loginWithSession(String sessionId) {

        final MutableLiveData<ApiResponse<LoginResponse>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("token", sessionId);

        csmsApi.registerGoogle(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params)).enqueue(new ApiCallback<Object>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, Object response) {

                super.onMiddlewareError(code, response);

                // Code 104 comes with a payload that is passed on in the exception
                final String json = gson.toJson(response);
                if (code == 104 && !TextUtils.isEmpty(json)) {
                    result.setValue(ApiResponse.withError(new MiddlewareException(code, json)));
                } else {
                    result.setValue(ApiResponse.withStatus(code));
                }
            }

            @Override protected void onSuccess(Object response) {

                super.onSuccess(response);

                final String json = gson.toJson(response);

                try {
                    final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                    result.setValue(ApiResponse.success(loginResponse));
                } catch (JsonSyntaxException e) {
                    onError(e);
                }
            }
        });

        return result;
    }

    public LiveData<ApiResponse<LoginResponse>> login(String username, String password) {

        // Each call replaces this field, and the callback reads the field only when the response
        // arrives, so an older request's result lands in the newest LiveData.
        loginResult = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("login", username);
        params.put("password", password);

        loginCall = csmsApi.login(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params));
        loginCall.enqueue(new ApiCallback<Object>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                loginResult.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, Object response) {

                super.onMiddlewareError(code, response);

                // Unlike the token flows, a code 104 payload is dropped here and only the status
                // code reaches the caller.
                loginResult.setValue(ApiResponse.withStatus(code));
            }

            @Override protected void onSuccess(Object result) {

                super.onSuccess(result);

                final String json = gson.toJson(result);

                try {
                    final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                    loginResult.setValue(ApiResponse.success(loginResponse));
                } catch (JsonSyntaxException e) {
                    onError(e);
                }
            }
        });

        return loginResult;
    }

    public LiveData<ApiResponse<Portal>> loadPortal() {

        final MutableLiveData<ApiResponse<Portal>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        // Holds 0 unless setPortalId was called before this request.
        params.put("motvPortalsId", portalId);

        portalCall = csmsApi.getPortal(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params));
        portalCall.enqueue(new ApiCallback<Portal>() {
            // Every outcome, success or failure, is forwarded unchanged to the returned LiveData.
            @Override protected void onResult(ApiResponse<Portal> response) {

                super.onResult(response);

                result.setValue(response);
            }

            @Override protected void onSuccess(Portal portal) {

                // Caches the portal for getPortal; the field is set before the base handler runs.
                AuthViewModel.this.portal = portal;

                super.onSuccess(portal);
            }
        });

        return result;
    }

    /**
     * Only loadPortal reads this value, so it must be set before that call.
     */
    public void setPortalId(int portalId) {

        this.portalId = portalId;
    }
}
