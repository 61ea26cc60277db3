package welsatra.metrics.codahale;

import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.MetricsFactoryProvider;
import welsatra.metrics.services.MetricsService;

/**
 * The codahale metrics factory provider class allows for new Codahale
 * implementations to be installed.
 */
public class CodahaleMetricsFactoryProvider implements MetricsFactoryProvider {

    @Override
    public MetricsFactory buildFactoryForService(MetricsService service) {
        // Each call builds a new factory with its own registry and reporters.
        return new CodahaleMetricsFactory(service);
    }

}
