package welsatra.metrics.services;

/**
 * A node of the metric path tree that creates metrics on its path.
 */
public interface Metrics {

    /**
     * <p>
     * Create a node nested under this one.</p>
     *
     * @param paths The parts of the path to add.
     * @return The nested node, or this node when no parts are given.
     */
    Metrics createMetrics(String... paths);

    /**
     * <p>
     * Create a timer on this path.</p>
     *
     * @return The timer.
     */
    Timer createTimer();

    /**
     * <p>
     * Create a histogram on this path.</p>
     *
     * @return The histogram.
     */
    Histogram createHistogram();

    /**
     * <p>
     * Create a meter on this path.</p>
     *
     * @return The meter.
     */
    Meter createMeter();

    /**
     * <p>
     * Create a counter on this path.</p>
     *
     * @return The counter.
     */
    Counter createCounter();

    /**
     * <p>
     * Remove a metric from the registry.</p>
     *
     * @param metric The metric.
     * @return True when the metric was removed.
     */
    boolean remove(AbstractMetric metric);

}
