package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;

import welsatra.metrics.services.Meter;

/**
 * The meter implementation for this library.
 */
public class CodahaleMeter extends CodahaleAbstractMetric implements Meter {
    /**
     * The generic name for all meters.
     */
    private static final String METRIC_NAME = "Meter";

    /**
     * The metrics meter instance.
     */
    private final com.codahale.metrics.Meter _meter;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param metrics The metric registry.
     * @param path The project specific name of this metric.
     */
    CodahaleMeter(final CodahaleMetricRegistry metrics, final String path) {
        super(metrics, path);
        // The registry's meter call returns the meter already registered under this name, so
        // metrics on the same path share one rate.
        _meter = metrics.meter(getMetricName());
    }


    @Override
    public void mark() {
        _meter.mark();
        fireMetricUpdateEvent();
    }


    @Override
    public void mark(long value) {
        // The value is the number of events to record at once, and the update event fires only
        // once for the whole batch.
        _meter.mark(value);
        fireMetricUpdateEvent();
    }

    @Override
    public long getCount() {
        return _meter.getCount();
    }

    @Override
    protected String buildMetricName(String path) {
        // For example, path "x" gives "x/Meter".
        return new StringBuilder().append(path).append(CodahaleMetrics.METRICS_DELIMITER)
                .append(METRIC_NAME).toString();
    }



    @Override
    Metric getMetric() {
        return _meter;
    }

}
