package eu.obvano.motveu.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import eu.obvano.motveu.model.RegistrationResponse;

import java.lang.reflect.Type;

public class RegistrationResponseDeserializer implements JsonDeserializer<RegistrationResponse> {

  @Override
  public RegistrationResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    String errorMessage;
    try {
      // Case it's an Object: no error
      json.getAsJsonObject();
      errorMessage = null;
    } catch (IllegalStateException e) {
      /*
      Case it's a String or an Array:

      "General Error"

      [{"detail":{"username":["viewers_login [c8a5b15c-b913-4072-ab3a-cc46c50144b0] already exists"]}}]
       */
      errorMessage = json.toString().replaceAll("^\"|\"$", "");
    }

    return new RegistrationResponse(errorMessage);
  }

}
