package eu.obvano.motveu.utils;

import android.content.Context;
import android.content.Intent;

import eu.obvano.motveu.responses.CsmsResponse;

import java.io.IOException;

public class ExpiredTokenInterceptor implements okhttp3.Interceptor {
    private final Context appContext;
    private final com.google.gson.Gson gson;

    public ExpiredTokenInterceptor(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.gson = new com.google.gson.GsonBuilder().create();
    }

    @Override
    public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        okhttp3.Response response = chain.proceed(chain.request());
        okhttp3.ResponseBody responseBody = response.newBuilder().build().body();
        if (responseBody != null) {
            String body = responseBody.string(); // buffer in memory, get String

            try {
                CsmsResponse csmsResponse = gson.fromJson(body, CsmsResponse.class);
                // 103 is the token expired status
                if (csmsResponse.getStatus() == 103) {
                    Intent intent = new Intent("notification_token_expired");
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // In case we can't deserialize as a CSMS Json object, it probably isn't
                e.printStackTrace();
            }

            // Create a new response with the same body we just had to buffer in order to inspect
            // (which is consumed so we need a new one)
            okhttp3.Response.Builder builder = response.newBuilder();
            builder.body(okhttp3.ResponseBody.create(responseBody.contentType(), body));
            response = builder.build();
        }

        return response;
    }
}
