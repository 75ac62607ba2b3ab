package cpdt.rule.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts inches to centimetres and pounds or kilograms to grams, rounded half up to the scale
 * asked for; null stays null.
 */
public class UnitsUtil {
    public static final BigDecimal KG_TO_G = new BigDecimal(1000);
    private static final BigDecimal IN_TO_CM = new BigDecimal("2.54");
    private static final BigDecimal LB_TO_G = new BigDecimal("453.59237");

    private UnitsUtil() {
    }

    public static BigDecimal inTocm(BigDecimal inches, int scale) {
        return convert(inches, IN_TO_CM, scale);
    }

    public static BigDecimal lbTog(BigDecimal pounds, int scale) {
        return convert(pounds, LB_TO_G, scale);
    }

    public static BigDecimal kgTog(BigDecimal kilograms, int scale) {
        return convert(kilograms, KG_TO_G, scale);
    }

    private static BigDecimal convert(BigDecimal value, BigDecimal factor, int scale) {
        // Multiplies first and then rounds, so 2.5 in at scale 1 is 6.350, then 6.4, and 2 lb at
        // scale 2 is 907.18474, then 907.18.
        return (value == null) ? null : value.multiply(factor).setScale(scale, RoundingMode.HALF_UP);
    }
}
