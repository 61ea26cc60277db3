package welsatra.metrics.codahale;

import com.codahale.metrics.Metric;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

import welsatra.metrics.services.AbstractMetric;

/**
 * The base metric for all metric objects.
 */
public abstract class CodahaleAbstractMetric implements AbstractMetric {
    /**
     * The event that is fired when a metric changes.
     */
    public static final String METRIC_UPDATE_EVENT = "metric_update_event";

    /**
     * The metric registry for this metric.
     */
    private final CodahaleMetricRegistry _metrics;
    /**
     * The project specific name of this metric.
     */
    private final String _name;

    /**
     * The change handler that fires events.
     */
    private final PropertyChangeSupport _changeSupport;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param metrics The metric registry.
     * @param path The project specific name of this metric.
     */
    CodahaleAbstractMetric(CodahaleMetricRegistry metrics, String path) {
        _metrics = metrics;
        // buildMetricName is abstract and runs here, before the subclass constructor body, so
        // overrides must use only their argument and static fields, not instance fields of the
        // subclass.
        _name = buildMetricName(path);
        // The metric itself is the event source, and it is also passed as the new value of every
        // update event.
        _changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * <p>
     * FOR SUBCLASSES: Get the metricRegistry object</p>
     *
     * @return The metric registry
     */
    protected final CodahaleMetricRegistry getMetrics() {
        return _metrics;
    }

    @Override
    public final String getMetricName() {
        return _name;
    }

    /**
     * <p>
     * Fire an event that the metric changed.</p>
     */
    void fireMetricUpdateEvent() {
        // The old value is null, so the value never counts as unchanged and the event always
        // reaches the listeners.
        _changeSupport.firePropertyChange(METRIC_UPDATE_EVENT, null, this);
    }

    /**
     * <p>
     * Add a listener for when the metric is updated.</p>
     *
     * @param listener The listener.
     */
    void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * <p>
     * Build a metric name with a branch path to this element.</p>
     *
     * @param path The branch path (has been sanitized)
     * @return A string that references the individual metric for this object
     */
    protected abstract String buildMetricName(String path);

    /**
     * <p>
     * Add the properties object that maps to this metric name.</p>
     *
     * @param properties The properties to associate with the metric.
     */
    public void setMetricProperties(Properties properties) {
        // The properties are keyed by the library Metric object rather than by name, so the
        // subclass must return the exact instance held in the registry.
        _metrics.addMetricProperties(getMetric(), properties);
    }

    abstract Metric getMetric();

}
