/*
 * The base of the per-kind reporters: each fills the column map with one metric's columns and
 * values, in insertion order so a header and its line agree, and hands it to the parent reporter.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Metric;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import welsatra.metrics.codahale.CodahaleMetricRegistry;

public abstract class MetricReporter<M extends Metric>
{

    private final Locale _locale;
    private final CodahaleMetricRegistry _metricRegistry;
    private final Map<MetricColumn, Object> _columnFormatting = new LinkedHashMap<>();

    /**
     * Constructor.
     *
     * @param locale Locale to use
     * @param metricRegistry The metric registry that holds the metric properties
     */
    protected MetricReporter(final Locale locale, final CodahaleMetricRegistry metricRegistry)
    {
        _locale = locale;
        _metricRegistry = metricRegistry;
    }

    /**
     * Builds the metric's line through the parent reporter.
     *
     * @param parentReporter The reporter that formats and writes the line
     * @param timestamp The time of the report
     * @param name The metric name
     * @param metric The metric
     * @return The line, or null when nothing is to be written
     */
    public abstract String report(CodahaleReporter parentReporter, long timestamp, String name, M metric);

    /**
     * @return the _locale
     */
    public Locale getLocale()
    {
        return _locale;
    }

    /**
     * @return the columns of the metric being reported and their values
     */
    public Map<MetricColumn, Object> getColumnFormatting()
    {
        return _columnFormatting;
    }

    /**
     * Removes the columns of the previous metric.
     */
    protected void clearColumnFormatting()
    {
        _columnFormatting.clear();
    }

    /**
     * Adds one column per property stored for the metric, in key order; the properties are then
     * removed, so they are reported once.
     *
     * @param metric The metric
     */
    protected void reportProperties(final Metric metric)
    {
        final Properties properties = _metricRegistry.getAndRemoveMetricProperties(metric);
        if (properties != null)
        {
            for (String key : new TreeSet<>(properties.stringPropertyNames()))
            {
                _columnFormatting.put(new MetricColumn(key, "%s"), properties.getProperty(key));
            }
        }
    }
}
