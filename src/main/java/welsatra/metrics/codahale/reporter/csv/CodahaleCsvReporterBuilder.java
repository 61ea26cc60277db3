package welsatra.metrics.codahale.reporter.csv;

import welsatra.metrics.codahale.CodahaleMetricRegistry;
import welsatra.metrics.codahale.reporter.CodahaleReporterBuilder;

/**
 * Builder whose settings are passed unchanged to the CSV reporter; instances come from
 * CodahaleCsvReporter.forRegistry.
 */
public class CodahaleCsvReporterBuilder extends
        CodahaleReporterBuilder<CodahaleCsvReporterBuilder, CodahaleCsvReporter>
{

    /**
     * Used to create a {@link CodahaleCsvReporter}
     *
     * @param registry {@link CodahaleMetricRegistry} used in the reporter
     */
    CodahaleCsvReporterBuilder(final CodahaleMetricRegistry registry)
    {
        super(registry);
    }

    /**
     * Build the reporter
     *
     * @return {@link CodahaleCsvReporter} for CSV data
     */
    @Override
    public CodahaleCsvReporter build()
    {
        return new CodahaleCsvReporter(getRegistry(), getLocale(), getRateUnit(), getDurationUnit(),
                getClock(), getFilter(), getGaugeReporter(), getHistogramReporter(), getTimerReporter(),
                getMeterReporter(), getCounterReporter(), getConfig());
    }
}
