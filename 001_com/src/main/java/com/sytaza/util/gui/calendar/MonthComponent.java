package com.sytaza.util.gui.calendar;

import com.sytaza.util.language.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;

public class MonthComponent extends JComponent {

    /**
     * 0.1 leaves 10% of the drawing area free on each side, so the grid spans the middle 80%.
     */
    double border = 0.1;  // The fraction of free space around the date boxes.
    int topMarginal = 40;
    int leftMarginal = 20;

    Calendar cal;

    // The day-of-week keys.  The "GuiDay" is just the prefix.  Sunday is at both the
    // start and the end so that the week can start either on Sunday or on Monday.
    public static String[] daysOfWeek = {"GuiDay_Sun", "GuiDay_Mon", "GuiDay_Tue", "GuiDay_Wed", "GuiDay_Thu",
            "GuiDay_Fri", "GuiDay_Sat", "GuiDay_Sun"};

    // The month-of-year keys.  "GuiMonth" is just the prefix.
    public static String[] monthOfYear = {"GuiMonth_January", "GuiMonth_February", "GuiMonth_March", "GuiMonth_April",
            "GuiMonth_May", "GuiMonth_June", "GuiMonth_July", "GuiMonth_August", "GuiMonth_September",
            "GuiMonth_October", "GuiMonth_November", "GuiMonth_December"};

    /**
     * Row and column boundaries from the last paint(); clicks are mapped to boxes through them.
     */
    private double[] hLines;
    private double[] vLines;

    /**
     * A Calendar day constant; paint() sets it to Calendar.MONDAY.
     */
    private int firstOfWeek;
    private int firstDayOfMonthDayOfWeek;  // The day-of-week the first of the month is on.

    /**
     * Horizontal middle of the grid from the last paint(); it splits left and right clicks in the
     * header.
     */
    private int xCenter;

    /**
     * A listener added twice is notified twice; removeActionListener drops one occurrence.
     */
    private Vector actionListeners = new Vector();

    public MonthComponent() {
        this(null);
    }

    public MonthComponent(Calendar cal) {
        this.setPreferredSize(new Dimension(300, 200));
        // A null calendar means the current date, from Calendar.getInstance().
        if (cal != null)
            set(cal);
        else
            set(Calendar.getInstance());
        addMouseListener(new MyMouseListener());
    }

    public void set(Calendar cal) {
        this.cal = cal;
        revalidate();
        repaint();
    }

    public Calendar get() {
        return cal;
    }

    /**
     * Maps a released click to a year step, a month step or a date, using the grid of the last
     * paint.
     */
    public class MyMouseListener extends MouseAdapter {

        /**
         * The year band is y < topMarginal / 2, i.e. 20 px. With xCenter 160 the steps change at x
         * 40, 80, 160, 240 and 280.
         */
        public void mouseReleased(MouseEvent me) {
            int x = me.getX();
            int y = me.getY();

            int col = -1;
            // Stays -1 for clicks above or below the grid, so a click under the grid also steps
            // the month.
            int lin = -1;

            // Find the column this is in:
            for (int i = 1; i < vLines.length; i++) {
                // Intervals are half-open, so a click exactly on a line belongs to the box right
                // of it.
                if (x < vLines[i] && x >= vLines[i - 1])
                    col = i - 1;
            }

            // Find the line this is in:
            for (int i = 1; i < hLines.length; i++) {
                if (y < hLines[i] && y >= hLines[i - 1])
                    lin = i - 1;
            }

            // If it is in no line, then it is in the month-year area.
            // If it is on the left, then the year or month goes down.
            // If it is on the right, then the year or month goes up.
            // The more-left or more-right it is, the more the year jumps:
            // 100, 10, and 1 years.
            if (lin < 0) {

                // Did this click get in the year selector region?
                if (y < topMarginal / 2) {
                    // Year selection area.  Is this click on the left, or the right?
                    if (x < xCenter * 0.25)
                        prevYear(100);
                    else if (x < xCenter * 0.5)
                        prevYear(10);
                    else if (x < xCenter)
                        prevYear(1);
                    else if (x < xCenter * 1.5)   // Start nextYear
                        nextYear(1);
                    else if (x < xCenter * 1.75)
                        nextYear(10);
                    else
                        nextYear(100);
                }

                // Month selection area.  Is this click on the left, or the right?
                else if (x < xCenter)
                    prevMonth();
                else
                    nextMonth();

                // Header clicks never change the day or notify listeners.
                return;
            }

            // A click in a grid row but left or right of the day columns (the week numbers, the
            // margins) picks no day.
            if (col < 0)
                return;

            // Okay, this is within the body of the control.  Get the date and select the
            // new date from the line and column that were clicked, taking into account
            // the column the first of the month is in.
            int day = lin * 7 - firstDayOfMonthDayOfWeek + firstOfWeek + col;

            // Example: the 1st on a Wednesday (3), Monday first: row 0, column 2 gives 0 - 3 + 2 +
            // 2 = 1; row 1, column 0 gives 6. Empty boxes give a day below 1 or past the month's
            // end, which a lenient Calendar rolls into the adjacent month.
            cal.set(Calendar.DAY_OF_MONTH, day);
            revalidate();
            repaint();
            // Only date clicks notify listeners; year and month steps just repaint.
            MonthComponent.this.notifyListeners();
        }
    }

