package welsatra.metrics.services;

/**
 * Checks for metric paths.
 */
public final class MetricsUtil {

    /**
     * <p>
     * Check the parts of a metric path.</p>
     *
     * @param paths The parts of the path.
     * @return Null when the parts are valid, else a message that names each error.
     */
    public static String getPathErrors(String... paths) {
        if (paths == null) {
            return "paths is null";
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                sb.append(sb.length() == 0 ? "" : ", ").append("path[").append(i).append("] is null");
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

}
