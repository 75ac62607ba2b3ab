package cpdt.rule.engine;

/**
 * The occasion a delivery request is validated for; each rule runs in some of them.
 */
public enum RuleContext {
    /**
     * ShippingValidationRuleRunner uses only DR_VALIDATION and DR_MANDATORY.
     */
    DR_VALIDATION, DR_MANDATORY, PRICE_SHOPPING, RATING
}
