/*
 * Models a language choice that is either the system language, with a null code, or a specific
 * language code. The private constructor leaves the two factories as the only way to build one.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class Language {

    public static final int TYPE_LANGUAGE = 2;
    public static final int TYPE_SYSTEM_LANGUAGE = 1;

    private final String code;
    private final int type;

    private Language(int type, @Nullable String code) {
        this.type = type;
        this.code = code;
    }

    public static Language systemLanguage() {
        return new Language(TYPE_SYSTEM_LANGUAGE, null);
    }

    public static Language withCode(@NonNull String code) {
        return new Language(TYPE_LANGUAGE, code);
    }

    /**
     * Compares type and code, matching hashCode, so all system languages are equal to each other.
     * withCode("en") equals another withCode("en") but never systemLanguage().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Language.class != o.getClass()) {
            return false;
        }
        Language language = (Language) o;
        return type == language.type && Objects.equals(code, language.code);
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, code);
    }

    @Override
    public String toString() {
        return "Language{" +
                "type=" + type +
                ", code='" + code + '\'' +
                '}';
    }
}
