/*
 * Describes a customer as Gson reads it from JSON: each @SerializedName gives the key a field is
 * filled from. With no setters or constructor arguments, the values come only from deserialization
 * and are read back through plain getters.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Customer {

    @SerializedName("viewers_birthday")
    private String birthday;

    /**
     * Each entry is a nested Contact; the list stays null when the JSON lacks the key.
     */
    @SerializedName("contacts")
    private List<Contact> contacts;

    /**
     * Primitive ints, so this and recordingUsed read 0 when their keys are absent.
     */
    @SerializedName("customers_recording_length")
    private int customersRecordingLength;

    @SerializedName("viewers_firstname")
    private String firstName;

    @SerializedName("viewers_gender")
    private String gender;

    @SerializedName("viewers_lastname")
    private String lastName;

    @SerializedName("customers_recording_used")
    private int recordingUsed;

    public String getBirthday() {
        return birthday;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public int getCustomersRecordingLength() {
        return customersRecordingLength;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public int getRecordingUsed() {
        return recordingUsed;
    }

    /**
     * One contact entry with a type string and its content, both taken from JSON.
     */
    public static class Contact {

        @SerializedName("viewers_contact_content")
        private String content;

        @SerializedName("viewers_contact_type")
        private String type;

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "Contact{" +
                    "type='" + type + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

}
