package eu.obvano.motveu.utils;

public class IntState {

    private static int value;

    public static int getValue() {
        return value;
    }

    public static void reset() {
        setValue(0);
    }

    public static void setValue(int value) {
        IntState.value = value;
    }
}
