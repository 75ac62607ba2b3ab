package cpdt.domain.currency;

import java.util.Set;

/**
 * Knows the currencies; the caller hands it in.
 */
public interface CurrencySource {
    /**
     * Codes are plain strings such as CAD, the form the customs summary stores.
     */
    Set<String> getCurrencyCodes();
}
