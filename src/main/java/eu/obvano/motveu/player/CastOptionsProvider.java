package eu.obvano.motveu.player;

import android.content.Context;

import com.google.android.gms.cast.framework.q;

import java.util.Collections;
import java.util.List;

public class CastOptionsProvider implements com.google.android.gms.cast.framework.e_2 {

    @Override
    public List<q> a(Context context) {
        return Collections.emptyList();
    }

    @Override
    public com.google.android.gms.cast.framework.c_2 b(Context context) {
        com.google.android.gms.cast.framework.c_2.a_2 builder = new com.google.android.gms.cast.framework.c_2.a_2();
        builder.b("CAST_RECEIVER_APP_ID");
        builder.c(true);
        return builder.a();
    }

}