    /**
     * Month and day are kept; a day past the new month's end becomes its last day, so Feb 29 becomes
     * Feb 28 in a non-leap year.
     */
    public void nextYear(int i) {
        int year = cal.get(Calendar.YEAR);
        year += i;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        revalidate();
        repaint();
    }

    public void prevYear(int i) {
        int year = cal.get(Calendar.YEAR);
        year -= i;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        revalidate();
        repaint();
    }

    /**
     * Returns true only when December wraps to January and the year goes up. The day is kept, or
     * becomes the new month's last day, so Jan 31 turns into Feb 28 or 29.
     */
    public boolean nextMonth() {
        int month = cal.get(Calendar.MONTH);
        month++;
        boolean ret = false;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (month > 11) {
            month = 0;
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
            ret = true;
        }
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        revalidate();
        repaint();
        return ret;
    }

    /**
     * Returns true only when January wraps to December of the previous year.
     */
    public boolean prevMonth() {
        int month = cal.get(Calendar.MONTH);
        month--;
        boolean ret = false;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (month < 0) {
            month = 11;
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
            ret = true;
        }
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        revalidate();
        repaint();
        return ret;
    }

    /**
     * Recomputes the grid, firstOfWeek, firstDayOfMonthDayOfWeek and xCenter that the click
     * handler reads.
     */
    public void paint(Graphics g) {

        Dimension dim = this.getSize();

        // The area in which the month-calendar will be drawn:
        double height = dim.getHeight() - topMarginal;
        double width = dim.getWidth() - leftMarginal;

        // Set up the date info on this month:
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);  // The day-of-the-month selected.
        // Forced to Monday whatever the locale, so fday is 1 throughout.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        firstOfWeek = cal.getFirstDayOfWeek();
        int fday = firstOfWeek == Calendar.SUNDAY ? 0 : 1;
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Shifts DAY_OF_WEEK so Monday is 1; Sunday becomes 0 and the next step moves it to 7,
        // giving 1..7.
        dayOfWeek -= fday;

        if (dayOfWeek - fday < 0)
            dayOfWeek += 7;

        // A first week of the year needs at least four days.
        cal.setMinimalDaysInFirstWeek(4);
        // With Monday first and four minimal days these are ISO 8601 week numbers.
        int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Counts the selected day's own row.
        int weeksBefore = 1;

        // Find the day-of-week of the first of this month, i.e. back up to the start of this month
        firstDayOfMonthDayOfWeek = dayOfWeek;
        // Example: the 10th on a Wednesday (3) backs up nine days to Monday (1), wrapping once, so
        // weeksBefore is 2.
        for (int i = dayOfMonth; i > 1; i--) {
            firstDayOfMonthDayOfWeek--;
            if (firstDayOfMonthDayOfWeek < fday) {  // Previous week.
                firstDayOfMonthDayOfWeek = 6 + fday;
                weeksBefore++;
            }
        }

        // Go to the end of this month to get the day of week it ends on, and the
        // number of weeks after the current row:
        int weeksAfter = 0;
        int lastDayOfMonthDayOfWeek = dayOfWeek;
        for (int i = dayOfMonth; i < daysInMonth; i++) {
            lastDayOfMonthDayOfWeek++;
            // Stepping past Sunday (7) starts a new row at Monday.
            if (lastDayOfMonthDayOfWeek >= 7 + fday) { // Next week.
                lastDayOfMonthDayOfWeek = fday;
                weeksAfter++;
            }
        }

        // The rows before, including the current one, plus the rows after.
        int weeks = weeksBefore + weeksAfter;

        // weeks rows need weeks + 1 boundaries. Example: height 160 with border 0.1 places them
        // from 56 to 184 px, 25.6 px apart for five rows.
        hLines = new double[weeks + 1];
        for (int i = 0; i <= weeks; i++)
            hLines[i] = topMarginal + height * border + height * (1 - 2 * border) * i / (weeks);

        vLines = new double[8];
        for (int i = 0; i <= 7; i++)
            vLines[i] = leftMarginal + width * border + width * (1 - 2 * border) * i / (7);

        // Fill the box of the selected day:
        g.setColor(Color.red);
        // Column dayOfWeek - fday and row weeksBefore - 1 hold the selected day; the +1 covers the
        // closing grid line.
        g.fillRect((int) vLines[dayOfWeek - fday] + 0, (int) hLines[weeksBefore - 1] + 0,
                (int) (vLines[dayOfWeek + 1 - fday] - vLines[dayOfWeek - fday]) + 1,
                (int) (hLines[weeksBefore] - hLines[weeksBefore - 1]) + 1);
        g.setColor(Color.black);

