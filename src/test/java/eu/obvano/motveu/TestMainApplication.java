package eu.obvano.motveu;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Robolectric's stand-in for what Android gives the app before MainApplication.onCreate:
 * the manifest's content providers (FirebaseInitProvider, WorkManagerInitializer) run first,
 * which Robolectric leaves out (robolectric/robolectric#8461), the VM is Dalvik, by which
 * Retrofit delivers its callbacks on the main thread, the network is validated and Google Play
 * services' instance-ID service is there (PlayServices). Robolectric
 * uses this class in place of MainApplication.
 */
public class TestMainApplication extends MainApplication {

    static {
        // Set in the static initializer, before onCreate and before Retrofit reads the VM name.
        // Set any later, its callbacks would not come on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        // the device is online: its network is validated, as WorkManager's CONNECTED constraint asks
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        PlayServices.install(this);
        // Each test is a new process on Android: no instance is left from the previous one.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        try {
            // Fields are reached by name. If a library renames one, getDeclaredField throws and
            // start-up fails with IllegalStateException instead of keeping an old instance.
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                instance.setAccessible(true);
                instance.set(null, null);
            }
            androidx.work.impl.constraints.trackers.Trackers.setInstance(null);
            java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            eu.obvano.motveu.utils.EdgeBlacklist.getInstance().clear(); // no edge blacklisted by an earlier test's player
            com.google.android.exoplayer2.mediacodec.MediaCodecUtil.clearDecoderInfoCache(); // nor its list of the device's codecs
            // Providers are attached before super.onCreate, as on a device, so Firebase and
            // WorkManager are set up when the app's code runs.
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // and its in-memory Realm starts empty
        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            // Runs after super.onCreate, once the app's own start-up is done.
            realm.executeTransaction(io.realm.Realm::deleteAll);
        }
    }
}
