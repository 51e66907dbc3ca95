/*
 * Gathers what a customer form needs: the customer and address columns, the allowed contact and
 * address types, and device flags. The constructor sorts both column lists by each column's order
 * value, so CustomerColumn's factories fix where the standard fields land: contact columns at 0,
 * then login at 1, password at 2, repeat password at 3 and pin at 4. ContactType holds the bounds
 * and pattern for one kind of contact entry, and DeviceType carries two registration pin flags
 * read by Gson.
 */
package eu.obvano.motveu.model;

import android.content.Context;

import androidx.annotation.NonNull;

import br.umtelecom.play.R;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CustomerConfig {

    /**
     * Subtracts the two orders to sort ascending: login (1) against pin (4) gives -3, so login
     * comes first.
     */
    private static final Comparator<CustomerColumn> COLUMN_COMPARATOR =
            (left, right) -> left.getOrder() - right.getOrder();

    private List<CustomerColumn> addressColumns;
    private List<ContactType> addressTypes;
    private List<ContactType> contactTypes;
    private List<CustomerColumn> customerColumns;
    private DeviceType deviceType;

    /**
     * Collections.sort reorders the caller's own lists in place, so both column lists must be
     * modifiable, and the caller also sees the new order. The sort is stable, so several contact
     * columns, all at order 0, keep their given order. For example, [pin 4, login 1, contact 0]
     * becomes [contact, login, pin]. The two type lists keep the order they were given in.
     */
    public CustomerConfig(@NonNull List<CustomerColumn> customerColumns, @NonNull List<CustomerColumn> addressColumns, @NonNull List<ContactType> contactTypes, @NonNull List<ContactType> addressTypes, @NonNull DeviceType deviceType) {
        this.customerColumns = customerColumns;
        Collections.sort(customerColumns, COLUMN_COMPARATOR);
        this.addressColumns = addressColumns;
        Collections.sort(addressColumns, COLUMN_COMPARATOR);
        this.contactTypes = contactTypes;
        this.addressTypes = addressTypes;
        this.deviceType = deviceType;
    }

    @NonNull
    public List<CustomerColumn> getAddressColumns() {
        return addressColumns;
    }

    @NonNull
    public List<ContactType> getAddressTypes() {
        return addressTypes;
    }

    @NonNull
    public List<ContactType> getContactTypes() {
        return contactTypes;
    }

    @NonNull
    public List<CustomerColumn> getCustomerColumns() {
        return customerColumns;
    }

    @NonNull
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return "CustomerConfig{" +
                "customerColumns=" + customerColumns +
                ", addressColumns=" + addressColumns +
                ", contactTypes=" + contactTypes +
                ", addressTypes=" + addressTypes +
                ", deviceType=" + deviceType +
                '}';
    }

    /**
     * Describes one form field: its key, display label, type string, an optional pattern with its
     * label, an options map, an optional flag and a sort order.
     */
    public static class CustomerColumn {

        /**
         * The key is lower-cased with the default locale, so "EMAIL" becomes "email". The type is
         * "contact", options are null, order is 0, and the column is never optional.
         */
        public static CustomerColumn contact(@NonNull String key, @NonNull String label, @NonNull String pattern, @NonNull String patternLabel) {
            return new CustomerColumn(key.toLowerCase(), label, "contact", pattern, patternLabel, null, false, 0);
        }

        /**
         * The label comes from string resources, so a Context is needed; there is no pattern and
         * no options.
         */
        public static CustomerColumn login(@NonNull Context context) {
            return new CustomerColumn(
                    "login",
                    context.getString(R.string.label_login),
                    "text",
                    null,
                    null,
                    null,
                    false,
                    1
            );
        }

        /**
         * Same shape as login, but typed "password" and placed at order 2.
         */
        public static CustomerColumn password(@NonNull Context context) {
            return new CustomerColumn(
                    "password",
                    context.getString(R.string.label_password),
                    "password",
                    null,
                    null,
                    null,
                    false,
                    2
            );
        }

        /**
         * The only factory whose optional flag is set by the caller; it sits last, at order 4.
         */
        public static CustomerColumn pin(@NonNull Context context, boolean optional) {
            return new CustomerColumn(
                    "pin",
                    context.getString(R.string.label_pin),
                    "password",
                    null,
                    null,
                    null,
                    optional,
                    4
            );
        }

        /**
         * Order 3 puts it directly after password once the list is sorted.
         */
        public static CustomerColumn repeatPassword(@NonNull Context context) {
            return new CustomerColumn(
                    "repeat_password",
                    context.getString(R.string.label_repeat_password),
                    "password",
                    null,
                    null,
                    null,
                    false,
                    3
            );
        }

        private String key;
        private String label;
        /**
         * Null for every column built by the factories here.
         */
        private Map<String, String> options;
        private int order;
        private String pattern;
        private String patternLabel;
        private String type;
        private boolean optional;

        public CustomerColumn(String key, String label, String type, String pattern, String patternLabel, Map<String, String> options, boolean optional, int order) {
            this.key = key;
            this.label = label;
            this.type = type;
            this.pattern = pattern;
            this.patternLabel = patternLabel;
            this.options = options;
            this.optional = optional;
            this.order = order;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public Map<String, String> getOptions() {
            return options;
        }

        public int getOrder() {
            return order;
        }

        public String getPattern() {
            return pattern;
        }

        public String getPatternLabel() {
            return patternLabel;
        }

        public String getType() {
            return type;
        }

        public boolean isOptional() {
            return optional;
        }

        @Override
        public String toString() {
            return "CustomerColumn{" +
                    "key='" + key + '\'' +
                    ", label='" + label + '\'' +
                    ", type='" + type + '\'' +
                    ", optional=" + optional +
                    ", order=" + order +
                    '}';
        }
    }

    /**
     * Rules for one kind of contact entry: a key, a label, a pattern with its label, and min and
     * max ints.
     */
    public static class ContactType {

        private String key;
        private String label;
        private int max;
        private int min;
        private String pattern;
        private String patternLabel;

        public ContactType(String key, String label, String pattern, String patternLabel, int min, int max) {
            this.key = key;
            this.label = label;
            this.pattern = pattern;
            this.patternLabel = patternLabel;
            this.min = min;
            // A max below 1 falls back to 10, so 0 or -2 becomes 10 while 3 stays 3. The min is
            // stored unchecked.
            this.max = max < 1 ? 10 : max;
        }

        /**
         * Equal only for exactly the same class with all six fields matching; strings are compared
         * null-safely.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ContactType.class != o.getClass()) {
                return false;
            }
            ContactType that = (ContactType) o;
            return min == that.min && max == that.max && Objects.equals(key, that.key) && Objects.equals(label, that.label) && Objects.equals(pattern, that.pattern) && Objects.equals(patternLabel, that.patternLabel);
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public String getPattern() {
            return pattern;
        }

        public String getPatternLabel() {
            return patternLabel;
        }

        @Override
        public String toString() {
            return "ContactType{" +
                    "key='" + key + '\'' +
                    ", label='" + label + '\'' +
                    ", pattern='" + pattern + '\'' +
                    ", patternLabel='" + patternLabel + '\'' +
                    ", min=" + min +
                    ", max=" + max +
                    '}';
        }
    }

    /**
     * Its two flags have no setter or constructor and are filled only by Gson from the keys shown,
     * so absent keys leave them false.
     */
    public static class DeviceType {

        @SerializedName("registrationPinRequired")
        private boolean registrationPinRequired;

        @SerializedName("registrationShowPin")
        private boolean registrationShowPin;

        public boolean isRegistrationPinRequired() {
            return registrationPinRequired;
        }

        public boolean isRegistrationShowPin() {
            return registrationShowPin;
        }

        @Override
        public String toString() {
            // Calls Object's toString, so CustomerConfig's toString shows a class name and hash
            // here, not the flag values.
            return super.toString();
        }
    }


}
