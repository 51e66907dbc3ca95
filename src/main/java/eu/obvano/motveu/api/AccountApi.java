/*
 * Declares the Retrofit endpoints for sign-in, social and standard registration, portal lookup,
 * customer data and app configuration. Retrofit turns each method into a POST whose relative path
 * is joined to the client's base URL. Every method except getAppConfig takes a header map built by
 * the caller and a CsmsBody, which the configured converter serializes as the request body. Each
 * returned Call does nothing until it is executed or enqueued, and a Call runs only once, so a
 * retry needs clone(). Payloads arrive wrapped in CsmsResponse; endpoints typed Object leave the
 * payload shape for the caller to interpret.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.CsmsBody;
import eu.obvano.motveu.model.Customer;
import eu.obvano.motveu.model.CustomerConfig;
import eu.obvano.motveu.model.Portal;
import eu.obvano.motveu.model.RegistrationResponse;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.POST;

public interface AccountApi {
    @POST("devices/motv/apiLogin")
    Call<CsmsResponse<Object>> login(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    /**
     * Takes the same header and body shapes as login and differs only in the route, so the
     * CsmsBody contents must match what this route expects.
     */
    @POST("devices/motv/apiLoginWithToken")
    Call<CsmsResponse<Object>> loginWithToken(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("devices/facebook/register")
    Call<CsmsResponse<Object>> registerFacebook(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("devices/google/register")
    Call<CsmsResponse<Object>> registerGoogle(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("devices/motv/getPortal")
    Call<CsmsResponse<Portal>> getPortal(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    /**
     * register and finishSocialRegistration both yield a RegistrationResponse, while the provider
     * register calls above return untyped payloads.
     */
    @POST("devices/motv/apiRegister")
    Call<CsmsResponse<RegistrationResponse>> register(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("devices/motv/finishSocialRegistration")
    Call<CsmsResponse<RegistrationResponse>> finishSocialRegistration(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("devices/motv/apiConfirmRegistration")
    Call<CsmsResponse<Object>> confirmRegistration(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("customer/getData")
    Call<CsmsResponse<Customer>> getCustomerData(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    @POST("customer/getCustomerConfig")
    Call<CsmsResponse<CustomerConfig>> getCustomerConfig(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body CsmsBody body
    );

    /**
     * The only endpoint with no headers and no body. The provider string fills the {provider}
     * segment, and Retrofit URL-encodes it, so a value containing a slash is sent as %2F rather
     * than as a new path segment.
     */
    @POST("app/config/{provider}")
    Call<CsmsResponse<Object>> getAppConfig(
            @Path("provider") String provider
    );
}
