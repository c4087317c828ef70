package nl.solvotra.swing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Spinner over a SpinnerDateModel whose editor shows the date, the time, or both, using the
 * default locale's patterns.
 */
public class JWDateSpinner extends JSpinner {

    /**
     * Constant describing a DATE JWDateSpinner
     */
    final static public int DATE = 0;
    /**
     * Constant describing a TIME JWDateSpinner
     */
    final static public int TIME = 1;
    /**
     * Constant describing a DATE_TIME JWDateSpinner
     */
    final static public int DATE_TIME = 2;

    /**
     * Constructor for creating a JWDateSpinner using the provided display type
     * <p/>
     * @param theStyle DATE, TIME, or DATE_TIME
     */
    public JWDateSpinner(int theStyle) {
        super(new SpinnerDateModel());
        // setup the format as specified
        if (getEditor() instanceof JSpinner.DateEditor) {
            SimpleDateFormat dateFormat;
            DateFormat tmpFormat;
            // The editor's own format is changed in place so the display follows the chosen style.
            // Any style other than DATE or TIME gives date and time.
            dateFormat = ((JSpinner.DateEditor) getEditor()).getFormat();
            if (theStyle == DATE) {
                tmpFormat = SimpleDateFormat.getDateInstance();
            } else if (theStyle == TIME) {
                tmpFormat = SimpleDateFormat.getTimeInstance();
            } else {
                tmpFormat = SimpleDateFormat.getDateTimeInstance();
            }
            // Only a SimpleDateFormat exposes a pattern; otherwise the editor keeps its default
            // format.
            if (tmpFormat instanceof SimpleDateFormat) {
                dateFormat.applyPattern(((SimpleDateFormat) tmpFormat).toPattern());
            }
        }
    }

    /**
     * Method for getting the current date on the JWDateSpinner
     * <p/>
     * @return current Date on the JWDateSpinner
     */
    public Date getDate() {
        Date retVal = null;
        // A value that is not a Date yields the current time, so this never returns null.
        if (getValue() instanceof Date) {
            retVal = (Date) getValue();
        } else {
            retVal = Calendar.getInstance().getTime();
        }
        return retVal;
    }

    /**
     * Method for setting the current date on the JWDateSpinner
     * <p/>
     * @param theDate The Date to set the JWDateSpinner to display
     */
    public void setDate(Date theDate) {
        setValue(theDate);
    }

    /**
     * Method for getting the current date on the JWDateSpinner as a Calendar
     * <p/>
     * @return Calendar set to the current Date on the JWDateSpinner
     */
    public Calendar getCalendar() {
        // A new Calendar is built on each call, so changing it does not move the spinner.
        Calendar aCal = Calendar.getInstance();
        aCal.setTime(this.getDate());
        return aCal;
    }

    /**
     * Method for setting the current date on the JWDateSpinner
     * <p/>
     * @param theCal The Calendar to set the JWDateSpinner to display
     */
    public void setCalendar(Calendar theCal) {
        setDate(theCal.getTime());
    }
}
