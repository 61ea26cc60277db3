/*
 * Checks how path parts become metric names and which parts are rejected. Names are the parts
 * joined by "/" and followed by the type. A blank part is dropped, and a null part given to the
 * factory shows as NULL. Nested creation with null parts, or with a null array, throws
 * MetricsInvalidValueException.
 */
package welsatra.metrics.codahale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.config.MetricsInvalidValueException;

class CodahaleMetricsTest {

    @TempDir
    Path _folder;

    private MetricsFactory _factory;

    /**
     * Both tests assign _factory, so it is set by the time this runs.
     */
    @AfterEach
    void shutdown() {
        _factory.shutdownMetrics();
    }

    @Test
    void nestedPathsNameTheMetrics() {
        _factory = MetricsFiles.factory(MetricsFiles.config(_folder));
        // The blank " " part is left out, so the name is a/b/Counter.
        final Metrics metrics = _factory.createMetrics("a", " ", "b");
        assertEquals("a/b/Counter", metrics.createCounter().getMetricName());
        assertEquals("a/b/c/Timer", metrics.createMetrics("c").createTimer().getMetricName());
        // Here a null part at the factory level is written as NULL instead of throwing.
        assertEquals("a/NULL/Meter", _factory.createMetrics("a", null).createMeter().getMetricName());
    }

    @Test
    void invalidPathsThrow() {
        _factory = MetricsFiles.factory(MetricsFiles.config(_folder));
        final Metrics metrics = _factory.createMetrics("a");
        final MetricsInvalidValueException e = assertThrows(MetricsInvalidValueException.class,
                () -> metrics.createMetrics("b", null, "c", null));
        // The message must name both null indexes, 1 and 3, not just the first.
        assertTrue(e.getMessage().contains("path[1]") && e.getMessage().contains("path[3]"), e.getMessage());
        assertThrows(MetricsInvalidValueException.class, () -> metrics.createMetrics((String[]) null));
    }

}