        // Draw the lines of the calendar.
        // A row with 7 entries has 8 vertical lines.
        for (int i = 1; i < weeks; i++)
            g.drawLine((int) vLines[0], (int) hLines[i], (int) vLines[7], (int) hLines[i]);
        // Inner lines only; the partial first and last rows get theirs below.
        for (int i = 0; i <= 7; i++)
            g.drawLine((int) vLines[i], (int) hLines[1], (int) vLines[i], (int) hLines[weeks - 1]);

        // Draw the first and last rows of the calendar, which may hold partial weeks:
        for (int i = firstDayOfMonthDayOfWeek; i <= 7 + fday; i++) {
            if (i < 0) continue;
            g.drawLine((int) vLines[i - fday], (int) hLines[0], (int) vLines[i - fday], (int) hLines[1]);
        }

        // The last row gets lines only up to the box after its last day.
        for (int i = fday; i <= lastDayOfMonthDayOfWeek + 1; i++)
            g.drawLine((int) vLines[i - fday], (int) hLines[weeks - 1], (int) vLines[i - fday], (int) hLines[weeks]);
        g.drawLine((int) vLines[firstDayOfMonthDayOfWeek - fday], (int) hLines[0], (int) vLines[7], (int) hLines[0]);
        g.drawLine((int) vLines[0], (int) hLines[weeks], (int) vLines[lastDayOfMonthDayOfWeek + 1 - fday], (int) hLines[weeks]);

        // Draw the month-year information:
        {
            // The month label sits about two thirds down the top margin and the year a third,
            // matching the upper-half year click band.
            String s = "< " + Messages.get(monthOfYear[cal.get(Calendar.MONTH)]) + " >";
            Rectangle2D r = g.getFontMetrics().getStringBounds(s, g);
            g.drawString(s, (int) (leftMarginal + width / 2 - r.getWidth() / 2),
                    (int) (topMarginal / 3 * 2 + r.getHeight() / 2));
            s = "< " + cal.get(Calendar.YEAR) + " >";
            r = g.getFontMetrics().getStringBounds(s, g);
            g.drawString(s, (int) (leftMarginal + width / 2 - r.getWidth() / 2), (int) (topMarginal / 3 + r.getHeight() / 2));
        }

        // Middle of the calendar box - an estimate.
        xCenter = (int) (leftMarginal + width / 2);

        // Draw the day-of-week information:
        for (int i = 1; i <= 7; i++) {
            // Draw the current day-of-week in red, otherwise black:
            String s = Messages.get(daysOfWeek[i - 1 + (firstOfWeek == Calendar.SUNDAY ? 0 : 1)]);
            Rectangle2D r = g.getFontMetrics().getStringBounds(s, g);
            // Header column i runs Monday..Sunday because fday is 1, so it lines up with dayOfWeek
            // for the highlight.
            if (i == dayOfWeek)
                g.setColor(Color.red);
            g.drawString(s, (int) (((int) vLines[i] + (int) vLines[i - 1]) / 2 - r.getWidth() / 2), (int) (topMarginal + r.getHeight() / 2));
            if (i == dayOfWeek)
                g.setColor(Color.black);
        }

        // Draw the weeks-of-the-year information:
        for (int i = 1; i <= weeks; i++) {
            // Each row's number is offset from weekOfYear by its distance from the selected row.
            String s = "" + (weekOfYear + i - weeksBefore);
            Rectangle2D r = g.getFontMetrics().getStringBounds(s, g);
            if ((weekOfYear + i - weeksBefore) == weekOfYear)
                g.setColor(Color.red);
            g.drawString(s, (int) (leftMarginal - r.getWidth() / 2),
                    (int) (((int) hLines[i] + (int) hLines[i - 1]) / 2 + r.getHeight() / 3));
            if ((weekOfYear + i - weeksBefore) == weekOfYear)
                g.setColor(Color.black);
        }

        // Print out the dates of the current month, row by row, stopping after the
        // last day of the month in the last row.
        int offset = firstDayOfMonthDayOfWeek;
        int day = 1;
        for (int i = 1; i <= weeks; i++) {
            while (offset < 7 + fday)
            {
                // Only the last row stops early, after lastDayOfMonthDayOfWeek; earlier rows run
                // to Sunday.
                if (i == weeks && offset > lastDayOfMonthDayOfWeek) break;
                String s = "" + day;
                Rectangle2D r = g.getFontMetrics().getStringBounds(s, g);
                g.drawString(s, (int) (((int) vLines[offset + 1 - fday] + (int) vLines[offset - fday]) / 2 - r.getWidth() / 2),
                        (int) ((hLines[i] + (int) hLines[i - 1]) / 2 + r.getHeight() / 3));
                offset++;
                day++;
            }
            // Rows after the first start at Monday's column.
            offset = fday;
        }
    }

    public void addActionListener(ActionListener al) {
        actionListeners.add(al);
    }

    public void removeActionListener(ActionListener al) {
        actionListeners.remove(al);
    }

    private void notifyListeners() {
        // Fired with id 0 and command "Date Changed"; cal already holds the new day.
        ActionEvent ae = new ActionEvent(this, 0, "Date Changed");
        for (int x = 0; x < actionListeners.size(); x++) {
            ActionListener al = (ActionListener) actionListeners.get(x);
            al.actionPerformed(ae);
        }
    }
}
