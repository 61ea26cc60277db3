/*
 * Checks that counter lines go to the configured folder, in test_Counter.csv, and that a line is
 * added only when the count changes. One increment writes a line, inc(0) writes none, and a net
 * change to 2 writes another. MetricsFiles builds the config and factory and waits for expected
 * lines.
 */
package welsatra.metrics.codahale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welsatra.metrics.services.Counter;
import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsFactory;

class CodahaleMetricsFactoryProviderTest {

    @TempDir
    Path _folder;

    @Test
    void counterLinesLandInTheConfiguredFolderOnlyWhenTheCountChanges() throws Exception {
        final MetricsFactory factory = MetricsFiles.factory(MetricsFiles.config(_folder));
        final Path file = _folder.resolve("test_Counter.csv");
        try {
            final Metrics metrics = factory.createMetrics("app", "db");
            final Counter counter = metrics.createCounter();
            counter.inc();
            MetricsFiles.awaitLine(file, ",app/db/Counter,1");
            // The worker runs one report at a time, so once the meter's line is written the report
            // of the unchanged count has run.
            counter.inc(0);
            metrics.createMeter().mark();
            MetricsFiles.awaitLine(_folder.resolve("test_Meter.csv"), ",app/db/Meter,1,");
            final List<String> lines = Files.readAllLines(file);
            assertEquals("timestamp,path,count", lines.get(0));
            // The header plus a single line shows that the report after inc(0) wrote nothing.
            assertEquals(2, lines.size(), lines::toString);

            counter.inc(4);
            counter.dec(2);
            counter.dec();
            assertEquals(2, counter.getCount());
            // Net 1 + 4 - 2 - 1 = 2, a change from the last written count of 1, so a line ending
            // in count 2 must appear.
            MetricsFiles.awaitLine(file, ",app/db/Counter,2");
        } finally {
            // Shutting down in finally stops the reporting even when an assertion fails.
            factory.shutdownMetrics();
        }
    }

}
