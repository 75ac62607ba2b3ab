/*
 * Wraps a country code; a new instance of "CA" equals CANADA, since equality compares class and
 * code.
 */
package cpdt.domain.common;

/**
 * A two-letter country code.
 */
public final class CountryCode extends AbstractCode {
    public static final CountryCode CANADA = new CountryCode("CA");
    public static final CountryCode USA = new CountryCode("US");

    public CountryCode(String code) {
        super(code);
    }
}
