/*
 * End-to-end tests of the file reporters. Each test builds a factory over a temporary folder,
 * updates metrics and waits for the expected lines through MetricsFiles.awaitLine. They then check
 * headers, column values, file names, JSON output, pruning by prefix, the folder change, filters,
 * removal, clearing, shutdown, and a reporter built directly with its own units, clock, filter and
 * config. buildFactory finds the new registry's name in SharedMetricRegistries so tests can reach
 * that registry directly.
 */
package welsatra.metrics.codahale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.SharedMetricRegistries;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welsatra.metrics.codahale.reporter.csv.CodahaleCsvReporter;
import welsatra.metrics.services.Counter;
import welsatra.metrics.services.Histogram;
import welsatra.metrics.services.Meter;
import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.Timer;
import welsatra.metrics.services.config.MetricsConfig;

class CodahaleReporterTest {

    @TempDir
    Path _folder;

    private MetricsFactory _factory;

    @AfterEach
    void shutdown() {
        // The null check covers the tests that build their factory or reporter without setting
        // _factory.
        if (_factory != null) {
            _factory.shutdownMetrics();
        }
    }

    /**
     * <p>
     * Build the factory and return the name of its registry in SharedMetricRegistries.</p>
     */
    private String buildFactory(MetricsConfig config) {
        // The names are copied before the build, so the one name present afterwards and not before
        // is this factory's registry. findFirst().get() throws if the build added none.
        final Set<String> before = new HashSet<>(SharedMetricRegistries.names());
        _factory = MetricsFiles.factory(config);
        return SharedMetricRegistries.names().stream().filter(n -> !before.contains(n)).findFirst().get();
    }

    @Test
    void meterWritesCountAndRates() throws Exception {
        buildFactory(MetricsFiles.config(_folder));
        final Meter meter = _factory.createMetrics("app").createMeter();
        meter.mark();
        meter.mark(2);
        final Path file = _folder.resolve("test_Meter.csv");
        // mark() plus mark(2) gives 3 events. The trailing comma pins the count field to exactly
        // 3, so a count such as 30 would not match.
        final String line = MetricsFiles.awaitLine(file, ",app/Meter,3,");
        assertTrue(line.endsWith(",events/second"), line);
        // The header lists the meter reporter's columns in insertion order, after "timestamp".
        assertEquals("timestamp,path,count,mean_rate,m1_rate,m5_rate,m15_rate,rate_unit", Files.readAllLines(file).get(0));
    }

    @Test
    void histogramWritesSnapshot() throws Exception {
        buildFactory(MetricsFiles.config(_folder));
        final Histogram histogram = _factory.createMetrics("app").createHistogram();
        histogram.update(5L);
        histogram.update(15);
        // Splitting on "," numbers the fields from 0: timestamp, path, count, then max, mean and
        // min. With values 5 and 15 that gives max 15, mean 10.0 and min 5.
        final String[] columns = MetricsFiles.awaitLine(_folder.resolve("test_Histogram.csv"), ",app/Histogram,2,").split(",");
        assertEquals("15", columns[3]);
        // The mean is parsed as a double so that the number of decimals printed does not matter.
        assertEquals(10.0, Double.parseDouble(columns[4]));
        assertEquals("5", columns[5]);
    }

    @Test
    void timerWritesDurationsInMilliseconds() throws Exception {
        buildFactory(MetricsFiles.config(_folder));
        final Timer timer = _factory.createMetrics("app").createTimer();
        try (Timer.Context context = timer.start()) {
            Thread.sleep(20);
        }
        final String line = MetricsFiles.awaitLine(_folder.resolve("test_Timer.csv"), ",app/Timer,1,");
        final double max = Double.parseDouble(line.split(",")[3]);
        // After a 20 ms sleep, max is at least 20 in milliseconds. The upper bound fails if the
        // unit is wrong, for example nanoseconds, which would give about 20,000,000.
        assertTrue(max >= 20 && max < 10000, line);
        // The endings show that the factory's default units are seconds for rates and milliseconds
        // for durations.
        assertTrue(line.endsWith(",calls/second,milliseconds"), line);
    }

    @Test
    void gaugeOnTheSharedRegistryIsWrittenAtTheNextReport() throws Exception {
        final String name = buildFactory(MetricsFiles.config(_folder));
        // The gauge is registered straight on the shared registry rather than through the Metrics
        // API. The test expects it in test_Gauge.csv, with value 42, once a report runs after the
        // counter update.
        SharedMetricRegistries.getOrCreate(name).register("app/Gauge", (Gauge<Integer>) () -> 42);
        _factory.createMetrics("app").createCounter().inc();
        MetricsFiles.awaitLine(_folder.resolve("test_Gauge.csv"), ",app/Gauge,42");
    }

