package welsatra.metrics.services;

/**
 * Selects metrics by name.
 */
public interface MetricsFilter {

    /**
     * The filter that matches every name.
     */
    MetricsFilter ALL = name -> true;

    /**
     * <p>
     * Check a metric name.</p>
     *
     * @param name The metric name.
     * @return True when the metric is selected.
     */
    boolean matches(String name);

}
