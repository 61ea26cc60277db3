/*
 * Writes a timer's count, snapshot durations converted to the parent's duration unit, and rates
 * converted to the parent's rate unit, when the timer has samples and its count has changed since
 * its last line for that name.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import welsatra.metrics.codahale.CodahaleMetricRegistry;

public class DefaultTimerReporter extends MetricReporter<Timer>
{

    /**
     * Holds the last count written for each metric name. report compares the timer's current count
     * with this value and writes nothing when they match; entries are added or overwritten but
     * never removed here.
     */
    private final Map<String, Long> _timerCounts = new HashMap<>();

    /**
     * Constructor.
     *
     * @param locale Locale to use
     * @param metricRegistry The metricRegistry
     */
    DefaultTimerReporter(final Locale locale, final CodahaleMetricRegistry metricRegistry)
    {
        super(locale, metricRegistry);
    }

    @Override
    public String report(final CodahaleReporter parentReporter, final long timestamp, final String name, final Timer timer)
    {
        final long count = timer.getCount();
        // A timer with no samples gives null, which tells the caller there is no line. Its name is
        // not stored, so its first later sample still produces a line.
        if (count == 0) return null;

        final Long prevCount = _timerCounts.get(name);
        // Example: a report at count 3 stores 3, and the next report, still at 3, returns null.
        // After one more sample the count is 4, which differs, so a line is written.
        if (prevCount != null && prevCount == count)
        {
            return null;
        }
        _timerCounts.put(name, count);
        // The snapshot holds nanoseconds; convertDuration turns them into the parent's unit.
        final Snapshot snapshot = timer.getSnapshot();

        // MetricColumn has no equals or hashCode, so each new MetricColumn is a separate key.
        // Without this clear, the shared map would keep the earlier timers' columns and the line
        // would grow with every report.
        this.clearColumnFormatting();
        getColumnFormatting().put(new MetricColumn("path", "%s"), name);
        getColumnFormatting().put(new MetricColumn("count", "%d"), count);
        // The map keeps insertion order, so in a CSV line, after the timestamp, path and count,
        // max is the fourth field. A 1500 ms sample with durations converted to seconds is written
        // as 1.500000.
        getColumnFormatting().put(new MetricColumn("max", "%f"), parentReporter.convertDuration(snapshot.getMax()));
        getColumnFormatting().put(new MetricColumn("mean", "%f"), parentReporter.convertDuration(snapshot.getMean()));
        getColumnFormatting().put(new MetricColumn("min", "%f"), parentReporter.convertDuration(snapshot.getMin()));
        getColumnFormatting().put(new MetricColumn("stddev", "%f"), parentReporter.convertDuration(snapshot.getStdDev()));
        getColumnFormatting().put(new MetricColumn("p50", "%f"), parentReporter.convertDuration(snapshot.getMedian()));
        getColumnFormatting().put(new MetricColumn("p75", "%f"), parentReporter.convertDuration(snapshot.get75thPercentile()));
        getColumnFormatting().put(new MetricColumn("p95", "%f"), parentReporter.convertDuration(snapshot.get95thPercentile()));
        getColumnFormatting().put(new MetricColumn("p98", "%f"), parentReporter.convertDuration(snapshot.get98thPercentile()));
        getColumnFormatting().put(new MetricColumn("p99", "%f"), parentReporter.convertDuration(snapshot.get99thPercentile()));
        getColumnFormatting().put(new MetricColumn("p999", "%f"), parentReporter.convertDuration(snapshot.get999thPercentile()));
        getColumnFormatting().put(new MetricColumn("mean_rate", "%f"), parentReporter.convertRate(timer.getMeanRate()));
        getColumnFormatting().put(new MetricColumn("m1_rate", "%f"), parentReporter.convertRate(timer.getOneMinuteRate()));
        getColumnFormatting().put(new MetricColumn("m5_rate", "%f"), parentReporter.convertRate(timer.getFiveMinuteRate()));
        getColumnFormatting().put(new MetricColumn("m15_rate", "%f"), parentReporter.convertRate(timer.getFifteenMinuteRate()));
        // Formats the parent's rate-unit text as a label, such as calls/second in the tests'
        // default setup.
        getColumnFormatting().put(new MetricColumn("rate_unit", "calls/%s"), parentReporter.getRateUnit());
        getColumnFormatting().put(new MetricColumn("duration_unit", "%s"), parentReporter.getDurationUnit());
        // Property columns come after the fixed ones, and the header of a new file lists them only
        // if that file's first line carried properties.
        this.reportProperties(timer);

        return parentReporter.report(timestamp, name, "Timer", this.getColumnFormatting(), getLocale());
    }
}
