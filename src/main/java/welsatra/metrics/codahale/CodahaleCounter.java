package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;

import welsatra.metrics.services.Counter;

/**
 * The counter implementation for this library.
 */
public class CodahaleCounter extends CodahaleAbstractMetric implements Counter {
    /**
     * The generic name for all counters.
     */
    private static final String METRIC_NAME = "Counter";
    /**
     * The metrics counter.
     */
    private final com.codahale.metrics.Counter _counter;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param registry The metric registry.
     * @param path The project specific name of this metric.
     */
    CodahaleCounter(CodahaleMetricRegistry registry, String path) {
        super(registry, path);
        // The registry's counter call returns the existing counter for this name if there is one.
        // Two CodahaleCounter objects built on the same path therefore share a single count.
        _counter = getMetrics().counter(getMetricName());
    }

    @Override
    public void inc() {
        _counter.inc();
        // The event fires after the change, so a listener that reads getCount sees the new value.
        fireMetricUpdateEvent();
    }

    @Override
    public void dec() {
        _counter.dec();
        fireMetricUpdateEvent();
    }

    @Override
    public void inc(long amount) {
        // A negative amount goes straight to the library counter, so the count can drop below
        // zero.
        _counter.inc(amount);
        fireMetricUpdateEvent();
    }

    @Override
    public void dec(long amount) {
        _counter.dec(amount);
        fireMetricUpdateEvent();
    }

    @Override
    public long getCount() {
        return _counter.getCount();
    }

    @Override
    protected String buildMetricName(String path) {
        // For example, path "a/b" gives "a/b/Counter". The type suffix keeps a counter and a
        // histogram on the same path from having the same registry name.
        return new StringBuilder().append(path).append(CodahaleMetrics.METRICS_DELIMITER)
                .append(METRIC_NAME).toString();
    }

    @Override
    Metric getMetric() {
        return _counter;
    }

}
