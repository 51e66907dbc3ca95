package eu.obvano.motveu.utils;

/**
 * Callback without arguments.
 */
public interface ActionCallback {

    void invoke();
}