    @Test
    void propertiesAreExtraColumnsOnTheNextLineOnce() throws Exception {
        buildFactory(MetricsFiles.config(_folder));
        final Counter counter = _factory.createMetrics("app").createCounter();
        final Properties properties = new Properties();
        properties.setProperty("b", "2");
        properties.setProperty("a", "1");
        ((CodahaleAbstractMetric) counter).setMetricProperties(properties);
        counter.inc();
        final Path file = _folder.resolve("test_Counter.csv");
        // Property columns are sorted by key, so a=1 comes before b=2 even though b was set first.
        MetricsFiles.awaitLine(file, ",app/Counter,1,1,2");
        counter.inc();
        // The properties were removed after the first line, so this second line ends at the count,
        // while the header keeps columns a and b.
        assertTrue(MetricsFiles.awaitLine(file, ",app/Counter,2").endsWith(",app/Counter,2"));
        final List<String> lines = Files.readAllLines(file);
        assertEquals("timestamp,path,count,a,b", lines.get(0));
        // Three lines are expected: the header and one line for each count.
        assertEquals(3, lines.size(), lines::toString);
    }

    @Test
    void jsonMetricsWriteOneObjectALine() throws Exception {
        // The test expects the JSON choice to be read when the factory is built, so clearing the
        // property in finally right after the build keeps the other tests on CSV.
        System.setProperty(CodahaleMetricsFactory.USE_JSON_PREF, "true");
        try {
            buildFactory(MetricsFiles.config(_folder));
        } finally {
            System.clearProperty(CodahaleMetricsFactory.USE_JSON_PREF);
        }
        _factory.createMetrics("app").createCounter().inc();
        final JsonNode node = new ObjectMapper().readTree(
                MetricsFiles.awaitLine(_folder.resolve("test_Counter.json"), "app/Counter"));
        assertTrue(node.get("timestamp").isNumber());
        assertEquals("app/Counter", node.get("path").asText());
        // In JSON the count sits under "details" and reads as the text "1".
        assertEquals("1", node.get("details").get("count").asText());
        // With JSON chosen, no CSV file is written.
        assertFalse(Files.exists(_folder.resolve("test_Counter.csv")));
    }

    @Test
    void newPrefixesPruneOldFilesAndANewFolderIsUsed() throws Exception {
        // Files are capped at two per kind, so the third prefix must push out the oldest file.
        final MetricsConfig config = new MetricsConfig(_folder, "p1", ",", 2);
        buildFactory(config);
        final Counter counter = _factory.createMetrics("app").createCounter();
        for (String prefix : List.of("p1", "p2", "p3")) {
            // The new prefix applies from the next write, and each pass adds one to the count (1,
            // 2, 3) and waits for that prefix's file.
            config.setFilePrefix(prefix);
            counter.inc();
            MetricsFiles.awaitLine(_folder.resolve(prefix + "_Counter.csv"), ",app/Counter,");
        }
        try (Stream<Path> files = Files.list(_folder)) {
            // Only the two newest files are left, so p1_Counter.csv has been deleted.
            assertEquals(Set.of("p2_Counter.csv", "p3_Counter.csv"),
                    files.map(f -> f.getFileName().toString()).collect(Collectors.toSet()));
        }
        // The sub folder is not created by the test, so the reporter's write must create it. The
        // count carries on, so the new file shows 4.
        config.setMetricsFileLocation(_folder.resolve("sub"));
        counter.inc();
        MetricsFiles.awaitLine(_folder.resolve("sub").resolve("p3_Counter.csv"), ",app/Counter,4");
    }

    @Test
    void filterSelectsTheNamesWritten() throws Exception {
        buildFactory(MetricsFiles.config(_folder));
        // The filter sees full names such as keep/Counter, so drop/Counter is never written.
        _factory.setMetricsFilter(name -> name.startsWith("keep"));
        _factory.createMetrics("drop").createCounter().inc();
        _factory.createMetrics("keep").createCounter().inc();
        final Path file = _folder.resolve("test_Counter.csv");
        MetricsFiles.awaitLine(file, ",keep/Counter,1");
        assertTrue(Files.readAllLines(file).stream().noneMatch(l -> l.contains("drop")));
    }

