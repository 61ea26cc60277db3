package welsatra.metrics.codahale;

import com.codahale.metrics.SharedMetricRegistries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import welsatra.metrics.codahale.reporter.CodahaleReporter;
import welsatra.metrics.codahale.reporter.CodahaleReporterBuilder;
import welsatra.metrics.codahale.reporter.csv.CodahaleCsvReporter;
import welsatra.metrics.codahale.reporter.json.CodahaleJsonReporter;
import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.MetricsFilter;
import welsatra.metrics.services.MetricsService;

/**
 * The codahale specific metrics factory.
 */
public class CodahaleMetricsFactory implements MetricsFactory {
    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(CodahaleMetricsFactory.class.getName());
    
    /**
     * The event that is fired when metrics is cleared
     */
    private static final String METRICS_CLEARED_EVENT = "METRICS_CLEARED_EVENT";

    /**
     * The system property that if true will cause json metrics to be enabled.
     */
    final static String USE_JSON_PREF = "json-metrics";

    /**
     * The registered metrics reporters
     */
    private final List<CodahaleReporter> _metricsReporters = new ArrayList<>();
    /**
     * List of listeners that alert the reporters when metrics are updated or cleared
     */
    private final List<PropertyChangeListener> _reportListeners = new ArrayList<>();

    /**
     * The service that owns this factory instance.
     */
    private final MetricsService _metricsService;

    /**
     * The metric registry for metrics created by this class.
     */
    private final CodahaleMetricRegistry _registry = new CodahaleMetricRegistry();

    /**
     * The identifier for the registry.
     */
    private final UUID _uuid = UUID.randomUUID();

    /**
     * The internal filter for all the metrics.
     */
    private CodahaleMetricsFilter _filter = new CodahaleMetricsFilter();

    /**
     * <p>
     * Constructor.</p>
     *
     * @param service The metrics service that owns this instance.
     */
    CodahaleMetricsFactory(MetricsService service) {
        _metricsService = service;

        // The registry is shared under a random UUID, so every factory gets its own entry and none
        // clash.
        SharedMetricRegistries.add(_uuid.toString(), _registry);

        // Boolean.getBoolean is true only when the system property holds "true", ignoring case.
        // Any other value, or no value, selects CSV.
        final boolean useJson = Boolean.getBoolean(USE_JSON_PREF);

        if (useJson) {
            registerReporter(CodahaleJsonReporter.forRegistry(_registry));
        } else {
            registerReporter(CodahaleCsvReporter.forRegistry(_registry));
        }
    }

    /**
     * <p>
     * Configure a report instance to associate with the resources.</p>
     *
     * @param builder The reporter build.
     */
    private void registerReporter(CodahaleReporterBuilder builder) {
        // A reporter is built with the filter in place at build time. setMetricsFilter later
        // replaces it on every reporter.
        final CodahaleReporter rep = builder.filter(_filter)
                .withConfig(_metricsService.getConfig()).build();
        // The reporter is both a report listener and a reporter, so it gets update and clear
        // events and is closed at shutdown.
        _reportListeners.add(rep);
        _metricsReporters.add(rep);
    }

    @Override
    public Metrics createMetrics(final String... paths) {
        // Every Metrics object created here copies the same listener list, so reporters added
        // after this call do not get its events.
        return new CodahaleMetrics(_registry, _reportListeners, paths);
    }

    @Override
    public boolean shutdownMetrics() {
        for (CodahaleReporter c : _metricsReporters) {
            c.close();
        }
        // The registry leaves the shared map only after all reporters are closed. The method
        // always returns true.
        SharedMetricRegistries.remove(_uuid.toString());
        return true;
    }

    @Override
    public boolean clearMetrics() {
        boolean wasSuccessful = true;
        // The name set is a snapshot, so removing entries while looping through it is allowed.
        final SortedSet<String> names = _registry.getNames();
        for (String s : names) {
            if (!_registry.remove(s)) {
                wasSuccessful = false;
            }
        }
        for (PropertyChangeListener pcl : _reportListeners) {
            // The clear event goes to the listeners even when some removals failed.
            pcl.propertyChange(new PropertyChangeEvent(this, METRICS_CLEARED_EVENT, null, null));
        }
        LOGGER.log(Level.FINE, wasSuccessful ? "Successfully cleared metrics." : "Unsuccessfully cleared Metrics.");
        return wasSuccessful;
    }

    @Override
    public void setMetricsFilter(MetricsFilter filter) {
        // The new filter is wrapped, and every existing reporter is switched to it, so all of them
        // filter the same way.
        _filter = new CodahaleMetricsFilter(filter);

        for (CodahaleReporter reporter : _metricsReporters) {
            reporter.setFilter(_filter);
        }
    }

}
