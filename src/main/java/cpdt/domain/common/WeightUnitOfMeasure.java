package cpdt.domain.common;

/**
 * The unit a weight limit is shown in; weights themselves are kept in grams.
 */
public enum WeightUnitOfMeasure {
    /**
     * A limit of 30000 shown in kg is 30 kg.
     */
    g, kg
}