    @Test
    void removedAndClearedMetricsAreNoLongerWritten() throws Exception {
        final String name = buildFactory(MetricsFiles.config(_folder));
        final Metrics metrics = _factory.createMetrics("app");
        final Counter counter = metrics.createCounter();
        final Meter meter = metrics.createMeter();
        final Path counterFile = _folder.resolve("test_Counter.csv");
        final Path meterFile = _folder.resolve("test_Meter.csv");
        counter.inc();
        MetricsFiles.awaitLine(counterFile, ",app/Counter,1");

        // After removal the counter still counts but is no longer reported. The meter line serves
        // as a sign that a later report ran, and the counter file still holds only its header and
        // one line.
        assertTrue(metrics.remove(counter));
        counter.inc();
        meter.mark();
        MetricsFiles.awaitLine(meterFile, ",app/Meter,1,");
        assertEquals(2, Files.readAllLines(counterFile).size());

        // Clearing empties the shared registry, so the meter marked afterwards writes nothing new.
        // A counter created after the clear is still reported, into the same test_Counter.csv,
        // because the file name depends on the kind, not the path.
        assertTrue(_factory.clearMetrics());
        assertTrue(SharedMetricRegistries.getOrCreate(name).getNames().isEmpty());
        meter.mark();
        metrics.createMetrics("after").createCounter().inc();
        MetricsFiles.awaitLine(counterFile, ",app/after/Counter,1");
        assertEquals(2, Files.readAllLines(meterFile).size());
    }

    @Test
    void shutdownStopsReportingAndReleasesTheRegistry() {
        final String name = buildFactory(MetricsFiles.config(_folder));
        final Counter counter = _factory.createMetrics("app").createCounter();
        // Shutdown returns true and drops the registry name from SharedMetricRegistries. A later
        // increment creates no file.
        assertTrue(_factory.shutdownMetrics());
        assertFalse(SharedMetricRegistries.names().contains(name));
        counter.inc();
        assertFalse(Files.exists(_folder.resolve("test_Counter.csv")));
    }

    @Test
    void updatesDuringShutdownDoNotThrow() throws Exception {
        // Ten rounds, each in its own folder r0 to r9, repeat the race between updates and
        // shutdown.
        for (int round = 0; round < 10; round++) {
            final MetricsFactory factory = MetricsFiles.factory(MetricsFiles.config(_folder.resolve("r" + round)));
            final Counter counter = factory.createMetrics("app").createCounter();
            final AtomicBoolean running = new AtomicBoolean(true);
            final AtomicReference<RuntimeException> thrown = new AtomicReference<>();
            final Thread updater = new Thread(() -> {
                try {
                    while (running.get()) {
                        counter.inc();
                    }
                } catch (RuntimeException e) {
                    thrown.set(e);
                }
            });
            updater.start();
            // The short sleep lets the updater run before shutdown starts, so increments overlap
            // the shutdown.
            Thread.sleep(2);
            factory.shutdownMetrics();
            running.set(false);
            updater.join();
            // Any RuntimeException from inc during or after shutdown was saved by the updater and
            // fails the round here.
            assertNull(thrown.get());
        }
    }

    @Test
    void reporterBuiltDirectlyWritesWithItsSettings() throws Exception {
        final CodahaleMetricRegistry registry = new CodahaleMetricRegistry();
        // The reporter converts rates to minutes and durations to seconds, uses a clock fixed at
        // time 1234, keeps only names starting with "t", and writes with delimiter ";" and prefix
        // "direct".
        final CodahaleCsvReporter reporter = CodahaleCsvReporter.forRegistry(registry)
                .convertRatesTo(TimeUnit.MINUTES)
                .convertDurationsTo(TimeUnit.SECONDS)
                .withClock(new Clock() {
                    @Override
                    public long getTick() {
                        return 0;
                    }

                    @Override
                    public long getTime() {
                        return 1234;
                    }
                })
                .filter((name, metric) -> name.startsWith("t"))
                .withConfig(new MetricsConfig(_folder, "direct", ";", 5))
                .build();
        // A 1500 ms sample is written as 1.500000 seconds. The counter "x" fails the filter, so it
        // gets no file.
        registry.timer("t").update(1500, TimeUnit.MILLISECONDS);
        registry.counter("x").inc();
        // One report runs here, called directly rather than on a schedule.
        reporter.report();
        final String line = MetricsFiles.awaitLine(_folder.resolve("direct_Timer.csv"), "1234;t;1;");
        reporter.close();
        // The line starts with the clock's 1234, then t, a count of 1, and a max of 1.500000.
        assertTrue(line.startsWith("1234;t;1;1.500000;"), line);
        assertTrue(line.endsWith(";calls/minute;seconds"), line);
        assertFalse(Files.exists(_folder.resolve("direct_Counter.csv")));
    }

}
