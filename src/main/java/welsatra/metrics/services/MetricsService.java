package welsatra.metrics.services;

import welsatra.metrics.services.config.MetricsConfig;

/**
 * The service that owns a metrics factory and its settings.
 */
public class MetricsService {

    /**
     * The settings of the service's metrics.
     */
    private final MetricsConfig _config;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param config The settings of the service's metrics.
     */
    public MetricsService(MetricsConfig config) {
        _config = config;
    }

    /**
     * <p>
     * Get the settings of the service's metrics.</p>
     *
     * @return The settings.
     */
    public MetricsConfig getConfig() {
        return _config;
    }

}
