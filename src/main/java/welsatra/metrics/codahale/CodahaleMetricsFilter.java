package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;

import welsatra.metrics.services.MetricsFilter;

/**
 * The internal class for filtering the stream of metrics based on the metrics of
 * the current application.
 */
public class CodahaleMetricsFilter implements MetricFilter {

    /**
     * The metrics filter.
     */
    private final MetricsFilter _filter;

    /**
     * Build an allow all filter for metrics.
     */
    public CodahaleMetricsFilter() {
        // With no filter given, every metric name is allowed.
        this(MetricsFilter.ALL);
    }

    /**
     * <p>
     * Constructor.</p>
     *
     * @param filter The filter to configure this instance for.
     */
    CodahaleMetricsFilter(MetricsFilter filter) {
        _filter = filter;
    }

    @Override
    public boolean matches(String name, Metric metric) {
        // Only the name is checked; the metric object is ignored.
        return _filter.matches(name);
    }

}
