package welsatra.metrics.services.config;

/**
 * Thrown when a metrics value, such as a path, is not valid.
 */
public class MetricsInvalidValueException extends RuntimeException {

    /**
     * <p>
     * Constructor.</p>
     *
     * @param message What is not valid.
     */
    public MetricsInvalidValueException(String message) {
        super(message);
    }

}
