/*
 * Fixed set of history window lengths from one minute to one week, each with a translated label
 * and its length in milliseconds. get maps a stored millisecond value back to its constant, and
 * toString returns the label so the constants can be shown directly in lists.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum HistoryLength {

    /**
     * Each length is 60000 ms per minute times the number of minutes; for example, 2 hours is
     * 60000×120 = 7,200,000 ms. Labels are built with Translation.get once, when the enum class
     * initialises.
     */
    LENGTH_1_MINUTES("1 "+Translation.get("time_minute"), 60000L),
    LENGTH_2_MINUTES("2 "+Translation.get("time_minutes"), 60000L*2),
    LENGTH_3_MINUTES("3 "+Translation.get("time_minutes"), 60000L*3),
    LENGTH_4_MINUTES("4 "+Translation.get("time_minutes"), 60000L*4),
    LENGTH_5_MINUTES("5 "+Translation.get("time_minutes"), 60000L*5),
    LENGTH_10_MINUTES("10 "+Translation.get("time_minutes"), 60000L*10),
    LENGTH_15_MINUTES("15 "+Translation.get("time_minutes"), 60000L*15),
    LENGTH_30_MINUTES("30 "+Translation.get("time_minutes"), 60000L*30),
    LENGTH_45_MINUTES("45 "+Translation.get("time_minutes"), 60000L*45),
    LENGTH_1_HOUR("1 "+Translation.get("time_hour"), 60000L*60),
    LENGTH_2_HOURS("2 "+Translation.get("time_hours"), 60000L*120),
    LENGTH_3_HOURS("3 "+Translation.get("time_hours"), 60000L*180),
    LENGTH_4_HOURS("4 "+Translation.get("time_hours"), 60000L*240),
    LENGTH_5_HOURS("5 "+Translation.get("time_hours"), 60000L*300),
    LENGTH_6_HOURS("6 "+Translation.get("time_hours"), 60000L*360),
    LENGTH_7_HOURS("7 "+Translation.get("time_hours"), 60000L*420),
    LENGTH_8_HOURS("8 "+Translation.get("time_hours"), 60000L*480),
    LENGTH_9_HOURS("9 "+Translation.get("time_hours"), 60000L*540),
    LENGTH_10_HOURS("10 "+Translation.get("time_hours"), 60000L*600),
    LENGTH_11_HOURS("11 "+Translation.get("time_hours"), 60000L*660),
    LENGTH_12_HOURS("12 "+Translation.get("time_hours"), 60000L*720),
    LENGTH_1_DAY("1 "+Translation.get("time_day"), 60000L*1440),
    LENGTH_2_DAY("2 "+Translation.get("time_days"), 60000L*2880),
    LENGTH_3_DAY("3 "+Translation.get("time_days"), 60000L*4320),
    LENGTH_4_DAY("4 "+Translation.get("time_days"), 60000L*5760),
    LENGTH_5_DAY("5 "+Translation.get("time_days"), 60000L*7200),
    LENGTH_6_DAY("6 "+Translation.get("time_days"), 60000L*8640),
    LENGTH_1_WEEK("1 "+Translation.get("time_week"), 60000L*10080);

    public final String description;
    public final long   length;

    HistoryLength(String s, long l)
    {
        description = s;
        length = l;
    }

    /**
     * Returns the HistoryLength instance for the given length
     * @param length
     * @return HistoryLength, LENGTH_1_HOUR if it does not exist
     */
    public static HistoryLength get(long length)
    {
        // A linear scan for an exact millisecond match. A value not in the table, such as 60000×90
        // for 90 minutes, falls back to LENGTH_1_HOUR rather than null.
        HistoryLength r;
        r = LENGTH_1_HOUR;
        for (HistoryLength l : values()) {
            if (l.length == length) {
                r = l;
                break;
            }
        }
        return r;
    }

    @Override
    public String toString()
    {
        return description;
    }
}
