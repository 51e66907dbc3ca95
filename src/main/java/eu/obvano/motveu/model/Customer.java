package eu.obvano.motveu.model;

import com.google.gson.u.c_2;

import java.util.List;

public class Customer {

    @c_2("viewers_birthday")
    private String birthday;

    @c_2("contacts")
    private List<Contact> contacts;

    @c_2("customers_recording_length")
    private int customersRecordingLength;

    @c_2("viewers_firstname")
    private String firstName;

    @c_2("viewers_gender")
    private String gender;

    @c_2("viewers_lastname")
    private String lastName;

    @c_2("customers_recording_used")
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

    public static class Contact {

        @c_2("viewers_contact_content")
        private String content;

        @c_2("viewers_contact_type")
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
