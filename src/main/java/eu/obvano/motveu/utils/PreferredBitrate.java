/*
 * Holds one process-wide bitrate in a static field; zero is both its initial and its reset value.
 */
package eu.obvano.motveu.utils;

public class PreferredBitrate {

    private static int value;

    public static int getValue() {
        return value;
    }

    public static void reset() {
        setValue(0);
    }

    public static void setValue(int value) {
        PreferredBitrate.value = value;
    }
}
