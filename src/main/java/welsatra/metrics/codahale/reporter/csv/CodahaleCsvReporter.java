/*
 * Turns each metric's ordered column map into one CSV line: the timestamp, then each value
 * formatted with its column's pattern in the given locale, all joined by the parent's delimiter.
 * The header is built from the same map's column names after "timestamp", so the header and the
 * lines share one order. A header is written to a file only while the file is empty. Instances
 * come from CodahaleCsvReporter.forRegistry and its builder.
 */
package welsatra.metrics.codahale.reporter.csv;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.Timer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import welsatra.metrics.codahale.CodahaleMetricRegistry;
import welsatra.metrics.codahale.reporter.CodahaleReporter;
import welsatra.metrics.codahale.reporter.MetricColumn;
import welsatra.metrics.codahale.reporter.MetricReporter;
import welsatra.metrics.services.config.MetricsConfig;

/**
 * Writes each metric as one line of delimited values, the timestamp first, under a header line.
 */
public class CodahaleCsvReporter extends CodahaleReporter
{

    /**
     * File names in the tests, such as test_Counter.csv, end with this extension.
     */
    private static final String FILE_EXTENSION = ".csv";

    CodahaleCsvReporter(
            final CodahaleMetricRegistry registry,
            final Locale locale,
            final TimeUnit rateUnit,
            final TimeUnit durationUnit,
            final Clock clock,
            final MetricFilter filter,
            final MetricReporter<Gauge<?>> gaugeReporter,
            final MetricReporter<Histogram> histogramReporter,
            final MetricReporter<Timer> timerReporter,
            final MetricReporter<Meter> meterReporter,
            final MetricReporter<Counter> counterReporter,
            final MetricsConfig config)
    {
        super(registry, "csv-reporter", locale, rateUnit, durationUnit, clock, filter,
                gaugeReporter, histogramReporter, timerReporter, meterReporter, counterReporter, config);
    }

    public static CodahaleCsvReporterBuilder forRegistry(final CodahaleMetricRegistry registry)
    {
        return new CodahaleCsvReporterBuilder(registry);
    }

    /**
     * Writes the header of the metric reporter's columns while the file is still empty, so each
     * file starts with one header.
     */
    @Override
    protected void writeHeader(final Path path, final MetricReporter<? extends Metric> metricReporter) throws IOException
    {
        // File.length is 0 for a missing file as well as an empty one, so a new file gets its
        // header first. The header is built from whatever the column map holds at that moment, so
        // the map must already be filled for this metric; that is why a first line with properties
        // a and b gives the header timestamp,path,count,a,b.
        if (path.toFile().length() == 0)
        {
            // CREATE lets this write make the file, and APPEND keeps any content in place.
            Files.write(path, Collections.singletonList(getHeader(metricReporter.getColumnFormatting())),
                    UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    @Override
    protected String getFileExtension()
    {
        return FILE_EXTENSION;
    }

    @Override
    public String report(final long timestamp, final String path, final String type, final Map<MetricColumn, Object> columnFormatting, final Locale locale)
    {
        // Example: with delimiter ";", timestamp 1234, path "t" and count 1, the line starts with
        // "1234;t;1;", as the direct-build test expects.
        final StringJoiner line = new StringJoiner(getDelimiter());
        line.add(String.valueOf(timestamp));
        // The locale passed in decides how %f renders decimals; %f gives six places, so 1.5
        // becomes 1.500000.
        columnFormatting.forEach((c, v) -> line.add(String.format(locale, c.getFormatting(), v)));
        return line.toString();
    }

    @Override
    public String getHeader(final Map<MetricColumn, Object> columnFormatting)
    {
        final StringJoiner header = new StringJoiner(getDelimiter());
        // "timestamp" comes first to line up with the timestamp that report puts at the start of
        // every line.
        header.add("timestamp");
        columnFormatting.keySet().forEach(c -> header.add(c.getName()));
        return header.toString();
    }
}
