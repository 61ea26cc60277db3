package welsatra.metrics.services;

/**
 * The durations and rate of timed blocks.
 */
public interface Timer extends AbstractMetric {

    /**
     * <p>
     * Start timing.</p>
     *
     * @return The context that records the duration when it is closed.
     */
    Context start();

    /**
     * A running timing, for use with try-with-resources.
     */
    interface Context extends AutoCloseable {

        /**
         * <p>
         * Stop timing and record the duration.</p>
         */
        @Override
        void close();

    }

}
