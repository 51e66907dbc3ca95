/*
 * Gson serializer that flattens a RegistrationForm into one JSON object. Non-empty account and
 * general fields become top-level properties. Non-empty address groups and contact values become
 * the "addresses" and "contacts" arrays. Empty values are dropped throughout, and each array is
 * added only when it holds at least one element.
 */
package eu.obvano.motveu.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.obvano.motveu.model.CustomerConfig;
import eu.obvano.motveu.model.forms.Form;
import eu.obvano.motveu.model.forms.RegistrationForm;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RegistrationFormSerializer implements JsonSerializer<RegistrationForm> {

  @Override public JsonElement serialize(RegistrationForm form, Type typeOfSrc, JsonSerializationContext context) {
    final JsonObject object = new JsonObject();
    // Add account fields
    for (Form.Field<CustomerConfig.CustomerColumn> field : form.getAccount()) {
      // The repeat_password field is never sent, even when it is filled.
      if (!TextUtils.isEmpty(field.getValue()) && !TextUtils.equals(field.getKey(), "repeat_password")) {
        object.addProperty(field.getKey(), field.getValue());
      }
    }

    // Add general fields
    for (Form.Field<CustomerConfig.CustomerColumn> field : form.getGeneral()) {
      if (TextUtils.isEmpty(field.getValue())) {
        continue;
      }

      // A general field whose key matches an account field replaces that property, because
      // addProperty overwrites an existing member.
      object.addProperty(field.getKey(), field.getValue());
    }

    // Add addresses
    final JsonArray addresses = new JsonArray();
    for (Map.Entry<CustomerConfig.ContactType, List<List<Form.Field<CustomerConfig.CustomerColumn>>>> e : form.getAddresses().entrySet()) {
      final CustomerConfig.ContactType contactType = e.getKey();
      // Each contact type maps to several addresses, each a list of fields, so one map entry can
      // produce several array elements.
      for (List<Form.Field<CustomerConfig.CustomerColumn>> addressFields : e.getValue()) {
        final JsonObject address = new JsonObject();
        for (Form.Field<CustomerConfig.CustomerColumn> field : addressFields) {
          if (TextUtils.isEmpty(field.getValue())) {
            continue;
          }

          address.addProperty(field.getKey(), field.getValue());
        }

        // The type tag is added only after the emptiness check. An address with all fields blank
        // produces nothing; for example, two home addresses, one blank, give one array element.
        if (address.size() > 0) {
          address.addProperty("viewers_address_type", contactType.getKey());
          addresses.add(address);
        }
      }
    }
    if (addresses.size() > 0) {
      object.add("addresses", addresses);
    }

    // Add contacts
    final JsonArray contacts = new JsonArray();
    for (Map.Entry<CustomerConfig.ContactType, List<Form.Field<CustomerConfig.CustomerColumn>>> e : form.getContacts().entrySet()) {
      final CustomerConfig.ContactType contactType = e.getKey();
      for (Form.Field<CustomerConfig.CustomerColumn> field : e.getValue()) {
        // Each non-empty field becomes its own contact object. Only the type key and the value are
        // sent; the field's own key is not.
        if (TextUtils.isEmpty(field.getValue())) {
          continue;
        }

        final JsonObject contactObject = new JsonObject();
        contactObject.addProperty("viewers_contact_type", contactType.getKey());
        contactObject.addProperty("viewers_contact_content", field.getValue());
        contacts.add(contactObject);
      }
    }
    if (contacts.size() > 0) {
      object.add("contacts", contacts);
    }

    return object;
  }

}
