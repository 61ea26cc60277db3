/*
 * Writes Codahale metrics to text files, one file per name from MetricReporterFactory, on a single
 * background thread that runs when a property-change event arrives instead of on a timer. A call
 * to report() queues the library's collection pass on the executor. That pass merges gauges,
 * counters, meters, timers and histograms into one map and keeps the entries the
 * CodahaleMetricsFilter accepts. It hands each entry to reportMetric, which asks the matching
 * MetricReporter for a line (built through the subclass's report), writes the subclass header and
 * appends the line. The directory, prefix, delimiter and file limit are read from MetricsConfig on
 * every use, and creating a new file prunes older files with the same suffix. stop ends the
 * executor, and report() calls after it are ignored.
 */
package welsatra.metrics.codahale.reporter;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Timer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import welsatra.metrics.codahale.CodahaleAbstractMetric;
import welsatra.metrics.codahale.CodahaleMetricRegistry;
import welsatra.metrics.codahale.CodahaleMetricsFilter;
import welsatra.metrics.services.config.MetricsConfig;

/**
 * File-writing base implementation of
 * {@link com.codahale.metrics.ScheduledReporter}.
 */
public abstract class CodahaleReporter extends ScheduledReporter implements PropertyChangeListener
{

    private final static Logger LOGGER = Logger.getLogger(CodahaleReporter.class.getName());
    /**
     * UTF_8 character set.
     */
    protected final static Charset UTF_8 = StandardCharsets.UTF_8;
    /**
     * One worker thread, so queued reports run strictly one after another and never overlap on the
     * same files or on the per-name count maps held by the metric reporters.
     */
    private final ExecutorService _singleThreadExecutor;
    /**
     * Clock instance for getting the time metrics file was reported.
     */
    private final Clock _clock;
    /**
     * Locale.
     */
    private final Locale _locale;
    /**
     * List of unavailable metrics files. Typically due to locks.
     */
    private final CopyOnWriteArrayList<String> _unavailableMetricsFiles = new CopyOnWriteArrayList<>();
    /**
     * Per-kind formatters supplied by the builder; reportMetric does not read these fields
     * directly but obtains its reporter from MetricReporterFactory, passing this instance.
     */
    private final MetricReporter<Gauge<?>> _gaugeReporter;
    private final MetricReporter<Histogram> _histogramReporter;
    private final MetricReporter<Timer> _timerReporter;
    private final MetricReporter<Meter> _meterReporter;
    private final MetricReporter<Counter> _counterReporter;
    /**
     * Set by stop; once true, report() queues nothing more.
     */
    private volatile boolean _isShutdown = false;
    /**
     * Null until setFilter is called; while null, getFilter hands out a fresh default
     * CodahaleMetricsFilter on each call.
     */
    private CodahaleMetricsFilter _filter;
    /**
     * Source of the directory, file prefix, CSV delimiter and file limit; it is read at each use,
     * so a change to the config takes effect at the next write.
     */
    private final MetricsConfig _config;

    protected CodahaleReporter(CodahaleMetricRegistry registry, final String registryName, final Locale locale, final TimeUnit rateUnit, final TimeUnit durationUnit, final Clock clock, final MetricFilter filter, final MetricReporter<Gauge<?>> gaugeReporter, final MetricReporter<Histogram> histogramReporter, final MetricReporter<Timer> timerReporter, final MetricReporter<Meter> meterReporter, final MetricReporter<Counter> counterReporter, final MetricsConfig config)
    {
        // The registry, name, MetricFilter and units go to ScheduledReporter, which applies the
        // filter when it gathers metrics and uses the units in convertRate, convertDuration and
        // the unit names.
        super(registry, registryName, filter, rateUnit, durationUnit);
        _config = config;
        _singleThreadExecutor = Executors.newFixedThreadPool(1);
        _clock = clock;
        _locale = locale;
        _gaugeReporter = gaugeReporter;
        _histogramReporter = histogramReporter;
        _timerReporter = timerReporter;
        _meterReporter = meterReporter;
        _counterReporter = counterReporter;
    }

    /**
     * This and the next three overrides only widen access to public so MetricReporter
     * implementations can convert values and read unit names, as the meter reporter does with
     * convertRate and getRateUnit; the results are the library's own.
     */
    @Override
    public double convertDuration(double duration)
    {
        return super.convertDuration(duration);
    }

    @Override
    public double convertRate(double rate)
    {
        return super.convertRate(rate);
    }

    @Override
    public String getRateUnit()
    {
        return super.getRateUnit();
    }

    @Override
    public String getDurationUnit()
    {
        return super.getDurationUnit();
    }

    /**
     * @return the _gaugeReporter
     */
    public final MetricReporter<Gauge<?>> getGaugeReporter()
    {
        return _gaugeReporter;
    }

