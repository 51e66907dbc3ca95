package eu.obvano.motveu.utils;

import android.content.Context;

import br.umtelecom.play.R;

import eu.obvano.motveu.model.CustomerConfig;
import eu.obvano.motveu.model.RegistrationResponse;
import eu.obvano.motveu.model.forms.RegistrationForm;

import java.util.concurrent.TimeUnit;

import retrofit2.w.a.a_2;

/**
 * Encapsulates multiple retrofit clients, providing access to CSMS
 * services and MW services.
 *
 */
public class ApiClient {

    private static ApiClient instance;

    public static ApiClient getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new ApiClient(context);
    }

    private final String csmsBaseUrl;
    private final String mwBaseUrl;
    private final int defaultVendorId;
    private final int defaultPortalId;
    private final i.x httpClient;

    private com.google.gson.f_2 gson;
    private retrofit2.r csmsRetrofit;
    private retrofit2.r mwRetrofit;
    private int vendorId;
    private int portalId;

    private ApiClient(Context context) {

        Context applicationContext = context.getApplicationContext();

        csmsBaseUrl = applicationContext.getString(R.string.api_csms_base);
        mwBaseUrl = applicationContext.getString(R.string.api_mw_base);
        defaultVendorId = applicationContext.getResources().getInteger(R.integer.api_mw_vendor_id);
        defaultPortalId = applicationContext.getResources().getInteger(R.integer.api_portal_id);

        i.x.b_2 builder = new i.x.b_2();

        builder.d(1, TimeUnit.MINUTES);
        builder.f(1, TimeUnit.MINUTES);
        builder.e(5, TimeUnit.SECONDS);
        builder.a(new ExpiredTokenInterceptor(applicationContext));
        httpClient = builder.b();

        com.google.gson.g_2 gsonBuilder = new com.google.gson.g_2();
        gsonBuilder.d("yyyy-MM-dd'T'HH:mm:ssZ");
        gsonBuilder.c(CustomerConfig.class, new CustomerConfigDeserializer());
        gsonBuilder.c(RegistrationForm.class, new RegistrationFormSerializer());
        gsonBuilder.c(RegistrationResponse.class, new RegistrationResponseDeserializer());
        gson = gsonBuilder.b();

        resetToDefaults();
    }

    private void buildRetrofit(String csmsBaseUrl, String mwBaseUrl) {

        retrofit2.r.b_2 csmsBuilder = new retrofit2.r.b_2();
        csmsBuilder.b(csmsBaseUrl);
        csmsBuilder.a(a_2.g(gson));
        csmsBuilder.f(httpClient);
        csmsRetrofit = csmsBuilder.d();

        retrofit2.r.b_2 mwBuilder = new retrofit2.r.b_2();
        mwBuilder.b(mwBaseUrl);
        mwBuilder.a(a_2.g(gson));
        mwBuilder.f(httpClient);
        mwRetrofit = mwBuilder.d();
    }

    public <T> T createCsmsService(java.lang.Class<T> serviceClass) {
        return csmsRetrofit.c(serviceClass);
    }

    public <T> T createMwService(java.lang.Class<T> serviceClass) {
        return mwRetrofit.c(serviceClass);
    }

    public String getCsmsBaseUrl() {
        return csmsRetrofit != null
                ? csmsRetrofit.a().toString()
                : csmsBaseUrl;
    }

    public String getMwBaseUrl() {
        return mwRetrofit != null
                ? mwRetrofit.a().toString()
                : mwBaseUrl;
    }

    public i.x getHttpClient() {
        return httpClient;
    }

    public int getPortalId() {
        return portalId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void resetToDefaults() {
        vendorId = defaultVendorId;
        portalId = defaultPortalId;
        buildRetrofit(csmsBaseUrl, mwBaseUrl);
    }

    public void configure(String csmsBaseUrl, String mwBaseUrl, int vendorId, int portalId) {
        this.vendorId = vendorId;
        this.portalId = portalId;
        buildRetrofit(csmsBaseUrl, mwBaseUrl);
    }
}
