package eu.obvano.motveu.utils;

import android.content.Context;
import android.content.Intent;

import eu.obvano.motveu.responses.CsmsResponse;

import java.io.IOException;

public class ExpiredTokenInterceptor implements i.u {
    private final Context appContext;
    private final com.google.gson.f_2 gson;

    public ExpiredTokenInterceptor(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.gson = new com.google.gson.g_2().b();
    }

    @Override
    public i.c0 a(i.u.a_2 chain) throws IOException {
        i.c0 response = chain.c(chain.g());
        i.d0 responseBody = response.p().c().a();
        if (responseBody != null) {
            String body = responseBody.p(); // buffer in memory, get String

            try {
                CsmsResponse csmsResponse = gson.j(body, CsmsResponse.class);
                // 103 is the token expired status
                if (csmsResponse.getStatus() == 103) {
                    Intent intent = new Intent("notification_token_expired");
                    b.o.a.a_2.b(appContext).d(intent);
                }
            } catch (Exception e) {
                // In case we can't deserialize as a CSMS Json object, it probably isn't
                e.printStackTrace();
            }

            // Create a new response with the same body we just had to buffer in order to inspect
            // (which is consumed so we need a new one)
            i.c0.a_2 builder = response.p();
            builder.b(i.d0.m(responseBody.j(), body));
            response = builder.c();
        }

        return response;
    }
}
