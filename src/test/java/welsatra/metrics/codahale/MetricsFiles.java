package welsatra.metrics.codahale;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.MetricsService;
import welsatra.metrics.services.config.MetricsConfig;

/**
 * Test helpers: a factory joined as a caller joins it, and a wait for the reporter's worker.
 */
final class MetricsFiles {

    /**
     * <p>
     * Build a factory that writes into a folder.</p>
     */
    static MetricsFactory factory(MetricsConfig config) {
        return new CodahaleMetricsFactoryProvider().buildFactoryForService(new MetricsService(config));
    }

    /**
     * <p>
     * Build the settings of a folder, prefix "test", delimiter "," and five files a kind.</p>
     */
    static MetricsConfig config(Path folder) {
        return new MetricsConfig(folder, "test", ",", 5);
    }

    /**
     * <p>
     * Wait up to five seconds for a line of a file that contains a text.</p>
     */
    static String awaitLine(Path file, String text) throws IOException, InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    if (line.contains(text)) {
                        return line;
                    }
                }
            }
            Thread.sleep(10);
        }
        return fail("no line with " + text + " in " + file);
    }

}
