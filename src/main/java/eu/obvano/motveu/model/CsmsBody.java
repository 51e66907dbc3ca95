/*
 * Keeps the caller's string-keyed value map as one final field.
 */
package eu.obvano.motveu.model;

import java.util.Map;

public class CsmsBody {

    private final Map<String, Object> data;

    public CsmsBody(Map<String, Object> data) {
        this.data = data;
    }

}
