package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;

import welsatra.metrics.services.Timer;

/**
 * The Codahale metric timer implementation.
 */
public class CodahaleTimer extends CodahaleAbstractMetric implements Timer {
    /**
     * The generic name for all timers.
     */
    private static final String METRIC_NAME = "Timer";
    /**
     * The timer metric object.
     */
    private final com.codahale.metrics.Timer _timer;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param metrics The metric registry.
     * @param path The project specific name of this metric.
     */
    CodahaleTimer(final CodahaleMetricRegistry metrics, final String path) {
        super(metrics, path);
        // The registry's timer call returns the timer already registered under this name, so
        // timers on the same path share their timings.
        _timer = metrics.timer(getMetricName());
    }

    @Override
    public Timer.Context start() {
        final com.codahale.metrics.Timer.Context ctx = _timer.time();
        // The update event fires when the returned context is closed and the time has been
        // recorded, not when timing starts.
        return () -> {
            ctx.close();
            fireMetricUpdateEvent();
        };
    }

    @Override
    protected String buildMetricName(String path) {
        // For example, path "a" gives "a/Timer".
        return new StringBuilder().append(path).append(CodahaleMetrics.METRICS_DELIMITER)
                .append(METRIC_NAME).toString();
    }

    @Override
    Metric getMetric() {
        return _timer;
    }

}
