/*
 * Gives forms a shared Field type that ties a key and an attached data object to a current string
 * value, an error message, and the on-screen input layout that shows the field.
 */
package eu.obvano.motveu.model.forms;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public abstract class Form {

    public static class Field<T> {
        private final T data;
        private final String key;
        private String error;
        /**
         * Held weakly so that a Field kept in a form does not keep its TextInputLayout, and the
         * views around it, from being garbage collected.
         */
        private WeakReference<TextInputLayout> textInputLayoutWeakReference;
        private String value;

        public Field(String key, T data) {
            this.key = key;
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public String getError() {
            return error;
        }

        public String getKey() {
            return key;
        }

        @Nullable
        public TextInputLayout getTextInputLayout() {
            // Returns null both before setTextInputLayout is called and after the layout has been
            // collected.
            return null == textInputLayoutWeakReference ? null : textInputLayoutWeakReference.get();
        }

        public String getValue() {
            return value;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setTextInputLayout(TextInputLayout textInputLayout) {
            this.textInputLayoutWeakReference = new WeakReference<>(textInputLayout);
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Field{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
