package eu.obvano.motveu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Robolectric's stand-in for Google Play services' instance-ID service, a device service that
 * Robolectric lacks: the com.google.android.gms package holding c2dm.permission.SEND, at a version
 * before 12.0, by which firebase-iid asks for its token by broadcast, and a receiver of that
 * request that answers through the request's messenger with a registration id made for it.
 */
final class PlayServices {

    private PlayServices() {
    }

    static void install(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Below 12.0, the version under which, as the class comment says, firebase-iid asks by
        // broadcast.
        gms.versionCode = 11_000_000;
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        shadowOf(app.getPackageManager()).installPackage(gms);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                Message reply = Message.obtain();
                // The id is built from the request's kid, appid and sender extras, so each request
                // gets its own answer. A missing extra shows up in it as "null".
                reply.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id",
                        request.getStringExtra("kid") + request.getStringExtra("appid") + ":" + request.getStringExtra("sender"));
                try {
                    ((Messenger) request.getParcelableExtra("google.messenger")).send(reply);
                } catch (RemoteException e) {
                    // A failed reply fails the run instead of leaving the app waiting for a token.
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter("com.google.iid.TOKEN_REQUEST"));
    }
}
