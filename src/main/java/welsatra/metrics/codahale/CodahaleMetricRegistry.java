package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Codahale specific metric registration.
 */
public class CodahaleMetricRegistry extends MetricRegistry {

    /**
     * The properties map for custom metric properties and metric objects.
     */
    private final Map<Metric, Properties> _propertiesMap = new ConcurrentHashMap<>();


    /**
     * <p>
     * Get and remove the the metric properties if it exists.</p>
     *
     * @param metric The metric object to fetch the properties
     * @return The properties or null.
     */
    public Properties getAndRemoveMetricProperties(Metric metric) {
        // Each metric's properties are returned once. A second call returns null until they are
        // set again.
        return _propertiesMap.remove(metric);
    }

    /**
     * <p>
     * Add the properties object that maps to a metric name.</p>
     *
     * @param metric The metrics object to add the properties object to.
     * @param metricProperties The properties to associate with the metric.
     */
    void addMetricProperties(Metric metric, Properties metricProperties) {
        // Storing properties again for the same metric replaces the earlier ones. Because the map
        // is a ConcurrentHashMap, a null metric or a null properties object throws.
        _propertiesMap.put(metric, metricProperties);
    }

}
