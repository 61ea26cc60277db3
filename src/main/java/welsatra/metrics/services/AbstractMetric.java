package welsatra.metrics.services;

/**
 * The base of every metric a caller creates.
 */
public interface AbstractMetric {

    /**
     * <p>
     * Get the full name of this metric, its path and its type.</p>
     *
     * @return The metric name, such as "app/db/Counter".
     */
    String getMetricName();

}
