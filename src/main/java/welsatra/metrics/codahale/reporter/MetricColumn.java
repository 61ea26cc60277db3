/*
 * One column of a metric line: its name, used in the header, and the String.format pattern of its
 * value.
 */
package welsatra.metrics.codahale.reporter;

public class MetricColumn
{

    private final String _name;
    private final String _formatting;

    /**
     * Constructor.
     *
     * @param name The column name
     * @param formatting The String.format pattern of the column's value
     */
    public MetricColumn(final String name, final String formatting)
    {
        _name = name;
        _formatting = formatting;
    }

    /**
     * @return the _name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @return the _formatting
     */
    public String getFormatting()
    {
        return _formatting;
    }
}
