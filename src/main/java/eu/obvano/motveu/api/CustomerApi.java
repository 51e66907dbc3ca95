/*
 * Declares the customer endpoints under public/customer: fetching customer data typed as Customer,
 * and a QR-code login whose untyped payload the caller interprets. Both send a header map along
 * with an MwBody.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.Customer;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CustomerApi {
    @POST("public/customer/getData")
    Call<CsmsResponse<Customer>> getCustomerData(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/customer/loginWithQRCode")
    Call<CsmsResponse<Object>> loginWithQRCode(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);
}
