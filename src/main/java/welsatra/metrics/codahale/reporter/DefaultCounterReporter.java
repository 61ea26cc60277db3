/*
 * Turns a Counter into path and count columns and asks the parent reporter for the line, skipping
 * any counter whose count has not changed since its last line.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Counter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import welsatra.metrics.codahale.CodahaleMetricRegistry;

public class DefaultCounterReporter extends MetricReporter<Counter>
{

    /**
     * The last reported count for each metric name, kept for the life of this reporter; a name's
     * first report always writes, even when the count is zero.
     */
    private final Map<String, Long> _counterCounts = new HashMap<>();

    /**
     * Constructor.
     *
     * @param locale Locale to use
     * @param metricRegistry the metricRegistry
     */
    DefaultCounterReporter(Locale locale, CodahaleMetricRegistry metricRegistry)
    {
        super(locale, metricRegistry);
    }

    @Override
    public String report(final CodahaleReporter parentReporter, final long timestamp, final String name, final Counter counter)
    {
        final Long prevCount = _counterCounts.get(name);
        // Counts of 5, 5 and 7 over three reports produce lines for 5 and 7 only.
        if (prevCount != null && counter.getCount() == prevCount)
        {
            return null;
        }
        _counterCounts.put(name, counter.getCount());

        // The column map is shared instance state, so it is cleared before this metric's columns
        // are added.
        this.clearColumnFormatting();
        getColumnFormatting().put(new MetricColumn("path", "%s"), name);
        getColumnFormatting().put(new MetricColumn("count", "%d"), counter.getCount());
        this.reportProperties(counter);

        return parentReporter.report(timestamp, name, "Counter", this.getColumnFormatting(), getLocale());
    }
}
