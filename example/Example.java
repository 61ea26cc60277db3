/*
 * Sets up a metrics service that writes to the folder named by the first argument, with file
 * prefix "example", a "," delimiter and five files kept per kind, then gets a factory for it from
 * the Codahale provider. It updates one counter, meter, histogram and timer on the path
 * example/requests and shuts the factory down. It then prints every file in the folder, in sorted
 * order, followed by its lines.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import welsatra.metrics.codahale.CodahaleMetricsFactoryProvider;
import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.MetricsService;
import welsatra.metrics.services.Timer;
import welsatra.metrics.services.config.MetricsConfig;

/**
 * Updates a counter, a meter, a histogram and a timer under one path, then prints each file written
 * to the folder given as the first argument.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        final Path folder = Paths.get(args[0]);
        final MetricsService service = new MetricsService(new MetricsConfig(folder, "example", ",", 5));
        final MetricsFactory factory = new CodahaleMetricsFactoryProvider().buildFactoryForService(service);

        final Metrics metrics = factory.createMetrics("example", "requests");
        metrics.createCounter().inc(3);
        metrics.createMeter().mark();
        metrics.createHistogram().update(42);
        // Closing the context at the end of the try block records the roughly 10 ms sleep as one
        // timer sample.
        try (Timer.Context context = metrics.createTimer().start()) {
            Thread.sleep(10);
        }
        factory.shutdownMetrics();

        try (Stream<Path> files = Files.list(folder).sorted()) {
            // Casting files::iterator to Iterable lets a for-each loop walk the stream, and the
            // enclosing try closes the stream afterwards.
            for (Path file : (Iterable<Path>) files::iterator) {
                System.out.println("== " + file);
                Files.readAllLines(file).forEach(System.out::println);
            }
        }
    }
}
