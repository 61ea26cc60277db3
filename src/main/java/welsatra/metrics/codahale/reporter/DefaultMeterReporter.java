/*
 * Writes a meter's count and rates, converted to the parent's rate unit, when the meter has events
 * and its count has changed since its last line for that name.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Meter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import welsatra.metrics.codahale.CodahaleMetricRegistry;

public class DefaultMeterReporter extends MetricReporter<Meter>
{

    private final Map<String, Long> _meterCounts = new HashMap<>();
    
    /**
     * Constructor.
     *
     * @param locale Locale to use
     * @param metricRegistry The metricRegistry
     */
    DefaultMeterReporter(Locale locale, CodahaleMetricRegistry metricRegistry)
    {
        super(locale, metricRegistry);
    }

    @Override
    public String report(final CodahaleReporter parentReporter, final long timestamp, final String name, final Meter meter)
    {
        final long count = meter.getCount();
        
        // A meter that has never been marked writes nothing and is not recorded.
        if (count == 0) return null;
        
        final Long prevCount = _meterCounts.get(name);
        // The same count as the last line for this name means no new events, so nothing is
        // written.
        if (prevCount != null && prevCount == count)
        {
            return null;
        }
        
        _meterCounts.put(name, count);
            
        this.clearColumnFormatting();
        getColumnFormatting().put(new MetricColumn("path", "%s"), name);
        getColumnFormatting().put(new MetricColumn("count", "%d"), meter.getCount());
        // convertRate scales the meter's per-second rates to the parent's rate unit: with rates
        // converted to minutes, 2 events per second becomes 120.
        getColumnFormatting().put(new MetricColumn("mean_rate", "%f"), parentReporter.convertRate(meter.getMeanRate()));
        getColumnFormatting().put(new MetricColumn("m1_rate", "%f"), parentReporter.convertRate(meter.getOneMinuteRate()));
        getColumnFormatting().put(new MetricColumn("m5_rate", "%f"), parentReporter.convertRate(meter.getFiveMinuteRate()));
        getColumnFormatting().put(new MetricColumn("m15_rate", "%f"), parentReporter.convertRate(meter.getFifteenMinuteRate()));
        // The format wraps the unit name, so with the default SECONDS unit the column reads
        // events/second.
        getColumnFormatting().put(new MetricColumn("rate_unit", "events/%s"), parentReporter.getRateUnit());
        this.reportProperties(meter);

        return parentReporter.report(timestamp, name, "Meter", this.getColumnFormatting(), getLocale());
    }
}
