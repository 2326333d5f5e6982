/*
 * Shows one date, or a from/to pair of dates, as locale-formatted labels, with buttons that open a
 * month picker in a centred popup frame. The no-argument, string and RavaDate constructors build
 * single mode, with one label and one button, and leave the to-date unused; the two-string
 * constructor builds range mode, with stacked labels and buttons. The from and to Calendar fields
 * are the shared state: setters and parseDate fill them, and setLabelText must run after every
 * change to refresh the labels. Within this class, only the picker buttons and the month component
 * call sendEvent to notify the registered ActionListeners. An unset date appears as "*" in the
 * labels and in the text getters.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.calendar.MonthComponent;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * RavaDateRange.java
 * Displays a date range.
 */
public class RavaDateRange extends JPanel {

    /** Label. */
    protected JLabel label;

    /** Label in range mode. */
    protected JLabel label2;

    /** Vector with ActionListeners. */
    protected Vector listeners;

    /** From-date. */
    protected Calendar from;

    /** To-date. */
    protected Calendar to;

    /** From button. */
    protected RavaButton bFrom;

    /** To button. */
    protected RavaButton bTo;

    /** Format. */
    protected DateFormat df;

    /** Single mode flag. */
    private boolean single = false;

    /**
     * Shows or hides the picker buttons instead of disabling them, so a disabled widget keeps its
     * labels but offers no way to change the dates; bTo is null in single mode, hence the null
     * checks.
     */
    public void setEnabled(boolean b) {
        if(bFrom != null)
            bFrom.setVisible(b);
        if(bTo != null)
            bTo.setVisible(b);
        super.setEnabled(b);
    }

