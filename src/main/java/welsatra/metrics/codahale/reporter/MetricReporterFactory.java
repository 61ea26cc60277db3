/*
 * Maps a metric to its kind: the name of the file it is written to, and the parent's reporter for
 * that kind.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Timer;

public final class MetricReporterFactory
{

    /**
     * @param metric The metric
     * @return the metric's kind, such as "Counter"
     */
    public static String getNameForMetric(final Metric metric)
    {
        if (metric instanceof Counter)
        {
            return "Counter";
        }
        if (metric instanceof Gauge)
        {
            return "Gauge";
        }
        if (metric instanceof Histogram)
        {
            return "Histogram";
        }
        if (metric instanceof Meter)
        {
            return "Meter";
        }
        if (metric instanceof Timer)
        {
            return "Timer";
        }
        return metric.getClass().getSimpleName();
    }

    /**
     * @param <M> Metric object
     * @param parentReporter The reporter that holds a reporter per kind
     * @param metric The metric
     * @return the parent's reporter for the metric's kind, or null for any other kind
     */
    @SuppressWarnings("unchecked")
    public static <M extends Metric> MetricReporter<M> getReporter(final CodahaleReporter parentReporter, final M metric)
    {
        switch (getNameForMetric(metric))
        {
            case "Counter":
                return (MetricReporter<M>) parentReporter.getCounterReporter();
            case "Gauge":
                return (MetricReporter<M>) parentReporter.getGaugeReporter();
            case "Histogram":
                return (MetricReporter<M>) parentReporter.getHistogramReporter();
            case "Meter":
                return (MetricReporter<M>) parentReporter.getMeterReporter();
            case "Timer":
                return (MetricReporter<M>) parentReporter.getTimerReporter();
            default:
                return null;
        }
    }
}
