package welsatra.metrics.codahale.reporter.json;

import welsatra.metrics.codahale.CodahaleMetricRegistry;
import welsatra.metrics.codahale.reporter.CodahaleReporterBuilder;

/**
 * Builder whose settings are passed unchanged to the JSON reporter; its constructor is
 * package-private, so instances come from CodahaleJsonReporter.forRegistry.
 */
public class CodahaleJsonReporterBuilder extends
    CodahaleReporterBuilder<CodahaleJsonReporterBuilder, CodahaleJsonReporter> {

  /**
   * Used to create a {@link CodahaleJsonReporter}
   *
   * @param registry {@link CodahaleMetricRegistry} used in the reporter
   */
  CodahaleJsonReporterBuilder(final CodahaleMetricRegistry registry) {
    super(registry);
  }

  /**
   * Build the reporter
   *
   * @return {@link CodahaleJsonReporter} for json data
   */
  @Override
  public CodahaleJsonReporter build() {

    // Each call makes a new reporter from the builder's current settings, so later setter calls
    // don't change reporters already built.
    return new CodahaleJsonReporter(getRegistry(), getLocale(), getRateUnit(), getDurationUnit(),
        getClock(), getFilter(), getGaugeReporter(), getHistogramReporter(), getTimerReporter(),
        getMeterReporter(), getCounterReporter(), getConfig());
  }

}
