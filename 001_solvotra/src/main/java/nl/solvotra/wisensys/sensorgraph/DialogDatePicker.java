/*
 * Modal dialog for picking a date range on a twelve-month calendar, with optional vertical hour
 * sliders that set the start and end time of day. The month view's selection fills currentStart
 * and currentEnd, while each slider holds a time of day in seconds since midnight. Slider and
 * selection changes both go through checkSliders, which keeps start before end when one day is
 * selected, and through updateSelectedPeriod, which refreshes the summary label. OK merges each
 * date with its slider time, writes both into the caller's spinners and closes. Because init shows
 * the modal dialog, the constructor returns only after the dialog is closed.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.SortedSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.translation.Translation;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.calendar.DateSelectionModel;

public class DialogDatePicker extends JWDialog implements ActionListener, ChangeListener {


    public static final int ROWS = 3;
    public static final int COLS = 4;
    /**
     * Seconds in one hour; slider values are seconds since midnight, so DAY_SIZE is 86400.
     */
    public static final int STEP_SIZE = 3600;
    public static final int DAY_SIZE = 24 * STEP_SIZE;
    public static final float CALENDAR_FONT_SIZE = 10.5f;

    private final JWDateSpinner spinnerStart;
    private final JWDateSpinner spinnerEnd;
    /**
     * Read only in init, to place the sliders at the spinners' current hour and minute.
     */
    private final Calendar calendarStart;
    private final Calendar calendarEnd;
    private final DecimalFormat formatter;

    /**
     * Hold the selected dates; setSelectedInterval overwrites their time of day with the slider
     * values.
     */
    private final Calendar currentStart;
    private final Calendar currentEnd;
    private JXMonthView viewCurrent;
    private JSlider sliderStart;
    private JSlider sliderEnd;
    private JButton buttonCancel;
    private JButton buttonOK;
    private JWLabelBold labelSelectedPeriod;

    /**
     * When true the sliders are never added to the dialog, but setSelectedInterval still adds
     * their starting values to the dates.
     */
    private final boolean dateOnly;

    /**
     * Create a new dialog
     *
     * @param owner the owner of this dialog
     */
    public DialogDatePicker(Frame owner, JWDateSpinner spinnerStart, JWDateSpinner spinnerEnd, boolean dateOnly) {
        // The owner may be a Frame or a Dialog; apart from the super call this constructor matches
        // the one below.
        super(owner, true);

        this.dateOnly = dateOnly;

        this.spinnerStart = spinnerStart;
        this.spinnerEnd = spinnerEnd;
        this.calendarStart = spinnerStart.getCalendar();
        this.calendarEnd = spinnerEnd.getCalendar();

        this.currentStart = spinnerStart.getCalendar();
        this.currentEnd = spinnerEnd.getCalendar();

        this.formatter = new DecimalFormat("00");
        init();
    }

    /**
     * Create a new dialog
     *
     * @param owner the owner of this dialog
     */
    public DialogDatePicker(Dialog owner, JWDateSpinner spinnerStart, JWDateSpinner spinnerEnd, boolean dateOnly) {
        super(owner, true);

        this.dateOnly = dateOnly;

        this.spinnerStart = spinnerStart;
        this.spinnerEnd = spinnerEnd;
        this.calendarStart = spinnerStart.getCalendar();
        this.calendarEnd = spinnerEnd.getCalendar();

        this.currentStart = spinnerStart.getCalendar();
        this.currentEnd = spinnerEnd.getCalendar();

        this.formatter = new DecimalFormat("00");
        init();
    }

    /**
     * Build this dialog.
     */
    private void init() {

        setLayout(new MigLayout("fill, insets dialog"));
        setModal(true);
        setResizable(false);
        setTitle(Translation.get("datepickerdialog_title"));

        labelSelectedPeriod = new JWLabelBold();

        Calendar calendarNow = Calendar.getInstance();
        // Starting eleven months back makes the 4 x 3 grid of twelve months end on the current
        // month.
        calendarNow.add(Calendar.MONTH, -11);
        viewCurrent = new JXMonthView(calendarNow.getTime());
        viewCurrent.setPreferredColumnCount(DialogDatePicker.COLS);
        viewCurrent.setPreferredRowCount(DialogDatePicker.ROWS);
        viewCurrent.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE_INTERVAL_SELECTION);
        viewCurrent.addActionListener(this);
        viewCurrent.setSelectionInterval(currentStart.getTime(), currentEnd.getTime());
        viewCurrent.setBoxPaddingX(0);
        viewCurrent.setBoxPaddingY(0);
        viewCurrent.setSelectionBackground(Color.ORANGE);
        viewCurrent.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        viewCurrent.setTraversable(true);
        viewCurrent.setFirstDayOfWeek(Calendar.MONDAY);


        Font font = viewCurrent.getFont();
        viewCurrent.setFont(font.deriveFont(CALENDAR_FONT_SIZE));


        // Labels each hour mark from 0:00 to 23:00, plus a final 23:59 label at 86399, the slider
        // maximum.
        Dictionary sliderPositions = new Hashtable();

        for (int i = 0; i <= 24; i++) {
            if (i == 24) {
                sliderPositions.put(i * 3600 + -1, new JLabel("23:59"));
            } else {
                sliderPositions.put(i * 3600, new JLabel("" + i + ":00"));
            }
        }

        sliderStart = new JSlider(JSlider.VERTICAL);
        sliderStart.setMinimum(0);
        // The range is 0 to 86399 seconds, so the last selectable time is 23:59:59.
        sliderStart.setMaximum(STEP_SIZE * 24 - 1);
        sliderStart.setPaintLabels(true);
        sliderStart.setLabelTable(sliderPositions);
        sliderStart.setMajorTickSpacing(STEP_SIZE);
        sliderStart.setPaintTicks(true);
        sliderStart.setSnapToTicks(true);

        sliderStart.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // Inverted so that midnight sits at the top of the vertical slider.
        sliderStart.setInverted(true);
        // For example, 14:30 gives 14 * 3600 + 30 * 60 = 52200; seconds are dropped.
        int valueStart = calendarStart.get(Calendar.HOUR_OF_DAY) * 3600 + calendarStart.get(Calendar.MINUTE) * 60;
        sliderStart.setValue(valueStart);

        sliderEnd = new JSlider(JSlider.VERTICAL);
        sliderEnd.setMinimum(0);
        sliderEnd.setMaximum(STEP_SIZE * 24 - 1);
        sliderEnd.setPaintLabels(true);
        sliderEnd.setLabelTable(sliderPositions);
        sliderEnd.setMajorTickSpacing(STEP_SIZE);
        sliderEnd.setPaintTicks(true);
        sliderEnd.setSnapToTicks(true);
        sliderEnd.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        sliderEnd.setInverted(true);
        int valueEnd = calendarEnd.get(Calendar.HOUR_OF_DAY) * 3600 + calendarEnd.get(Calendar.MINUTE) * 60;
        sliderEnd.setValue(valueEnd);

        // Listeners are added only after the initial values are set, so setup does not run
        // checkSliders.
        sliderStart.addChangeListener(this);
        sliderEnd.addChangeListener(this);

        updateSelectedPeriod();

        buttonCancel = new MyJButtonCancel();
        buttonCancel.addActionListener(this);

        buttonOK = new MyJButtonOK();
        buttonOK.addActionListener(this);

        updateSelectedPeriod();

        if (!dateOnly) {
            add(sliderStart, "growy");
            add(viewCurrent, "grow, push");
            add(sliderEnd, "growy, wrap");
        } else {
            add(viewCurrent, "grow, push, wrap");
        }

        add(labelSelectedPeriod, "span, center, wrap");
        add(new JWSeparator(), "span, growx, wrap");
        add(buttonOK, "span, split, tag ok");
        add(buttonCancel, "tag cancel");

        setCancelAction(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        this.getRootPane().setDefaultButton(buttonOK);

        pack();
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        setVisible(true);
    }

    /**
     * A single listener for both buttons and the month view, told apart by event source; Cancel
     * closes without touching the spinners.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancel) {
            dispose();
        } else if (e.getSource() == buttonOK) {
            setSelectedInterval();
        } else if (e.getSource() == viewCurrent) {
            updateSelectionInterval();
        }
    }

    /**
     * An empty selection is ignored, keeping the previous dates. Otherwise the first and last
     * dates of the sorted selection become the range, and both sliders are checked again, since a
     * single-day selection may now need start before end.
     */
    private void updateSelectionInterval() {
        SortedSet<Date> sortedSet = viewCurrent.getSelection();
        if (sortedSet.size() > 0) {
            currentStart.setTime(sortedSet.first());
            currentEnd.setTime(sortedSet.last());
            updateSelectedPeriod();

            checkSliders(sliderStart);
            checkSliders(sliderEnd);
        }
    }

    /**
     * Clears each date to midnight and then adds the slider value in milliseconds. The end keeps
     * 999 ms, so an end slider at 86399 gives 23:59:59.999. The int product is at most 86399 *
     * 1000 = 86,399,000, which fits in an int.
     */
    private void setSelectedInterval() {

        currentStart.set(Calendar.HOUR_OF_DAY, 0);
        currentStart.set(Calendar.MINUTE, 0);
        currentStart.set(Calendar.SECOND, 0);
        currentStart.set(Calendar.MILLISECOND, 0);

        currentEnd.set(Calendar.HOUR_OF_DAY, 0);
        currentEnd.set(Calendar.MINUTE, 0);
        currentEnd.set(Calendar.SECOND, 0);
        currentEnd.set(Calendar.MILLISECOND, 999);


        currentStart.setTimeInMillis(currentStart.getTimeInMillis() + sliderStart.getValue() * 1000);
        currentEnd.setTimeInMillis(currentEnd.getTimeInMillis() + sliderEnd.getValue() * 1000);
        this.spinnerStart.setValue(currentStart.getTime());
        this.spinnerEnd.setValue(currentEnd.getTime());

        dispose();
    }

    /**
     * Each slider runs its own ordering rule before the label is refreshed, so the label shows the
     * corrected values.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == sliderStart) {
            checkSliders(sliderStart);
            updateSelectedPeriod();
        } else if (e.getSource() == sliderEnd) {
            checkSliders(sliderEnd);
            updateSelectedPeriod();
        }

    }

    /**
     * Only applies when exactly one day is selected; over several days the start time may be later
     * than the end time. JSlider clamps every setValue to 0..86399, and each setValue fires
     * stateChanged again, so the other slider's rule runs in turn.
     */
    private void checkSliders(JSlider slider) {
        if (viewCurrent.getSelection().size() == 1) {
            if (slider == sliderStart) {
                if (sliderStart.getValue() >= sliderEnd.getValue()) {
                    // For example, start 82800 and end 80000 ask for end 86400, which is clamped
                    // to 86399.
                    sliderEnd.setValue(sliderStart.getValue() + STEP_SIZE);
                    if (sliderStart.getValue() >= sliderStart.getMaximum()) {
                        // A start at the maximum is moved back to 82800 (23:00), leaving room for
                        // an end after it.
                        sliderStart.setValue(DAY_SIZE - STEP_SIZE);
                    }
                }
            } else if (slider == sliderEnd) {
                if (sliderEnd.getValue() <= sliderStart.getValue()) {
                    // The clamp keeps the start at 0 or above; when the end is 0, the end is then
                    // moved up to 3600.
                    sliderStart.setValue(sliderEnd.getValue() - STEP_SIZE);
                    if (sliderEnd.getValue() == 0) {
                        sliderEnd.setValue(STEP_SIZE);
                    }
                }
            }
        }
    }

    /**
     * Converts slider seconds to hours and minutes, so 52200 becomes 14 and 30 and is shown as
     * "14:30".
     */
    private void updateSelectedPeriod() {
        String dateStart = PHPDateFormat.formatDate(currentStart.getTimeInMillis());
        String dateEnd = PHPDateFormat.formatDate(currentEnd.getTimeInMillis());

        if (!dateOnly) {
            int startValue = sliderStart.getValue();
            int startH = startValue / 3600;
            int startM = startValue % 3600 / 60;

            int endValue = sliderEnd.getValue();
            int endH = endValue / 3600;
            int endM = endValue % 3600 / 60;

            String formattedStart = formatter.format(startH) + ":" + formatter.format(startM);
            String formattedEnd = formatter.format(endH) + ":" + formatter.format(endM);
            labelSelectedPeriod.setText(dateStart + " " + formattedStart + " - " + dateEnd + " " + formattedEnd);
        } else {
            labelSelectedPeriod.setText(dateStart + " - " + dateEnd);
        }
    }
}
