/*
 * Builds one shared set of HTTP clients from Android resources: a single OkHttpClient, with fixed
 * timeouts and a token interceptor, and a single Gson with custom adapters back two Retrofit
 * instances, one for the CSMS base URL and one for the MW base URL. Callers must run initialize
 * before getInstance, then obtain service interfaces from either Retrofit. The configure method
 * swaps URLs and ids at runtime, and resetToDefaults restores the values read from resources.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import br.umtelecom.play.R;

import eu.obvano.motveu.model.CustomerConfig;
import eu.obvano.motveu.model.RegistrationResponse;
import eu.obvano.motveu.model.forms.RegistrationForm;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Encapsulates multiple retrofit clients, providing access to CSMS
 * services and MW services.
 *
 */
public class ApiClient {

    /**
     * Null until initialize runs, so any getInstance call depends on that call having happened
     * first.
     */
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
    private final okhttp3.OkHttpClient httpClient;

    private com.google.gson.Gson gson;
    private retrofit2.Retrofit csmsRetrofit;
    private retrofit2.Retrofit mwRetrofit;
    private int vendorId;
    private int portalId;

    /**
     * Keeps only the application context, and reads every default URL and id from resources.
     */
    private ApiClient(Context context) {

        Context applicationContext = context.getApplicationContext();

        csmsBaseUrl = applicationContext.getString(R.string.api_csms_base);
        mwBaseUrl = applicationContext.getString(R.string.api_mw_base);
        defaultVendorId = applicationContext.getResources().getInteger(R.integer.api_mw_vendor_id);
        defaultPortalId = applicationContext.getResources().getInteger(R.integer.api_portal_id);

        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);
        // Reads time out after 5 seconds while connects and writes allow a minute, so a stalled
        // response fails much sooner than a slow connection.
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.addInterceptor(new ExpiredTokenInterceptor(applicationContext));
        httpClient = builder.build();

        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // The Z pattern expects numeric offsets such as +0200, with no colon.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        gsonBuilder.registerTypeAdapter(CustomerConfig.class, new CustomerConfigDeserializer());
        gsonBuilder.registerTypeAdapter(RegistrationForm.class, new RegistrationFormSerializer());
        gsonBuilder.registerTypeAdapter(RegistrationResponse.class, new RegistrationResponseDeserializer());
        gson = gsonBuilder.create();

        // Builds the first Retrofit pair here, so both service factories work as soon as the
        // constructor returns.
        resetToDefaults();
    }

    /**
     * Both instances share one OkHttpClient and one Gson, so the interceptor and the custom
     * adapters apply to either service. Retrofit rejects a base URL that lacks a trailing slash.
     */
    private void buildRetrofit(String csmsBaseUrl, String mwBaseUrl) {

        retrofit2.Retrofit.Builder csmsBuilder = new retrofit2.Retrofit.Builder();
        csmsBuilder.baseUrl(csmsBaseUrl);
        csmsBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        csmsBuilder.client(httpClient);
        csmsRetrofit = csmsBuilder.build();

        retrofit2.Retrofit.Builder mwBuilder = new retrofit2.Retrofit.Builder();
        mwBuilder.baseUrl(mwBaseUrl);
        mwBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        mwBuilder.client(httpClient);
        mwRetrofit = mwBuilder.build();
    }

    /**
     * A service stays bound to the Retrofit that created it. Create it again after configure or
     * resetToDefaults to pick up the new URLs.
     */
    public <T> T createCsmsService(java.lang.Class<T> serviceClass) {
        return csmsRetrofit.create(serviceClass);
    }

    public <T> T createMwService(java.lang.Class<T> serviceClass) {
        return mwRetrofit.create(serviceClass);
    }

    /**
     * Reports the URL currently in use. After configure, this differs from the resource default
     * kept in the field.
     */
    public String getCsmsBaseUrl() {
        return csmsRetrofit != null
                ? csmsRetrofit.baseUrl().toString()
                : csmsBaseUrl;
    }

    public String getMwBaseUrl() {
        return mwRetrofit != null
                ? mwRetrofit.baseUrl().toString()
                : mwBaseUrl;
    }

    public okhttp3.OkHttpClient getHttpClient() {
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

    /**
     * The parameters shadow the URL fields, so the resource defaults survive for a later
     * resetToDefaults.
     */
    public void configure(String csmsBaseUrl, String mwBaseUrl, int vendorId, int portalId) {
        this.vendorId = vendorId;
        this.portalId = portalId;
        buildRetrofit(csmsBaseUrl, mwBaseUrl);
    }
}
