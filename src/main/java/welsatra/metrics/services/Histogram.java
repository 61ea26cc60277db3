package welsatra.metrics.services;

/**
 * The distribution of a stream of values.
 */
public interface Histogram extends AbstractMetric {

    /**
     * <p>
     * Add a value.</p>
     *
     * @param value The value.
     */
    void update(long value);

    /**
     * <p>
     * Add a value.</p>
     *
     * @param value The value.
     */
    void update(int value);

    /**
     * <p>
     * Get the number of values added.</p>
     *
     * @return The count.
     */
    long getCount();

}
