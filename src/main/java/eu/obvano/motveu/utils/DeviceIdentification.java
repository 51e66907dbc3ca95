/*
 * Holds three process-wide strings describing this install and device, filled by init and read
 * through the getters. init must run before any getter, or each getter throws
 * IllegalStateException; a later init recomputes the strings but reuses the stored installation
 * id.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class DeviceIdentification {
    /**
     * Random UUID kept in the private "sprefs" preferences, so later launches read back the same
     * value.
     */
    private static String installationId;
    private static String platform;
    private static String deviceInfo;

    public static String getInstallationId() {
        if (installationId == null) {
            throw new IllegalStateException("DeviceIdentification has not been initialized.");
        }
        return installationId;
    }

    public static String getPlatform() {
        if (platform == null) {
            throw new IllegalStateException("DeviceIdentification has not been initialized.");
        }
        return platform;
    }

    public static String getDeviceInfo() {
        if (deviceInfo == null) {
            throw new IllegalStateException("DeviceIdentification has not been initialized.");
        }
        return deviceInfo;
    }

    public static void init(Context context) {
        platform = "android";

        SharedPreferences prefs = context.getSharedPreferences("sprefs", Context.MODE_PRIVATE);
        installationId = prefs.getString("installation_uuid", null);
        if (installationId == null) {
            // Create a new one
            installationId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("installation_uuid", installationId);
            // apply writes in the background, but the field is already set, so the getters see the
            // new id at once.
            editor.apply();
        }

        // Locale.US keeps the SDK number in ASCII digits, giving a form like "<manufacturer>
        // <device>, SDK28".
        deviceInfo = String.format(Locale.US, "%s %s, SDK%d",
                Build.MANUFACTURER,
                Build.DEVICE,
                Build.VERSION.SDK_INT);
    }
}
