package cpdt.domain.common;

/**
 * The application a delivery request comes from.
 */
public enum SourceApp {
    /**
     * The example's requests set no source app, so it stays null.
     */
    EXT, CPO, ESTO, ESTLITE, PULSE, BDT
}
