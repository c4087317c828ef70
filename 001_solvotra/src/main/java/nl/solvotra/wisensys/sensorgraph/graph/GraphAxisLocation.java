package nl.solvotra.wisensys.sensorgraph.graph;

import nl.solvotra.translation.Translation;

import org.jfree.chart.axis.AxisLocation;

/**
 * Enum that lists the available locations of the y-axis.
 */
public enum GraphAxisLocation
{
    /**
     * The axis is located left.
     */
    LEFT("left", AxisLocation.TOP_OR_LEFT),

    /**
     * The axis is located right.
     */
    RIGHT("right", AxisLocation.BOTTOM_OR_RIGHT);

    /**
     * Key to the translation.
     */
    public final String key;
    /**
     * Corresponding axis location.
     */
    public final AxisLocation axisLocation;

    private GraphAxisLocation(final String key, final AxisLocation axisLocation)
    {
        this.key = key;
        this.axisLocation = axisLocation;
    }

    /**
     * The key is stored in the user settings and is also the translation key. An unknown or null
     * key yields LEFT.
     */
    public static GraphAxisLocation getGraphAxisLocation(final String key)
    {
        GraphAxisLocation result = LEFT;

        for (final GraphAxisLocation l : values())
        {
            if (l.key.equals(key))
            {
                result = l;
                break;
            }
        }

        return result;
    }

    @Override
    public String toString()
    {
        // The key itself is never shown; the displayed text comes from its translation.
        return Translation.get(this.key);
    }
}
