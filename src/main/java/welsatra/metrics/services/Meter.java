package welsatra.metrics.services;

/**
 * The rate of events.
 */
public interface Meter extends AbstractMetric {

    /**
     * <p>
     * Record one event.</p>
     */
    void mark();

    /**
     * <p>
     * Record a number of events.</p>
     *
     * @param value The number of events.
     */
    void mark(long value);

    /**
     * <p>
     * Get the number of events recorded.</p>
     *
     * @return The count.
     */
    long getCount();

}
