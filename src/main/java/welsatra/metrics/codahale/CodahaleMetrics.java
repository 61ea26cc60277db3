package welsatra.metrics.codahale;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import welsatra.metrics.services.AbstractMetric;
import welsatra.metrics.services.Counter;
import welsatra.metrics.services.Histogram;
import welsatra.metrics.services.Meter;
import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsUtil;
import welsatra.metrics.services.Timer;
import welsatra.metrics.services.config.MetricsInvalidValueException;

/**
 * The metrics implements a metrics object.
 */
public class CodahaleMetrics implements Metrics, PropertyChangeListener {
    /**
     * The delimiter for new metric paths.
     */
    static final String METRICS_DELIMITER = "/";

    /**
     * The null string for missing paths.
     */
    private static final String NULL_STRING = "NULL";

    /**
     * The metric registry for the whole application.
     */
    private final CodahaleMetricRegistry _registry;

    /**
     * The path for this sub-set of metrics.
     */
    private final String _path;

    /**
     * The metric event listeners.
     */
    private final List<PropertyChangeListener> _metricEventListeners = new ArrayList<>();

    /**
     * <p>
     * Constructor</p>
     *
     * @param registry The metric registry that contains the references to all
     * metrics.
     * @param metricEventListeners The listeners for when a metric is changed.
     * @param paths The template string path vector.
     */
    CodahaleMetrics(final CodahaleMetricRegistry registry,
            final List<PropertyChangeListener> metricEventListeners,
            final String... paths) {

        // The listener list is copied, so listeners added to the source list later do not reach
        // this node.
        _path = buildPathFromArray(paths);
        _registry = registry;
        _metricEventListeners.addAll(metricEventListeners);
    }

    /**
     * <p>
     * Constructor for to build off another metrics.</p>
     *
     * @param original The original metrics node to build a new node from
     * @param paths The template string path vector.
     */
    private CodahaleMetrics(final CodahaleMetrics original, final String... paths) {
        this(original._registry, original._metricEventListeners, paths);
    }

    /**
     * <p>
     * Given a vector of strings, build the appropriate sequence of construction
     * paths.</p>
     *
     * <dl>
     * <dt>Parameters:</dt>
     * <dd>paths - The template string path vector.</dd>
     * <dt>Return:</dt>
     * <dd>The combined string.</dd>
     * </dl>
     */
    private String buildPathFromArray(final String... paths) {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < paths.length; i++) {
            final String curPath = paths[i];
            // A delimiter goes only between parts, never before the first one.
            boolean canAddDelimiter = (i != 0);
            String addPath;

            if (curPath != null) {
                addPath = curPath.trim();
                if (addPath.isEmpty()) {
                    // A blank or whitespace-only part adds no delimiter and no text, so ("a", " ",
                    // "b") gives "a/b".
                    canAddDelimiter = false;
                }
            } else {
                addPath = NULL_STRING;
                // A null part becomes "NULL" as a part of its own, so ("a", null) gives "a/NULL".
            }

            if (canAddDelimiter) {
                sb.append(METRICS_DELIMITER);
            }
            sb.append(addPath);
        }

        // This final trim cannot remove inner spaces, because each part is already trimmed.
        return sb.toString().trim();
    }

    /**
     * <p>
     * Getter for the path variable.</p>
     *
     * @return The path
     */
    public String getPath() {
        return _path;
    }

    @Override
    public Metrics createMetrics(final String... paths) {
        Metrics output = this;
        // Paths are checked before anything is built, so invalid input throws and never creates a
        // node.
        final String pathErrors = MetricsUtil.getPathErrors(paths);
        if (pathErrors != null) {
            throw new MetricsInvalidValueException("Unable to create metrics for paths: " + pathErrors);
        }
        // With no paths given, this same node is returned rather than a copy.
        if (paths.length > 0) {
            String[] newPaths = new String[paths.length + 1];
            // The current path goes first, so child paths nest under it. For example, "a" plus
            // ("b") gives "a/b".
            newPaths[0] = _path;
            System.arraycopy(paths, 0, newPaths, 1, paths.length);
            output = new CodahaleMetrics(this, newPaths);
        }
        return output;
    }

    @Override
    public Timer createTimer() {
        CodahaleTimer metric = new CodahaleTimer(_registry, getPath());
        // The metric reports to this node, and this node passes update events on to the reporters.
        metric.addPropertyChangeListener(this);
        return metric;
    }

    @Override
    public Histogram createHistogram() {
        CodahaleHistogram metric = new CodahaleHistogram(_registry, getPath());
        metric.addPropertyChangeListener(this);
        return metric;
    }

    @Override
    public Meter createMeter() {
        CodahaleMeter metric = new CodahaleMeter(_registry, getPath());
        metric.addPropertyChangeListener(this);
        return metric;
    }

    @Override
    public Counter createCounter() {
        CodahaleCounter metric = new CodahaleCounter(_registry, getPath());
        metric.addPropertyChangeListener(this);
        return metric;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only metric update events are forwarded to the listeners. Every other property name is
        // dropped.
        if (CodahaleAbstractMetric.METRIC_UPDATE_EVENT.equals(evt.getPropertyName())) {
            _metricEventListeners.forEach((PropertyChangeListener pcl) -> {
                pcl.propertyChange(evt);
            });
        }
    }

    @Override
    public boolean remove(AbstractMetric metric) {
        // The metric is removed by its full name, including the type suffix. Any properties stored
        // for it stay in the properties map.
        return _registry.remove(metric.getMetricName());
    }
}
