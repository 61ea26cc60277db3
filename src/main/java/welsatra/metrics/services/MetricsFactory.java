package welsatra.metrics.services;

/**
 * The factory that a service's metrics are made from.
 */
public interface MetricsFactory {

    /**
     * <p>
     * Create a metrics node for a path.</p>
     *
     * @param paths The parts of the path.
     * @return The metrics node.
     */
    Metrics createMetrics(String... paths);

    /**
     * <p>
     * Stop reporting and release the registry.</p>
     *
     * @return True when the metrics were shut down.
     */
    boolean shutdownMetrics();

    /**
     * <p>
     * Remove every metric from the registry.</p>
     *
     * @return True when every metric was removed.
     */
    boolean clearMetrics();

    /**
     * <p>
     * Set the filter that selects the metrics to report.</p>
     *
     * @param filter The filter.
     */
    void setMetricsFilter(MetricsFilter filter);

}
