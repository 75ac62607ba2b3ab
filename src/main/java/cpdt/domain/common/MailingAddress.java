/*
 * Holds one postal address as plain mutable fields, plus a static copy that makes a field-by-field
 * duplicate. Nothing here checks or formats values. Every field may be null, country is the only
 * typed field, and the rest are raw strings kept as callers give them.
 */
package cpdt.domain.common;

/**
 * A postal address with the name and phone of the person at it.
 */
public class MailingAddress {
    private String name;
    private String company;
    private String address1;
    private String address2;
    private String city;
    /**
     * Free text that may be null, as for an address outside Canada with no province.
     */
    private String provState;
    private String postalZipCode;
    private CountryCode country;
    private String phoneNumber;
    private String additionalInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvState() {
        return provState;
    }

    public void setProvState(String provState) {
        this.provState = provState;
    }

    public String getPostalZipCode() {
        return postalZipCode;
    }

    public void setPostalZipCode(String postalZipCode) {
        this.postalZipCode = postalZipCode;
    }

    public CountryCode getCountry() {
        return country;
    }

    public void setCountry(CountryCode country) {
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * @return a new address with every field of the given one, or null for null
     */
    public static MailingAddress copy(MailingAddress address) {
        // A null input gives null rather than an empty address, so callers of copy still need a
        // null check.
        if (address == null) {
            return null;
        }
        // The copy is shallow: strings and the country object are shared with the source. It needs
        // no deeper copy because both types are immutable, and later setters on either address
        // leave the other unchanged.
        MailingAddress copy = new MailingAddress();
        copy.name = address.name;
        copy.company = address.company;
        copy.address1 = address.address1;
        copy.address2 = address.address2;
        copy.city = address.city;
        copy.provState = address.provState;
        copy.postalZipCode = address.postalZipCode;
        copy.country = address.country;
        copy.phoneNumber = address.phoneNumber;
        copy.additionalInfo = address.additionalInfo;
        return copy;
    }
}
