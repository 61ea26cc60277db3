/*
 * Turns each metric into a one-line JSON object string that holds a numeric timestamp, the metric
 * path and a "details" object with one formatted string per column. It hooks into the base
 * reporter by giving a file extension and leaving the header hooks empty. Instances come only from
 * the builder, since the constructor is package-private.
 */
package welsatra.metrics.codahale.reporter.json;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import welsatra.metrics.codahale.CodahaleMetricRegistry;
import welsatra.metrics.codahale.reporter.CodahaleReporter;
import welsatra.metrics.codahale.reporter.MetricColumn;
import welsatra.metrics.codahale.reporter.MetricReporter;
import welsatra.metrics.services.config.MetricsConfig;

public class CodahaleJsonReporter extends CodahaleReporter {

  private static final Logger LOGGER = Logger.getLogger(CodahaleJsonReporter.class.getSimpleName());
  private static final String FILE_EXTENSION = ".json";

  CodahaleJsonReporter(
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
      final MetricsConfig config) {

    super(registry, "json-reporter", locale, rateUnit, durationUnit, clock, filter,
        gaugeReporter, histogramReporter, timerReporter, meterReporter, counterReporter, config);
  }

  /**
   * Entry point for callers; the builder it returns gathers the units, clock, filter, per-type
   * reporters and config for the reporter.
   */
  public static CodahaleJsonReporterBuilder forRegistry(final CodahaleMetricRegistry registry) {
    return new CodahaleJsonReporterBuilder(registry);
  }

  /**
   * No header for json data since its not that kind of file
   */
  @Override
  protected void writeHeader(
      final Path path,
      final MetricReporter<? extends Metric> unused) {
    // Does nothing on purpose
  }

  @Override
  protected String getFileExtension() {
    return FILE_EXTENSION;
  }

  @Override
  public String report(
      final long timestamp,
      final String path,
      final String type,
      final Map<MetricColumn, Object> columnFormatting,
      final Locale locale) {

    final JsonNodeFactory jnf = JsonNodeFactory.withExactBigDecimals(false);
    final ObjectNode metricNode = jnf.objectNode();
    metricNode.put("path", path);
    final ObjectNode metricDetailsNode = metricNode.putObject("details");
    columnFormatting.forEach((c, v) -> {
      // Every detail value ends up as a JSON string, not a number: the format "%.2f" with 3.14159
      // gives "3.14" for Locale.US and "3,14" for Locale.GERMANY. A pattern that does not fit the
      // value makes String.format throw out of this method.
      final String value = String.format(locale, c.getFormatting(), v);
      metricDetailsNode.put(c.getName(), value);
    });

    final ObjectMapper m = new ObjectMapper();
    // The timestamp is put before the metric fields are merged in, so it is written first:
    // {"timestamp":123,"path":"a.b","details":{...}}.
    final ObjectNode parentNode = jnf.objectNode();
    parentNode.put("timestamp", timestamp);
    parentNode.setAll(metricNode);

    // If Jackson cannot serialize the node, the error is logged and the empty string is returned
    // instead of an exception.
    String value = "";
    try {
      value = m.writeValueAsString(parentNode);
    } catch (final JsonProcessingException e) {
      LOGGER.log(Level.SEVERE, "Unable to process JSON string: " + parentNode, e);
    }
    return value;
  }

  @Override
  public String getHeader(final Map<MetricColumn, Object> columnFormatting) {
    // Each JSON record names its own fields, so no column header line is needed.
    return "";
  }
}
