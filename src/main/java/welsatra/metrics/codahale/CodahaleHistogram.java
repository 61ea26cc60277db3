package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;

import welsatra.metrics.services.Histogram;

/**
 * The histogram implementation for this library.
 */
public class CodahaleHistogram extends CodahaleAbstractMetric implements Histogram {
    /**
     * The generic name for all histograms.
     */
    private static final String METRIC_NAME = "Histogram";
    /**
     * The metrics histogram.
     */
    private final com.codahale.metrics.Histogram _histogram;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param registry The metric registry.
     * @param path The project specific name of this metric.
     */
    CodahaleHistogram(CodahaleMetricRegistry registry, String path) {
        super(registry, path);
        // The registry's histogram call returns the histogram already registered under this name,
        // so metrics built on the same path share their samples.
        _histogram = getMetrics().histogram(getMetricName());
    }

    @Override
    public void update(long value) {
        _histogram.update(value);
        fireMetricUpdateEvent();
    }

    @Override
    public void update(int value) {
        // The int value is passed to the library histogram's own int overload, not widened by this
        // code.
        _histogram.update(value);
        fireMetricUpdateEvent();
    }

    @Override
    public long getCount() {
        return _histogram.getCount();
    }


    @Override
    protected String buildMetricName(String path) {
        // For example, path "a" gives "a/Histogram". Because of the suffix, each type has its own
        // registry name on a shared path.
        return new StringBuilder().append(path).append(CodahaleMetrics.METRICS_DELIMITER)
                .append(METRIC_NAME).toString();
    }


    @Override
    Metric getMetric() {
        return _histogram;
    }

}
