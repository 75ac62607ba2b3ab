package cpdt.domain.common;

/**
 * A post office open for business.
 */
public class RetailOutlet {
}
