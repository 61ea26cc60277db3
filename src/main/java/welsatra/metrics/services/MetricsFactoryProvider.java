package welsatra.metrics.services;

/**
 * Builds the metrics factory for a service.
 */
public interface MetricsFactoryProvider {

    /**
     * <p>
     * Build a factory for a service.</p>
     *
     * @param service The service that owns the factory.
     * @return The factory.
     */
    MetricsFactory buildFactoryForService(MetricsService service);

}
