/*
 * Writes a histogram's count and snapshot statistics, but only when it holds samples and its count
 * has changed since the last line written for that name.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Snapshot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import welsatra.metrics.codahale.CodahaleMetricRegistry;

public class DefaultHistogramReporter extends MetricReporter<Histogram>
{

    /**
     * The last reported count for each name, so a histogram that is updated once and then left
     * alone produces a single line.
     */
    private final Map<String, Long> _histogramCounts = new HashMap<>();
    /**
     * Constructor.
     *
     * @param locale Locale to use
     * @param metricRegistry The metricRegistry
     */
    DefaultHistogramReporter(final Locale locale, final CodahaleMetricRegistry metricRegistry)
    {
        super(locale, metricRegistry);
    }

    @Override
    public String report(final CodahaleReporter parentReporter, final long timestamp, final String name, final Histogram histogram)
    {
        final long count = histogram.getCount();
        // A histogram with no samples writes nothing and is not recorded, so its first sample is
        // still reported.
        if (count == 0) return null;

        final Long prevCount = _histogramCounts.get(name);
        // The count alone decides whether anything changed: a count of 12 last time and 12 now
        // returns null before any snapshot is taken.
        if (prevCount != null && prevCount == count)
        {
            return null;
        }        
        _histogramCounts.put(name, count);
        // One snapshot supplies every statistic below, so they all describe the same set of
        // samples.
        final Snapshot snapshot = histogram.getSnapshot();


        this.clearColumnFormatting();
        getColumnFormatting().put(new MetricColumn("path", "%s"), name);
        getColumnFormatting().put(new MetricColumn("count", "%d"), histogram.getCount());
        // Max and min are longs formatted with %d, while the mean, standard deviation and
        // percentiles are doubles formatted with %f; the values are written raw, without
        // convertDuration.
        getColumnFormatting().put(new MetricColumn("max", "%d"), snapshot.getMax());
        getColumnFormatting().put(new MetricColumn("mean", "%f"), snapshot.getMean());
        getColumnFormatting().put(new MetricColumn("min", "%d"), snapshot.getMin());
        getColumnFormatting().put(new MetricColumn("stddev", "%f"), snapshot.getStdDev());
        getColumnFormatting().put(new MetricColumn("p50", "%f"), snapshot.getMedian());
        getColumnFormatting().put(new MetricColumn("p75", "%f"), snapshot.get75thPercentile());
        getColumnFormatting().put(new MetricColumn("p95", "%f"), snapshot.get95thPercentile());
        getColumnFormatting().put(new MetricColumn("p98", "%f"), snapshot.get98thPercentile());
        getColumnFormatting().put(new MetricColumn("p99", "%f"), snapshot.get99thPercentile());
        getColumnFormatting().put(new MetricColumn("p999", "%f"), snapshot.get999thPercentile());
        this.reportProperties(histogram);

        return parentReporter.report(timestamp, name, "Histogram", this.getColumnFormatting(), getLocale());
    }
}