    /**
     * A non-null date becomes the from-date and the to-date is always cleared, while null clears
     * both; labels are refreshed but no listeners are notified.
     */
    public void setDate(RavaDate date) {
        if(date == null) {
            from = null;
            to = null;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date.getDate());

            from = cal;
            to = null;
        }
        setLabelText();
    }

    /**
     * Builds a new RavaDate from the from-date, or returns null when it is unset; the to-date is
     * ignored.
     */
    public RavaDate getDate() {
        if(from == null)
            return null;
        else
            return new RavaDate(from.getTime());
    }

    /** Create object in singlebutton mode. */
    public RavaDateRange() {
        this((RavaDate)null);
    }

    /** Create object from String. */
    public RavaDateRange(String date) {
        this((RavaDate)null);
        // Reads the text day-first (mdy is false), so "15/03/2020" sets 15 March 2020; text that
        // matches none of the tried patterns leaves the from-date unset. parseDate does not touch
        // the labels, hence the setLabelText call that follows.
        parseDate(date, true, false);
        setLabelText();
    }

    /**
     * Create object in single mode.
     */
    public RavaDateRange(RavaDate date) {
        super();
        setOpaque(false);
        // The single flag stops setLabelText from touching label2, which this constructor never
        // creates.
        single = true;
        this.listeners = new Vector();
        this.df = DateFormat.getDateInstance(DateFormat.MEDIUM, 
                Messages.getLocale());
        Calendar cal = Calendar.getInstance();

        this.setLayout(new BorderLayout());
        label = new JLabel();
        label.setOpaque(false);
        this.add(label, "Center");

        // The picker is seeded with the current from-date. Its OK button stores the selection and
        // the "*" button clears the from-date; each path refreshes the label and notifies
        // listeners before it disposes the frame.
        bFrom = new RavaButton("...") {
            public void actionPerformed(ActionEvent ae) { 
                final RavaFrame rf = new RavaFrame("GuiLbl_LabelDateFrom", 
                    false);
                JPanel panel = new JPanel();
                rf.getContentPane().add(panel); 
                panel.setLayout(new BorderLayout());
                final MonthComponent mc;
                mc = new MonthComponent(from);
                panel.add(mc, "Center"); 
                JPanel buttons = new JPanel();
                buttons.setLayout(new GridLayout(1, 2));
                buttons.add(new RavaButton("GuiLog_ButtonOK") {
                    public void actionPerformed(ActionEvent ae) {
                        from = mc.get();
                        setLabelText();
                        sendEvent();
                        rf.dispose();
                    }
                });

                buttons.add(new RavaButton("*") {
                    public void actionPerformed(ActionEvent ae) {
                        from = null;
                        setLabelText();
                        sendEvent();
                        rf.dispose();
                    }
                });
                panel.add(buttons, "South");
                rf.pack();
                Dimension screenDim = Toolkit. getDefaultToolkit(). 
                    getScreenSize();
                Rectangle frameDim = rf.getBounds();
                // Centres the popup on screen: on a 1920x1080 screen, a 300x250 frame lands at
                // (810, 415).
                rf.setLocation((screenDim.width - frameDim.width) / 2, 
                               (screenDim.height - frameDim.height) / 2);
                rf.setVisible(true);
                rf.setCloseOnDeactivation(true);

                // A pick in the month component takes effect at once, without waiting for OK; this
                // listener is added after the frame is shown.
                mc.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        from = mc.get();
                        setLabelText();
                        sendEvent();
                    }
                });
            }
        };
        // Single mode has no to-button; setEnabled checks for this null.
        bTo = null;

        this.add(bFrom, "East");

        // With no date given, the from-date stays unset.
        if(date != null) {
            cal.setTime(date.getDate());
            from = cal;
        } else {
            from = null;
        }

        setLabelText();
    }

    /**
     * Splits a combined value with RavaDate.divide; one part sets only the from-date and clears
     * the to-date, while two parts set both.
     */
    public void set(Object date) {
        String[] parts = RavaDate.divide(date);
        if(parts.length == 1) {
            set(parts[0], null);
        } else {
            set(parts[0], parts[1]);
        }
    }

    /** Sets the date. */
    public void set(String dateFrom, String dateTo) {
        // Text shorter than five characters is rejected before any parsing. Otherwise both dates
        // are parsed month-first (mdy true), and a failed parse clears the field instead of
        // keeping its old value. A successful parse assigns the field inside parseDate, and no
        // listeners are notified.
        if(dateFrom == null || dateFrom.length() < 5
                || !parseDate(dateFrom, true, true)) 
            this.from = null;
        if(dateTo == null || dateTo.length() < 5
                || !parseDate(dateTo, false, true)) 
            this.to = null;

        setLabelText();
    }

    /** Create object. */
    public RavaDateRange(String dateFrom, String dateTo) {
        super();
        setOpaque(false);
        // Range mode: single stays false, so setLabelText also fills label2.
        this.listeners = new Vector();
        this.df = DateFormat.getDateInstance(DateFormat.MEDIUM, 
                Messages.getLocale());
        Calendar cal = Calendar.getInstance();

        this.setLayout(new BorderLayout());
        label = new JLabel();
        label.setOpaque(false);
        label2 = new JLabel();
        label2.setOpaque(false);

        JPanel labels = new JPanel();
        labels.setOpaque(false);
        labels.setLayout(new GridLayout(2, 1));
        labels.add(label);
        labels.add(label2);
        this.add(labels, "Center");

        // Same picker flow as the single-mode button, bound to the from-date.
        bFrom = new RavaButton("GuiLbl_LabelDateFrom") {
            public void actionPerformed(ActionEvent ae) { 
                final RavaFrame rf = new RavaFrame("GuiLbl_LabelDateFrom", 
                    false);
                JPanel panel = new JPanel();
                rf.getContentPane().add(panel); 
                panel.setLayout(new BorderLayout());
                final MonthComponent mc;
                mc = new MonthComponent(from);
                panel.add(mc, "Center"); 
                JPanel buttons = new JPanel();
                buttons.setLayout(new GridLayout(1, 2));
                buttons.add(new RavaButton("GuiLog_ButtonOK") {
                    public void actionPerformed(ActionEvent ae) {
                        from = mc.get();
                        setLabelText();
                        sendEvent();
                        rf.dispose();
                    }
                });

                buttons.add(new RavaButton("*") {
                    public void actionPerformed(ActionEvent ae) {
                        from = null;
                        setLabelText();
                        sendEvent();
                        rf.dispose();
                    }
                });
                panel.add(buttons, "South");
                rf.pack();
                Dimension screenDim = Toolkit. getDefaultToolkit(). 
                    getScreenSize();
                Rectangle frameDim = rf.getBounds();
                rf.setLocation((screenDim.width - frameDim.width) / 2, 
                               (screenDim.height - frameDim.height) / 2);
                rf.setVisible(true);
                rf.setCloseOnDeactivation(true);

                mc.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        from = mc.get();
                        setLabelText();
                        sendEvent();
                    }
                });
            }
        };

        // Mirror of the from-button picker that reads and writes the to-date instead.
        bTo = new RavaButton("GuiLbl_LabelDateTo") {
            public void actionPerformed(ActionEvent ae) { 
                final RavaFrame rf = new RavaFrame("GuiLbl_LabelDateTo", false);
                JPanel panel = new JPanel();
                rf.getContentPane().add(panel); 
                panel.setLayout(new BorderLayout());
                final MonthComponent mc;
                mc = new MonthComponent(to);
                panel.add(mc, "Center"); 
                JPanel buttons = new JPanel();
                buttons.setLayout(new GridLayout(1, 2));
                buttons.add(new RavaButton("GuiLog_ButtonOK") {
                    public void actionPerformed(ActionEvent ae) {
                        to = mc.get();
                        setLabelText();
                        sendEvent();
                        rf.dispose();
                    }
                });

                buttons.add(new RavaButton("*") {
                    public void actionPerformed(ActionEvent ae) {
                        to = null;
                        setLabelText();
                        sendEvent();
                        rf.dispose();
                    }
                });
                panel.add(buttons, "South");
                rf.pack();
                Dimension screenDim = Toolkit. getDefaultToolkit(). 
                    getScreenSize();
                Rectangle frameDim = rf.getBounds();
                rf.setLocation((screenDim.width - frameDim.width) / 2, 
                               (screenDim.height - frameDim.height) / 2);
                rf.setVisible(true);
                rf.setCloseOnDeactivation(true);

                mc.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        to = mc.get();
                        setLabelText();
                        sendEvent();
                    }
                });
            }
        }; 

        JPanel buttons = new JPanel();
        buttons.setOpaque(false);
        buttons.setLayout(new GridLayout(2, 1));
        buttons.add(bFrom);
        buttons.add(bTo);
        // The initial strings then go through set, so they are read month-first and any unparsable
        // end of the range stays unset.
        this.add(buttons, "West");

        set(dateFrom, dateTo);
    }

    /** Returns the from-date as day/month/year string. */
    public String getFromCustom() {
        if(from == null)
            return "*";
        // Fields are not zero-padded, and Calendar.MONTH is zero-based, hence the +1: 15 March
        // 2020 gives "15/3/2020".
        return "" + (from.get(Calendar.DAY_OF_MONTH)) 
            + "/" + (from.get(Calendar.MONTH) + 1)
            + "/" + (from.get(Calendar.YEAR));
    }

    /** Returns the from-date as year-month-day string. */
    public String getFromIsoText() {
        if(from == null)
            return "*";
        // 15 March 2020 gives "2020-3-15", which parseDate reads back with its yyyy-MM-dd pattern.
        return "" + (from.get(Calendar.YEAR)) + "-" 
            + (from.get(Calendar.MONTH) + 1) + "-" 
            + (from.get(Calendar.DAY_OF_MONTH));
    }

    /** Returns the to-date as year-month-day string. */
    public String getToIsoText() {
        if(to == null)
            return "*";
        // Same layout as getFromIsoText, applied to the to-date.
        return "" + (to.get(Calendar.YEAR)) + "-" 
            + (to.get(Calendar.MONTH) + 1) + "-" 
            + (to.get(Calendar.DAY_OF_MONTH));
    }

    /** Returns Date as text. */
    public String getFromText() {
        if(from == null)
            return "*";
        // The Java literal "\\/" yields a backslash followed by a slash, so 15 March 2020 becomes
        // 3\/15\/2020, the form matched by parseDate's month-first pattern.
        return "" + (from.get(Calendar.MONTH) + 1) + "\\/" 
            + (from.get(Calendar.DAY_OF_MONTH)) + "\\/" + (from.get(Calendar.YEAR));
    }

    /** Returns Date as text. */
    public String getToText() {
        if(to == null)
            return "*";
        // To-date counterpart of getFromText, with the same month-first layout.
        return "" + (to.get(Calendar.MONTH) + 1) + "\\/" 
            + (to.get(Calendar.DAY_OF_MONTH)) + "\\/" + (to.get(Calendar.YEAR));
    }

    /** Parses a text. */
    protected boolean parseDate(String dateText, boolean from, boolean mdy) {
        // cal starts as the current time and is overwritten by each pattern that parses, so when
        // more than one pattern matches, the last one wins.
        Calendar cal = Calendar.getInstance();
        boolean ret = false;

        try {
            // Year-month-day is tried first in both modes.
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateText));
            ret = true;
        } catch(Exception e) {
        }

        // mdy selects month-first text with backslash-slash separators. Otherwise two day-first
        // forms are tried, with and without the backslash, so "15/03/2020" fails the first two
        // patterns and is read by the plain dd/MM/yyyy pattern.
        if(mdy) {
            try {
                cal.setTime(new SimpleDateFormat("MM\\/dd\\/yyyy").parse(dateText));
                ret = true;
            } catch(Exception e) {
            }
        } else {
            try {
                cal.setTime(new SimpleDateFormat("dd\\/MM\\/yyyy").parse(dateText));
                ret = true;
            } catch(Exception e) {
            }
            try {
                cal.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(dateText));
                ret = true;
            } catch(Exception e) {
            }
        }

        // The parameter from shadows the field, hence this.from; when every pattern fails, neither
        // field changes and false is returned.
        if(ret) {
            if(from)
                this.from = cal;
            else
                this.to = cal;
        }
        return ret;
    }

    /** Sets a date. */
    public void setFrom(RavaDate date, boolean from) {
        // Needs a non-null date; unlike set, it does no parsing, and it refreshes the labels
        // without notifying listeners.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getDate());
        if(from)
            this.from = cal;
        else
            this.to = cal;
        setLabelText();
    }

    /** Sets text to label. */
    protected void setLabelText() {
        // Both labels use the MEDIUM date style of the locale from Messages, chosen in the
        // constructor, and show "*" for an unset date.
        String text = null;
        if(from == null) {
            text = "*";
        }
        else 
            text = "" + df.format(from.getTime());
        String unit = "";
        text += unit;
        label.setText(text);

        // label2 exists only in range mode.
        if(!single) {
            text = "";
            if(to == null) {
                text += "*";
            }
            else 
                text += "" + df.format(to.getTime());
            label2.setText(text);
        }
    }

    /** Sends event. */
    public void sendEvent() {
        // Listeners run in registration order on the calling thread and receive a null event, so
        // they must read the dates from this component rather than from the event; null entries
        // are skipped.
        for(int i = 0; i < listeners.size(); i++) {
            Object tmp = listeners.elementAt(i);
            if(tmp != null) {
                ActionListener listener = (ActionListener)tmp;
                listener.actionPerformed(null);
            }
        }
    }

    /** Adds a listener. */
    public void addActionListener(ActionListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice per change.
        listeners.add(listener);
    }
}
