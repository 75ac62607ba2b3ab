package cpdt.rule.util;

import cpdt.domain.common.MailingAddress;

import org.apache.commons.lang3.StringUtils;

public class MailingAddressUtil {
    private MailingAddressUtil() {
    }

    /**
     * @return true when the address has what a sender needs: address line 1, city, province or
     *         state, postal code and country
     */
    public static boolean isUsableAsFromAddress(MailingAddress address) {
        // isBlank treats null, empty and whitespace-only text as missing. The country only needs
        // to be non-null.
        return address != null &&
                !StringUtils.isBlank(address.getAddress1()) &&
                !StringUtils.isBlank(address.getCity()) &&
                !StringUtils.isBlank(address.getProvState()) &&
                !StringUtils.isBlank(address.getPostalZipCode()) &&
                address.getCountry() != null;
    }
}
