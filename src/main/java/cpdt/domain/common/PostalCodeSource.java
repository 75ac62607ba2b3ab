package cpdt.domain.common;

import java.util.Date;

/**
 * Knows the postal codes in force on a day; the caller hands it in.
 */
public interface PostalCodeSource {
    /**
     * Every answer holds for the given day, so a code can be valid on one date and not on another.
     */
    boolean isValidPostalCode(String postalCode, Date day);

    /**
     * @return the province of the postal code's forward sortation area on that day
     */
    String getProvinceForFSA(String postalCode, Date day);

    /**
     * One overload asks by outlet, the other by postal code.
     */
    boolean isAirStageLocation(OutletId outletId, Date day);

    boolean isAirStageLocation(String postalCode, Date day);
}
