/*
 * Holds a string-keyed map of values, kept by reference without copying.
 */
package eu.obvano.motveu.model;

import java.util.Map;

public class MwBody {
    private final Map<String, Object> data;

    public MwBody(Map<String, Object> data) {
        this.data = data;
    }
}