    /**
     * @return the _histogramReporter
     */
    public final MetricReporter<Histogram> getHistogramReporter()
    {
        return _histogramReporter;
    }

    /**
     * @return the _timerReporter
     */
    public final MetricReporter<Timer> getTimerReporter()
    {
        return _timerReporter;
    }

    /**
     * @return the _meterReporter
     */
    public final MetricReporter<Meter> getMeterReporter()
    {
        return _meterReporter;
    }

    /**
     * @return the _counterReporter
     */
    public final MetricReporter<Counter> getCounterReporter()
    {
        return _counterReporter;
    }

    /**
     * Reached from ScheduledReporter.report on the worker thread, with the registry's metrics
     * already narrowed by the MetricFilter given at construction.
     */
    @Override
    @SuppressWarnings({"rawtypes"})
    public void report(
            SortedMap<String, Gauge> gauges,
            SortedMap<String, Counter> counters,
            SortedMap<String, Histogram> histograms,
            SortedMap<String, Meter> meters,
            SortedMap<String, Timer> timers)
    {
        // Returns without writing anything when the worker has been interrupted, for example by
        // shutdownNow in stop.
        if (Thread.currentThread().isInterrupted())
        {
            return;
        }
        /**
         * Collect all metric types into one map of Metric.
         */
        Map<String, Metric> metricMap = new HashMap<>();
        // The merged map is unsorted. A name present in more than one kind keeps the value put
        // last, so a histogram replaces a timer, which replaces a meter, and so on.
        metricMap.putAll(gauges);
        metricMap.putAll(counters);
        metricMap.putAll(meters);
        metricMap.putAll(timers);
        metricMap.putAll(histograms);

        report(metricMap);
    }

    @Override
    public void report()
    {
        // A shut-down executor rejects new tasks with RejectedExecutionException, so this check
        // keeps submit from being called after stop; a stop that lands between the check and
        // submit is caught below.
        if (_isShutdown)
        {
            return;
        }
        // The collection pass runs on the worker, so the caller, such as propertyChange, returns
        // at once; the returned Future is discarded, so an exception escaping super.report is
        // never seen by the caller.
        try
        {
            _singleThreadExecutor.submit(() ->
            {
                super.report();
            });
        }
        catch (RejectedExecutionException e)
        {
            // stop ran on another thread after the check above; the call is ignored as after stop.
        }
    }

    /**
     * Left empty, so no periodic schedule is ever started: files are written only when report() is
     * called, for instance from propertyChange.
     */
    @Override
    public void start(long period, TimeUnit unit)
    {
    }

