package welsatra.metrics.services;

/**
 * A count that goes up and down.
 */
public interface Counter extends AbstractMetric {

    /**
     * <p>
     * Add one to the count.</p>
     */
    void inc();

    /**
     * <p>
     * Take one from the count.</p>
     */
    void dec();

    /**
     * <p>
     * Add an amount to the count.</p>
     *
     * @param amount The amount to add.
     */
    void inc(long amount);

    /**
     * <p>
     * Take an amount from the count.</p>
     *
     * @param amount The amount to take.
     */
    void dec(long amount);

    /**
     * <p>
     * Get the current count.</p>
     *
     * @return The count.
     */
    long getCount();

}
