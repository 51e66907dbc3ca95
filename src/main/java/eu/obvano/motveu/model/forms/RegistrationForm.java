/*
 * Builds the field groups of a registration form from a CustomerConfig, optionally prefilled from
 * an existing Customer. The constructor does all the work: it fills account fields, general
 * fields, address groups per address type and contact fields per contact type. Each Field carries
 * the CustomerColumn it was made from as its data. The getters hand out the same lists and maps
 * that addAddressWithType and addContactWithType later append to, so callers see those additions
 * through references they already hold.
 */
package eu.obvano.motveu.model.forms;

import android.content.Context;
import android.text.TextUtils;

import eu.obvano.motveu.model.Customer;
import eu.obvano.motveu.model.CustomerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationForm extends Form {

    /**
     * Kept so that addAddressWithType can later build new address groups from the same address
     * columns.
     */
    private final CustomerConfig config;
    private final Customer customer;

    private List<Field<CustomerConfig.CustomerColumn>> account;
    private List<Field<CustomerConfig.CustomerColumn>> general;
    /**
     * Each address type maps to a list of address groups, and every group is its own list of
     * fields built from the address columns.
     */
    private Map<CustomerConfig.ContactType, List<List<Field<CustomerConfig.CustomerColumn>>>> addresses;
    /**
     * Each contact type maps to a flat list, with one field per contact entry.
     */
    private Map<CustomerConfig.ContactType, List<Field<CustomerConfig.CustomerColumn>>> contacts;

    public RegistrationForm(Context context, CustomerConfig config, Customer customer) {
        this.config = config;
        this.customer = customer;

        account = new ArrayList<>();

        // Login and password fields appear only when no customer is given; with an existing
        // customer the account list holds at most the pin field.
        if (null == customer) {
            account.add(makeField(CustomerConfig.CustomerColumn.login(context)));
            account.add(makeField(CustomerConfig.CustomerColumn.password(context)));
            account.add(makeField(CustomerConfig.CustomerColumn.repeatPassword(context)));
        }

        if (config.getDeviceType().isRegistrationShowPin()) {
            // The pin column gets the inverse of isRegistrationPinRequired as its second argument.
            account.add(makeField(CustomerConfig.CustomerColumn.pin(context, !config.getDeviceType().isRegistrationPinRequired())));
        }

        general = makeFields(config.getCustomerColumns());
        // Only the four keys below are prefilled; any other general column keeps a null value.
        if (null != customer) {
            for (Field<CustomerConfig.CustomerColumn> field : general) {
                if ("viewers_firstname".equals(field.getKey())) {
                    field.setValue(customer.getFirstName());
                } else if ("viewers_lastname".equals(field.getKey())) {
                    field.setValue(customer.getLastName());
                } else if ("viewers_gender".equals(field.getKey())) {
                    field.setValue(customer.getGender());
                } else if ("viewers_birthday".equals(field.getKey())) {
                    field.setValue(customer.getBirthday());
                }
            }
        }

        addresses = new HashMap<>();
        for (CustomerConfig.ContactType contactType : config.getAddressTypes()) {
            // If getAddressTypes returns a type that is already in the map, its list is reused and
            // more groups are appended to it.
            List<List<Field<CustomerConfig.CustomerColumn>>> addressList = addresses.get(contactType);
            if (addressList == null) {
                addressList = new ArrayList<>();

                addresses.put(contactType, addressList);
            }

            // Both min and max must be positive for any group to be created, and min sets the
            // count; for example, min 2 and max 3 yields two empty groups, while min 2 and max 0
            // yields none.
            if (contactType.getMin() > 0 && contactType.getMax() > 0) {
                for (int i = 0; i < contactType.getMin(); i++) {
                    addressList.add(makeFields(config.getAddressColumns()));
                }
            }
        }

        contacts = new HashMap<>();
        for (CustomerConfig.ContactType contactType : config.getContactTypes()) {
            List<Field<CustomerConfig.CustomerColumn>> contactList = contacts.get(contactType);
            if (contactList == null) {
                contactList = new ArrayList<>();

                contacts.put(contactType, contactList);
            }

            // Counts the customer's contacts whose type string equals this type's key; the count
            // stays 0 for a new registration.
            int contactCount = 0;

            if (customer != null) {
                for (Customer.Contact contact : customer.getContacts()) {
                    if (TextUtils.equals(contact.getType(), contactType.getKey())) {
                        contactCount++;
                    }
                }
            }

            // A type gets fields when the customer already has contacts of it, or when min and max
            // are both positive; the count is the larger of the stored contacts and min. For
            // example, 3 stored contacts with min 1 give 3 fields, no customer with min 2 and max
            // 4 gives 2 empty fields, and min 0 with no stored contacts gives none.
            if (contactCount > 0 || (contactType.getMin() > 0 && contactType.getMax() > 0)) {
                for (int i = 0; i < Math.max(contactCount, contactType.getMin()); i++) {
                    contactList.add(makeField(CustomerConfig.CustomerColumn.contact(
                            contactType.getKey(),
                            contactType.getLabel(),
                            contactType.getPattern(),
                            contactType.getPatternLabel()
                    )));
                }
            }

            if (customer != null) {
                List<Customer.Contact> matchingContacts = new ArrayList<>();
                for (Customer.Contact contact : customer.getContacts()) {
                    if (TextUtils.equals(contact.getType(), contactType.getKey())) {
                        matchingContacts.add(contact);
                    }
                }

                // Fills fields in the order the contacts appear in the customer's list; fields
                // past the number of matching contacts stay empty.
                for (int i = 0; i < contactList.size(); i++) {
                    Field<CustomerConfig.CustomerColumn> field = contactList.get(i);
                    if (i < matchingContacts.size()) {
                        field.setValue(matchingContacts.get(i).getContent());
                    }
                }
            }
        }
    }

    private static Field<CustomerConfig.CustomerColumn> makeField(CustomerConfig.CustomerColumn column) {
        return new Field<>(column.getKey(), column);
    }
    /**
     * Builds fresh Field objects on every call, in the order of the given columns, so each address
     * group has its own fields.
     */
    private static List<Field<CustomerConfig.CustomerColumn>> makeFields(
            List<CustomerConfig.CustomerColumn> columns) {
        List<Field<CustomerConfig.CustomerColumn>> fields = new ArrayList<>();

        for (CustomerConfig.CustomerColumn column : columns) {
            if ("categories".equals(column.getKey())) {
                // the categories column gets no form field
                continue;
            }
            fields.add(makeField(column));
        }

        return fields;
    }

    /**
     * Appends one more empty address group for the type, creating the type's list if it had none
     * yet.
     */
    public void addAddressWithType(CustomerConfig.ContactType contactType) {
        List<List<Field<CustomerConfig.CustomerColumn>>> addressList = addresses.get(contactType);
        if (addressList == null) {
            addressList = new ArrayList<>();

            addresses.put(contactType, addressList);
        }

        addressList.add(makeFields(config.getAddressColumns()));
    }

    /**
     * Appends one empty contact field for the type; no min or max check applies here.
     */
    public void addContactWithType(CustomerConfig.ContactType contactType) {
        List<Field<CustomerConfig.CustomerColumn>> contactList = contacts.get(contactType);
        if (contactList == null) {
            contactList = new ArrayList<>();

            contacts.put(contactType, contactList);
        }

        contactList.add(makeField(CustomerConfig.CustomerColumn.contact(
                contactType.getKey(),
                contactType.getLabel(),
                contactType.getPattern(),
                contactType.getPatternLabel()
        )));
    }

    public List<Field<CustomerConfig.CustomerColumn>> getAccount() {
        return account;
    }

    public Map<CustomerConfig.ContactType, List<List<Field<CustomerConfig.CustomerColumn>>>> getAddresses() {
        return addresses;
    }

    public Map<CustomerConfig.ContactType, List<Field<CustomerConfig.CustomerColumn>>> getContacts() {
        return contacts;
    }

    public List<Field<CustomerConfig.CustomerColumn>> getGeneral() {
        return general;
    }

    @Override
    public String toString() {
        return "RegistrationForm{" +
                "account=" + account +
                ", general=" + general +
                ", addresses=" + addresses +
                ", contacts=" + contacts +
                '}';
    }
}
