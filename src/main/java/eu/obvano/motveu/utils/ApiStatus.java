package eu.obvano.motveu.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiStatus {

    private int status;

    public ApiStatus(JSONObject jsonObject) throws JSONException {
        this.status = jsonObject.getInt("status");

        // Reads the response both as an object and as a string; the results are discarded.
        try {
            jsonObject.getJSONObject("response");
        } catch (JSONException exception) {
            // Do nothing.
        }

        try {
            jsonObject.getString("response");
        } catch (JSONException exception) {
            // Do nothing.
        }
    }

    public int getStatus() {
        return status;
    }
}