    /**
     * Shutdown Executor Service.
     */
    @Override
    public void stop()
    {
        // Set before shutdown so that report() calls made during the wait stop submitting at once.
        _isShutdown = true;
        _singleThreadExecutor.shutdown();
        try
        {
            // Gives queued reports up to one second to finish, then interrupts them through
            // shutdownNow and waits one more second; report and the per-metric loop check the
            // interrupt flag and stop early.
            if (!_singleThreadExecutor.awaitTermination(1, TimeUnit.SECONDS))
            {
                _singleThreadExecutor.shutdownNow();
                if (!_singleThreadExecutor.awaitTermination(1, TimeUnit.SECONDS))
                {
                    LOGGER.log(Level.SEVERE, "{0}: ScheduledExecutorService did not terminate", this.getClass().getSimpleName());
                }
            }
        }
        catch (InterruptedException ie)
        {
            _singleThreadExecutor.shutdownNow();
            // Restores the caller's interrupt status after forcing the shutdown.
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Cache key for _cachedDirectory: the path string returned by the config on the previous call.
     */
    private String _lastDirectoryString;
    private File _cachedDirectory;

    /**
     * Turns the config's metrics location into a File and rebuilds it only when the path string
     * differs from the last one, so moving the location from logs/a to logs/b yields a new File at
     * the next write.
     */
    private File getDirectory()
    {
        final Path fileLocation = _config.getMetricsFileLocation();        

        if (_cachedDirectory == null || !Objects.equals(_lastDirectoryString, fileLocation.toString()))
        {
            _lastDirectoryString = fileLocation.toString();
            _cachedDirectory = fileLocation.toFile();
        }
        return _cachedDirectory;
    }

    /**
     * Returns prefix_name.extension inside the configured directory, creating parent directories
     * and the file when it is absent. Older files are pruned only when this call actually created
     * the file, that is when createNewFile returns true, so pruning follows the appearance of a
     * new file, such as after the prefix or location changes. A creation failure is logged and the
     * File is returned anyway, and the later write then fails and marks the name unavailable.
     */
    private File getOrCreateFile(final String name)
    {
        final File directory = getDirectory();
        final File output = new File(directory, buildFileName(name));
        if (!output.exists())
        {
            try
            {
                output.getParentFile().mkdirs();
                if (output.createNewFile())
                {
                    deleteOldFiles(name);
                }
            }
            catch (IOException ex)
            {
                LOGGER.log(Level.SEVERE, "Unable to create " + output.getAbsolutePath(), ex);
            }
        }
        return output;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the "metric_update_event" property triggers a report; every other property change
        // is ignored.
        if (CodahaleAbstractMetric.METRIC_UPDATE_EVENT.equals(evt.getPropertyName()))
        {
            /**
             * The report is run on a separate thread, so modifying the
             * metric is not slowed down by writing the file reports.
             */
            report();
        }
    }

    /**
     * Keeps at most getMaxFilesStored files whose names end with name plus the extension, and the
     * file just created counts toward that total. Each of the diff passes deletes the oldest file
     * not yet removed; with a limit of 3 and 5 matches, diff is 2 and the two oldest files go.
     */
    private void deleteOldFiles(String name)
    {
        String fileSuffix = name + getFileExtension();

        final int maxFiles = getMaxFilesStored();
        final File directory = getDirectory();
        if (directory != null)
        {

            final File[] files = directory.listFiles((dir, fileName)
                    ->
            {
                // The match is on the suffix only, so files written under an earlier prefix for
                // the same name are counted and can be deleted.
                return fileName.endsWith(fileSuffix);
            });
            final int diff = files.length - maxFiles;
            // A zero or negative diff means the limit is not exceeded, and nothing is deleted.
            if (diff > 0)
            {

                final List<File> removedFiles = new ArrayList<>();
                for (int i = 0; i < diff; i++)
                {
                    File oldestFile = null;
                    // Starting at Long.MAX_VALUE makes any real timestamp older, so the first file
                    // still available becomes the first candidate.
                    long oldestCreation = Long.MAX_VALUE;
                    for (File f : files)
                    {
                        Path p = Paths.get(f.getAbsolutePath());
                        BasicFileAttributeView attrib = Files.getFileAttributeView(p, BasicFileAttributeView.class);
                        long lastCreation;
                        try
                        {
                            lastCreation = attrib.readAttributes().creationTime().toMillis();
                        }
                        catch (IOException ex)
                        {
                            // When the creation time cannot be read, the last-modified time stands
                            // in as the file's age.
                            LOGGER.log(Level.FINE, "IOException while reading file attributes for creation time, using last modified");
                            lastCreation = f.lastModified();
                        }

                        // Files deleted in an earlier pass are skipped, so each pass looks for a
                        // different oldest file.
                        if (!removedFiles.contains(f))
                        {
                            if (oldestFile == null || lastCreation < oldestCreation)
                            {
                                oldestFile = f;
                                oldestCreation = lastCreation;
                            }
                        }
                    }
                    // Only a successful delete is recorded in removedFiles.
                    if (oldestFile != null && oldestFile.delete())
                    {
                        removedFiles.add(oldestFile);
                    }
                }
            }
        }
    }

    public final int getMaxFilesStored()
    {
        return _config.getMaxFilesStored();
    }

    public final String getDelimiter()
    {
        return _config.getCsvDelimiter();
    }

    public final String getFilePrefix()
    {
        return _config.getFilePrefix();
    }

    /**
     * Joins prefix, "_", name and extension: prefix "app", name "hits" and extension ".csv" give
     * "app_hits.csv".
     */
    private String buildFileName(final String name)
    {
        final StringBuilder sb = new StringBuilder(this.getFilePrefix());
        sb.append("_");
        sb.append(name);
        sb.append(getFileExtension());

        return sb.toString();
    }

    /**
     * Generate reports for the {@code metrics}.
     *
     * @param metrics the metrics.
     */
    private void report(final Map<String, Metric> metrics)
    {
        // The clock time in milliseconds is taken once, so every line written in this pass shares
        // the same timestamp.
        final long timestamp = _clock.getTime();
        final File directory = getDirectory();
        // Creates the directory up front; getOrCreateFile also creates the parent directories for
        // each file.
        if (directory != null && !directory.exists())
        {
            directory.mkdirs();
        }

        // Fetched once per pass; when no filter was set, this is a new default
        // CodahaleMetricsFilter.
        final CodahaleMetricsFilter filter = getFilter();
        metrics
                .entrySet()
                .stream()
                .filter(entry -> filter.matches(entry.getKey(), entry.getValue()))
                .forEach(metric ->
                        {
                            // An interrupted worker skips the remaining metrics. The return only
                            // leaves this lambda, so the stream still visits each remaining entry
                            // and skips each one.
                            if (Thread.currentThread().isInterrupted())
                            {
                                return;
                            }

                            // A RuntimeException from one metric is logged at FINE, and the loop
                            // moves on to the next metric.
                            try
                            {
                                reportMetric(timestamp, metric.getKey(), metric.getValue());
                            }
                            catch (RuntimeException ex)
                            {
                                LOGGER.log(Level.FINE, "Runtime Exception occurred while processing metrics.", ex);
                            }
                        });
    }

    /**
     * Get the filter.
     *
     * @return The filter, or a new default filter if none is set.
     */
    public final CodahaleMetricsFilter getFilter()
    {
        CodahaleMetricsFilter output = _filter;
        if (output == null)
        {
            output = new CodahaleMetricsFilter();
        }
        return output;
    }

    /**
     * Report the given {@code name} and {@code metric} using the matching
     * {@link MetricReporter} and append the result to the metric's file.
     *
     * @param <M> Metric object.
     * @param timestamp the timestamp
     * @param name the name of the {@code metric}
     * @param metric the {@link Metric} instance
     */
    private <M extends Metric> void reportMetric(final long timestamp, final String name, final M metric)
    {
        // The factory's name selects the file, so every metric that maps to the same name appends
        // to one file, and unavailability is tracked per name.
        final String nameForMetric = MetricReporterFactory.getNameForMetric(metric);
        // The file is created, and old files are pruned, even when the metric reporter then
        // returns no line.
        File file = getOrCreateFile(nameForMetric);
        Path path = file.toPath();
        try
        {
            // Becomes true only after both the header and the line are written, so only a complete
            // write clears the unavailable mark.
            boolean wroteToFile = false;

            final MetricReporter<M> metricReporter = MetricReporterFactory.getReporter(this, metric);
            // A missing reporter, or a null report such as for an unchanged counter, writes
            // nothing.
            if (metricReporter != null)
            {
                final String report = metricReporter.report(this, timestamp, name, metric);
                if (report != null)
                {
                    // The header step runs before every line; whether it writes anything to an
                    // existing file is left to the subclass.
                    writeHeader(path, metricReporter);
                    writeMetric(report, path);
                    wroteToFile = true;
                }
            }

            if (wroteToFile && _unavailableMetricsFiles.contains(nameForMetric))
            {
                //Previously could not open or write to file and now we can
                LOGGER.log(Level.FINE, "File access restored: {0}", path.toAbsolutePath());
                _unavailableMetricsFiles.remove(nameForMetric);
            }
        }
        catch (FileNotFoundException ex)
        {
            //File is inaccessible - possibly in use by another process.
            if (_unavailableMetricsFiles.addIfAbsent(nameForMetric))
            {
                // addIfAbsent returns true only when the name is not already listed, so this is
                // logged once per name until a later successful write removes it.
                LOGGER.log(Level.SEVERE, "Metrics File No longer available. The process cannot access the file because it is being used by another process.\nFile referred to: {0}", path.toAbsolutePath());
            }
        }
        catch (IOException e)
        {
            // As in the branch above, only the first failure for a name is logged at SEVERE;
            // repeated failures stay silent until a write succeeds.
            if (_unavailableMetricsFiles.addIfAbsent(nameForMetric))
            {
                LOGGER.log(Level.SEVERE, "An error occured when writing the metrics files.", e);
            }
        }
    }

    /**
     * Write the header to the file.
     *
     * @param metricReporter the metricReporter.
     * @param path path header is written to.
     * @throws IOException if the file can't be found or appended
     */
    protected abstract void writeHeader(final Path path, final MetricReporter<? extends Metric> metricReporter) throws IOException;

    /**
     * Writes metric to file.
     *
     * @param report the metric report.
     * @param path path metric is written to.
     * @throws IOException if the file can't be found or appended
     */
    private void writeMetric(final String report, final Path path) throws IOException
    {

        // Appends the report followed by the platform line separator, creating the file if it is
        // missing; with no charset given, Files.write encodes the text as UTF-8.
        Files.write(
                path,
                Collections.singletonList(report),
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);

    }

    /**
     * Called back by each MetricReporter with the column map it built, the metric kind such as
     * "Counter" and the locale; the string it returns is the line appended to the file.
     */
    public abstract String report(final long timestamp, final String name, final String type, final Map<MetricColumn, Object> columnFormatting, final Locale locale);

    /**
     * Get the file extension for this reporter.
     *
     * @return file extension for the metric file to be saved.
     */
    abstract protected String getFileExtension();

    /**
     * Builds header text from the same column map a MetricReporter passes to report.
     */
    public abstract String getHeader(final Map<MetricColumn, Object> columnFormatting);

    /**
     * The {@link java.util.Locale} used for formatting.
     *
     * @return the _locale
     */
    public Locale getLocale()
    {
        return _locale;
    }

    /**
     * @param filter the _filter to set
     */
    public final void setFilter(CodahaleMetricsFilter filter)
    {
        _filter = filter;
    }

}
