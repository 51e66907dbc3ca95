/*
 * Builds a CustomerConfig from a JSON object by hand with Gson. deserialize reads four sections,
 * each an object whose property names become entry keys: two are parsed as customer columns and
 * two as contact types, and a section of the wrong shape falls back to an empty list. The device
 * type is taken from the "motv" entry under "deviceTypes" and is required, so its absence aborts
 * parsing with an exception.
 */
package eu.obvano.motveu.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import eu.obvano.motveu.model.CustomerConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerConfigDeserializer implements JsonDeserializer<CustomerConfig> {

  private static CustomerConfig.ContactType parseContactType(String key, JsonObject json) {
    // Every attribute here is optional: label falls back to the map key, pattern and patternLabel
    // to null, and min and max to 0.
    String label = json.get("label") != null ? json.get("label").getAsString() : key;
    String pattern = json.get("pattern") != null ? json.get("pattern").getAsString() : null;
    String patternLabel = json.get("patternLabel") != null ? json.get("patternLabel").getAsString() : null;
    int min = json.get("min") != null ? json.get("min").getAsInt() : 0;
    int max = json.get("max") != null ? json.get("max").getAsInt() : 0;

    return new CustomerConfig.ContactType(key, label, pattern, patternLabel, min, max);
  }

  private static List<CustomerConfig.ContactType> parseContactTypes(JsonObject json) {
    List<CustomerConfig.ContactType> list = new ArrayList<>();
    if (json == null) {
      return list;
    }

    // Entries keep the JSON object's iteration order, and each value must itself be an object or
    // getAsJsonObject throws.
    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
      list.add(parseContactType(entry.getKey(), entry.getValue().getAsJsonObject()));
    }

    return list;
  }

  private static CustomerConfig.CustomerColumn parseCustomerColumn(String key, JsonObject json, JsonDeserializationContext context) {
    // Unlike contact types, label, type, optional and order are required: a missing one makes
    // json.get return null and the getter call throws NullPointerException, which ends the whole
    // deserialization.
    String label = json.get("label").getAsString();
    String type = json.get("type").getAsString();
    boolean optional = json.get("optional").getAsBoolean();
    int order = json.get("order").getAsInt();
    // Options go through the context as a raw Map, and an absent options object gives null rather
    // than an empty map.
    Map<String, String> options = (json.getAsJsonObject("options") != null)
        ? context.<Map<String, String>>deserialize(json.getAsJsonObject("options"), Map.class)
        : null;

    return new CustomerConfig.CustomerColumn(key, label, type, null, null, options, optional, order);
  }

  private static List<CustomerConfig.CustomerColumn> parseCustomerColumns(JsonObject json, JsonDeserializationContext context) {
    List<CustomerConfig.CustomerColumn> list = new ArrayList<>();
    if (json == null) {
      return list;
    }

    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
      list.add(parseCustomerColumn(entry.getKey(), entry.getValue().getAsJsonObject(), context));
    }

    return list;
  }

  private static CustomerConfig.DeviceType parseDeviceType(JsonObject json, JsonDeserializationContext context) {
    if (json == null) {
      return null;
    }

    // Choose the motv device
    JsonObject motvDeviceJson = json.getAsJsonObject("motv");
    if (motvDeviceJson == null) {
      return null;
    }

    return context.deserialize(motvDeviceJson, CustomerConfig.DeviceType.class);
  }

  @Override public CustomerConfig deserialize(JsonElement jsonElement, Type type,
      JsonDeserializationContext context) throws JsonParseException {
    JsonObject jsonObject = jsonElement.getAsJsonObject();

    List<CustomerConfig.CustomerColumn> columns;
    // getAsJsonObject throws ClassCastException when the section exists but is not an object, for
    // example an array; that case and a missing section both yield an empty list.
    try {
      columns = parseCustomerColumns(jsonObject.getAsJsonObject("customerColumns"), context);
    } catch (ClassCastException e) {
      columns = new ArrayList<>();
    }

    List<CustomerConfig.CustomerColumn> addressLayout;
    try {
      addressLayout = parseCustomerColumns(jsonObject.getAsJsonObject("addressFormLayout"), context);
    } catch (ClassCastException e) {
      addressLayout = new ArrayList<>();
    }

    List<CustomerConfig.ContactType> contactTypes;
    try {
      contactTypes = parseContactTypes(jsonObject.getAsJsonObject("contactTypes"));
    } catch (ClassCastException e) {
      contactTypes = new ArrayList<>();
    }

    List<CustomerConfig.ContactType> addressTypes;
    try {
      addressTypes = parseContactTypes(jsonObject.getAsJsonObject("addressTypes"));
    } catch (ClassCastException e) {
      addressTypes = new ArrayList<>();
    }

    // Unlike the sections above, this has no ClassCastException guard, and a missing deviceTypes
    // or motv entry gives null, which is turned into an IllegalStateException below.
    CustomerConfig.DeviceType deviceType = parseDeviceType(jsonObject.getAsJsonObject("deviceTypes"), context);
    if (deviceType == null) {
      throw new IllegalStateException("motv device type not found");
    }

    return new CustomerConfig(columns, addressLayout, contactTypes, addressTypes, deviceType);
  }

}
