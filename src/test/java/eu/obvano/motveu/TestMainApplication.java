package eu.obvano.motveu;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Robolectric's stand-in for what Android gives the app before MainApplication.onCreate:
 * the manifest's content providers (FirebaseInitProvider, WorkManagerInitializer) run first,
 * which Robolectric leaves out (robolectric/robolectric#8461), and the VM is Dalvik, by which
 * Retrofit delivers its callbacks on the main thread. Robolectric uses this class in place of
 * MainApplication.
 */
public class TestMainApplication extends MainApplication {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        // Each test is a new process on Android: no instance is left from the previous one.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        try {
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
