/*
 * Turns a Gauge's current value into text with no change detection, so every gauge passed in
 * yields a line on every report.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Gauge;

import java.util.Locale;

import welsatra.metrics.codahale.CodahaleMetricRegistry;

public class DefaultGaugeReporter extends MetricReporter<Gauge<?>>
{

    /**
     * Constructor.
     *
     * @param locale Locale to use
     * @param metricRegistry The metric registry
     */
    DefaultGaugeReporter(Locale locale, CodahaleMetricRegistry metricRegistry)
    {
        super(locale, metricRegistry);
    }


    @Override
    public String report(final CodahaleReporter parentReporter, long timestamp, String name, Gauge<?> gauge)
    {
        // Clears the shared column map so columns from the previous metric do not carry into this
        // line; reportProperties then adds more columns.
        this.clearColumnFormatting();
        getColumnFormatting().put(new MetricColumn("path", "%s"), name);
        getColumnFormatting().put(new MetricColumn("value", "%s"), gauge.getValue());
        this.reportProperties(gauge);
        return parentReporter.report(timestamp, name, "Gauge", this.getColumnFormatting(), getLocale());
    }

}
