package cpdt.domain.preference;

/**
 * Where an address preference takes its address from.
 */
public enum AddressIdentifier {
    /**
     * Mixed-case constant names. Enum.valueOf matches names exactly, so stored text must use this
     * case.
     */
    Site, UseFromAddress
}
