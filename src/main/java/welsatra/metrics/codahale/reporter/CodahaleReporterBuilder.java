/*
 * Collects settings for a CodahaleReporter subclass through chained setters and exposes them
 * through getters to that subclass's build. The self type T lets each setter return the concrete
 * builder, so a chain of calls needs no cast. The constructor applies the documented defaults and
 * creates one Default*Reporter per metric kind, each built with the registry and the locale
 * current at that moment; the with*Reporter methods replace them. Nothing is validated, and
 * MetricsConfig has no default.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.Timer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import welsatra.metrics.codahale.CodahaleMetricRegistry;
import welsatra.metrics.services.config.MetricsConfig;

/**
 * A builder for {@link CodahaleReporter} instances. Defaults to using the default locale, converting rates to
 * events/second, converting durations to milliseconds, and not filtering metrics.
 */
public abstract class CodahaleReporterBuilder<T extends CodahaleReporterBuilder<T, R>, R extends
        CodahaleReporter>
{

    /**
     * Set once, and passed both to the default metric reporters and, through getRegistry, to the
     * reporter being built.
     */
    private final CodahaleMetricRegistry _registry;
    private Locale _locale;
    private TimeUnit _rateUnit;
    private TimeUnit _durationUnit;
    private Clock _clock;
    private MetricFilter _filter;
    /**
     * Null until withConfig is called; the built reporter reads its directory, file prefix,
     * delimiter and file limit from this object, so it has to be set before that reporter writes.
     */
    private MetricsConfig _config;
    private MetricReporter<Gauge<?>> _gaugeReporter;
    private MetricReporter<Timer> _timerReporter;
    private MetricReporter<Histogram> _histogramReporter;
    private MetricReporter<Meter> _meterReporter;
    private MetricReporter<Counter> _counterReporter;

    protected CodahaleReporterBuilder(CodahaleMetricRegistry registry)
    {
        _registry = registry;
        // The default locale is read once here; the default metric reporters created below keep
        // this value even if formatFor later changes _locale.
        _locale = Locale.getDefault();
        _rateUnit = TimeUnit.SECONDS;
        _durationUnit = TimeUnit.MILLISECONDS;
        _clock = Clock.defaultClock();
        // MetricFilter.ALL lets ScheduledReporter pass every registry metric on, leaving selection
        // to the reporter's CodahaleMetricsFilter.
        _filter = MetricFilter.ALL;
        _gaugeReporter = new DefaultGaugeReporter(_locale, registry);
        _timerReporter = new DefaultTimerReporter(_locale, registry);
        _meterReporter = new DefaultMeterReporter(_locale, registry);
        _counterReporter = new DefaultCounterReporter(_locale, registry);
        _histogramReporter = new DefaultHistogramReporter(_locale, registry);
    }

    /**
     * Format numbers for the given {@link java.util.Locale}.
     *
     * @param locale a {@link java.util.Locale}
     * @return {@code this}
     */
    public T formatFor(final Locale locale)
    {
        this._locale = locale;
        // Unchecked cast to T, which holds when the concrete builder names itself as T, as the
        // class bound expects; every setter below relies on the same cast.
        return (T) this;
    }

    /**
     * Convert rates to the given time unit.
     *
     * @param rateUnit a unit of time
     * @return {@code this}
     */
    public T convertRatesTo(final TimeUnit rateUnit)
    {
        this._rateUnit = rateUnit;
        return (T) this;
    }

    /**
     * Convert durations to the given time unit.
     *
     * @param durationUnit a unit of time
     * @return {@code this}
     */
    public T convertDurationsTo(final TimeUnit durationUnit)
    {
        this._durationUnit = durationUnit;
        return (T) this;
    }

    /**
     * Use the given {@link com.codahale.metrics.Clock} instance for the time.
     *
     * @param clock a {@link com.codahale.metrics.Clock} instance
     * @return {@code this}
     */
    public T withClock(final Clock clock)
    {
        this._clock = clock;
        return (T) this;
    }

    /**
     * Only report metrics which match the given filter.
     *
     * @param filter a {@link com.codahale.metrics.MetricFilter}
     * @return {@code this}
     */
    public T filter(final MetricFilter filter)
    {
        this._filter = filter;
        return (T) this;
    }

    /**
     * Apply the provided reporter override to the given reporter instances.
     *
     * @param gaugeReporter the gaugeReporter.
     * @return reporter instance
     */
    public T withGaugeReporter(MetricReporter<Gauge<?>> gaugeReporter)
    {
        this._gaugeReporter = gaugeReporter;
        return (T) this;
    }

    /**
     * Apply the provided reporter override to the given reporter instances.
     *
     * @param histogramReporter the histogramReporter.
     * @return reporter instance
     */
    public T withHistogramReporter(MetricReporter<Histogram> histogramReporter)
    {
        this._histogramReporter = histogramReporter;
        return (T) this;
    }

    /**
     * Apply the provided reporter override to the given reporter instances.
     *
     * @param meterReporter the meterReporter.
     * @return reporter instance
     */
    public T withMeterReporter(MetricReporter<Meter> meterReporter)
    {
        this._meterReporter = meterReporter;
        return (T) this;
    }

    /**
     * Apply the provided reporter override to the given reporter instances.
     *
     * @param counterReporter the counterReporter.
     * @return reporter instance
     */
    public T withCounterReporter(MetricReporter<Counter> counterReporter)
    {
        this._counterReporter = counterReporter;
        return (T) this;
    }

    /**
     * Apply the provided reporter override to the given reporter instances.
     *
     * @param timerReporter the timerReporter.
     * @return reporter instance
     */
    public T withTimerReporter(MetricReporter<Timer> timerReporter)
    {
        this._timerReporter = timerReporter;
        return (T) this;
    }
    
    /**
     * Apply the configuration for this instance
     * @param config the metrics configuration
     * @return {@code this}
     */
    public T withConfig(MetricsConfig config)
    {
        this._config = config;
        return (T) this;
    }

    
    /**
     * Builds a {@link CodahaleReporter} with the given properties.
     *
     * @return a {@link CodahaleReporter}
     */
    public abstract R build();

    /**
     * These getters exist for subclasses' build methods and return whatever was last set,
     * including null if a setter was given null.
     */
    protected Clock getClock()
    {
        return _clock;
    }

    protected MetricReporter<Counter> getCounterReporter()
    {
        return _counterReporter;
    }

    protected TimeUnit getDurationUnit()
    {
        return _durationUnit;
    }

    protected MetricFilter getFilter()
    {
        return _filter;
    }

    protected MetricReporter<Gauge<?>> getGaugeReporter()
    {
        return _gaugeReporter;
    }

    protected MetricReporter<Histogram> getHistogramReporter()
    {
        return _histogramReporter;
    }

    public Locale getLocale()
    {
        return _locale;
    }

    protected MetricReporter<Meter> getMeterReporter()
    {
        return _meterReporter;
    }

    protected TimeUnit getRateUnit()
    {
        return _rateUnit;
    }

    public CodahaleMetricRegistry getRegistry()
    {
        return _registry;
    }

    protected MetricReporter<Timer> getTimerReporter()
    {
        return _timerReporter;
    }
    
    /**
     * Returns null when withConfig was never called.
     */
    public MetricsConfig getConfig()
    {
        return _config;
    }

}
