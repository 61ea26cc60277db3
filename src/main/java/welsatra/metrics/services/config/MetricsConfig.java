package welsatra.metrics.services.config;

import java.nio.file.Path;

/**
 * The settings the reporters read at every write.
 */
public class MetricsConfig {

    /**
     * The folder the metrics files go in.
     */
    private Path _metricsFileLocation;

    /**
     * The prefix of the metrics file names.
     */
    private String _filePrefix;

    /**
     * The delimiter between the columns of a CSV line.
     */
    private String _csvDelimiter;

    /**
     * The number of files of each kind to keep.
     */
    private int _maxFilesStored;

    /**
     * <p>
     * Constructor.</p>
     *
     * @param metricsFileLocation The folder the metrics files go in.
     * @param filePrefix The prefix of the metrics file names.
     * @param csvDelimiter The delimiter between the columns of a CSV line.
     * @param maxFilesStored The number of files of each kind to keep.
     */
    public MetricsConfig(Path metricsFileLocation, String filePrefix, String csvDelimiter, int maxFilesStored) {
        _metricsFileLocation = metricsFileLocation;
        _filePrefix = filePrefix;
        _csvDelimiter = csvDelimiter;
        _maxFilesStored = maxFilesStored;
    }

    /**
     * <p>
     * Get the folder the metrics files go in.</p>
     *
     * @return The folder.
     */
    public Path getMetricsFileLocation() {
        return _metricsFileLocation;
    }

    /**
     * <p>
     * Set the folder the metrics files go in, from the next write on.</p>
     *
     * @param metricsFileLocation The folder.
     */
    public void setMetricsFileLocation(Path metricsFileLocation) {
        _metricsFileLocation = metricsFileLocation;
    }

    /**
     * <p>
     * Get the prefix of the metrics file names.</p>
     *
     * @return The prefix.
     */
    public String getFilePrefix() {
        return _filePrefix;
    }

    /**
     * <p>
     * Set the prefix of the metrics file names, from the next write on.</p>
     *
     * @param filePrefix The prefix.
     */
    public void setFilePrefix(String filePrefix) {
        _filePrefix = filePrefix;
    }

    /**
     * <p>
     * Get the delimiter between the columns of a CSV line.</p>
     *
     * @return The delimiter.
     */
    public String getCsvDelimiter() {
        return _csvDelimiter;
    }

    /**
     * <p>
     * Set the delimiter between the columns of a CSV line.</p>
     *
     * @param csvDelimiter The delimiter.
     */
    public void setCsvDelimiter(String csvDelimiter) {
        _csvDelimiter = csvDelimiter;
    }

    /**
     * <p>
     * Get the number of files of each kind to keep.</p>
     *
     * @return The number of files.
     */
    public int getMaxFilesStored() {
        return _maxFilesStored;
    }

    /**
     * <p>
     * Set the number of files of each kind to keep.</p>
     *
     * @param maxFilesStored The number of files.
     */
    public void setMaxFilesStored(int maxFilesStored) {
        _maxFilesStored = maxFilesStored;
    }

}
