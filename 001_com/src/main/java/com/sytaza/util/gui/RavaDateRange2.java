/*
 * Date selector panel with two modes. In single mode it shows one start date in a label beside a
 * "..." button. In range mode the start and end buttons each show their own date as text. Both
 * ends are Calendar fields, and null means open and is shown as "*". Each button opens a frame
 * with a MonthComponent, and every way of picking writes the field, then calls setLabelText, then
 * calls sendEvent, in that order. Text input goes through parseDate, and the getters render the
 * fields as ISO, month\/day\/year or day/month/year strings.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.calendar.MonthComponent;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RavaDateRange2 extends RavaDateRange {
    
    
   /**
    * Shows or hides the date buttons instead of disabling them, so a disabled selector offers no
    * way to open the calendar; bTo is null in single mode, hence the checks.
    */
   @Override
   public void setEnabled(boolean b) {
      if (bFrom!=null)
	    bFrom.setVisible(b);
      if (bTo!=null)
	    bTo.setVisible(b);
      super.setEnabled(b);
   }
    
    @Override
    public void setDate(RavaDate date) {
	// A single date replaces the start and always clears the end, so a range loses its end date
	// here; null clears both.
	if (date == null)
	    from=to=null;
	else
	{
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date.getDate());
	    from=cal;
	    to=null;
	}
	setLabelText();
    }

    @Override
    public RavaDate getDate() {
	// Only the start date is returned; the end date is ignored.
	if (from==null) return null;
	return new RavaDate(from.getTime());
    }

    
    public RavaDateRange2() {
	this((RavaDate)null);
    }
    public RavaDateRange2(String date) {
	this((RavaDate)null);
	// Reads the text day-first (mdy false), so after the ISO form it tries day\/month\/year and
	// day/month/year; text that matches none leaves the start empty.
	parseDate(date,true,false);
	setLabelText();
    }
    
    /**
     * Shows the start date in single mode; in range mode it is created but never added to the
     * panel, and the buttons carry the text instead.
     */
    protected JLabel label;
    protected JLabel label2;
    /**
     * Raw Vector whose entries sendEvent casts to ActionListener.
     */
    protected Vector listeners;
    /**
     * Null means that end is open and is displayed as "*".
     */
    protected Calendar from,to;
    protected RavaButton bFrom,bTo;
    /**
     * Medium-length format for the Messages locale, picked once at construction and used for all
     * displayed dates.
     */
    protected DateFormat df;
    /**
     * True only after the RavaDate constructor; setLabelText then writes the start to label and
     * keeps the button's "..." caption. hideLabel clears it.
     */
    private boolean single=false;
   
    /** Single date selector: a label and one button that opens a calendar. */
    public RavaDateRange2(final RavaDate date) {
	setOpaque(false);
	single=true;
	listeners = new Vector();
	df=DateFormat.getDateInstance(DateFormat.MEDIUM, Messages.getLocale());
	final Calendar cal= Calendar.getInstance();
	setLayout(new BorderLayout());
	
	label=new JLabel();
	label.setOpaque(false);
	add(label,BorderLayout.WEST);
	
	bFrom = new RavaButton("...") {
	    @Override
	    public void actionPerformed(ActionEvent ae) {
		final RavaFrame rf = new RavaFrame("GuiLbl_LabelDateFrom",false);
		JPanel panel = new JPanel();
		rf.getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
		
		// The calendar opens on the current start date, which may be null.
		final MonthComponent mc = new MonthComponent(from);
		panel.add(mc,BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(1,2));
		buttons.add(new RavaButton("GuiLog_ButtonOK") {
		    @Override
		    public void actionPerformed(ActionEvent ae) {
			from=mc.get();
			setLabelText();
			sendEvent();
			rf.dispose();
		    }
		});
		buttons.add(new RavaButton("*") {
		    @Override
		    public void actionPerformed(ActionEvent ae) {
			from=null;
			setLabelText();
			sendEvent();
			rf.dispose();
		    }
		});
		panel.add(buttons,BorderLayout.SOUTH);
		
		rf.pack();
		// The frame is placed at this selector's top-left screen corner; getLocationOnScreen needs
		// the component to be showing, which holds while its button is being clicked.
		Point p = getLocationOnScreen();
                rf.setLocation(p.x, p.y);
		rf.setVisible(true);
		rf.setCloseOnDeactivation(true);
                // Each day picked changes the start at once and notifies listeners, even if the
                // frame is then closed without OK.
                mc.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        from=mc.get();
			setLabelText();
			sendEvent();
                    }
                });
	    }
	};
	bTo=null;
	
	JPanel jp = new JPanel();
	jp.setOpaque(false);
	jp.setLayout(new BorderLayout());
	add(jp,BorderLayout.CENTER);
	jp.add(bFrom,BorderLayout.WEST);
	
	// cal becomes the start only when a date was given.
	if (date!=null) {
	    cal.setTime(date.getDate());
	    from = cal;
	}
	else
	    from = null;
	
	setLabelText();
    }
    
    @Override
    public void set(Object date)
    {
        // One element sets only the start and clears the end; otherwise the first two elements are
        // start and end.
        String[] sa = RavaDate.divide(date);
        if(sa.length==1)
            set(sa[0],null);
        else
            set(sa[0],sa[1]);
    }
    
    @Override
    public void set(String dateFrom,String dateTo)
    {
        // Text shorter than five characters or matching no pattern clears that end; a match is
        // stored by parseDate itself. This path reads month-first (mdy true).
        if(dateFrom==null || dateFrom.length()<5 || !parseDate(dateFrom,true,true)) from=null;
        if(dateTo==null || dateTo.length()<5 || !parseDate(dateTo,false,true)) to=null;
 	setLabelText();
    }
    
    /** Date range selector: one button for the start date and one for the end date. */
    public RavaDateRange2(String dateFrom,String dateTo) {
	
	setOpaque(false);
	
	listeners = new Vector();
	df=DateFormat.getDateInstance(DateFormat.MEDIUM, Messages.getLocale());
	Calendar.getInstance();
	setLayout(new BorderLayout());
	
	label=new JLabel();
	label.setOpaque(false);
	label2=new JLabel();
	label2.setOpaque(false);
	
	// The initial caption is replaced when setLabelText writes the date or "*" onto each button.
	bFrom = new RavaButton("GuiLbl_LabelDateFrom") {
	    @Override
	    public void actionPerformed(ActionEvent ae) {
		final RavaFrame rf = new RavaFrame("GuiLbl_LabelDateFrom",false);
		JPanel panel = new JPanel();
		rf.getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
		
		final MonthComponent mc = new MonthComponent(from);
		panel.add(mc,BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(1,2));
		buttons.add(new RavaButton("GuiLog_ButtonOK") {
		    @Override
		    public void actionPerformed(ActionEvent ae) {
			from=mc.get();
			setLabelText();
			sendEvent();
			rf.dispose();
		    }
		});
		buttons.add(new RavaButton("*") {
		    @Override
		    public void actionPerformed(ActionEvent ae) {
			from=null;
			setLabelText();
			sendEvent();
			rf.dispose();
		    }
		});
		panel.add(buttons,BorderLayout.SOUTH);
		
		rf.pack();
		Point p = getLocationOnScreen();
                rf.setLocation(p.x, p.y);
		rf.setVisible(true);
		rf.setCloseOnDeactivation(true);
                mc.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        from=mc.get();
			setLabelText();
			sendEvent();
                    }
                });
	    }
	};
	// Mirror of bFrom, acting on the end date to.
	bTo = new RavaButton("GuiLbl_LabelDateTo") {
	    @Override
	    public void actionPerformed(ActionEvent ae) {
		final RavaFrame rf = new RavaFrame("GuiLbl_LabelDateTo",false);
		JPanel panel = new JPanel();
		rf.getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
		
		final MonthComponent mc = new MonthComponent(to);
		panel.add(mc,BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(1,2));
		buttons.add(new RavaButton("GuiLog_ButtonOK") {
		    @Override
		    public void actionPerformed(ActionEvent ae) {
			to=mc.get();
			setLabelText();
			sendEvent();
			rf.dispose();
		    }
		});
		buttons.add(new RavaButton("*") {
		    @Override
		    public void actionPerformed(ActionEvent ae) {
			to=null;
			setLabelText();
			sendEvent();
			rf.dispose();
		    }
		});
		panel.add(buttons,BorderLayout.SOUTH);
		
		rf.pack();
		Point p = getLocationOnScreen();
                rf.setLocation(p.x, p.y);
		rf.setVisible(true);
		rf.setCloseOnDeactivation(true);
                mc.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
			to=mc.get();
			setLabelText();
			sendEvent();
                    }
                });
	    }
	};
	
	JPanel buttons = new JPanel();
	buttons.setOpaque(false);
	RavaGridLayout rtl=new RavaGridLayout(3,1,0,0);
	rtl.labelCol=1;
	buttons.setLayout(rtl);
	buttons.add(bFrom);
	buttons.add(new RavaLabel("-"));
	buttons.add(bTo);
	
	// set runs last because setLabelText writes into bFrom and bTo, which must already exist.
	add(buttons,BorderLayout.CENTER);
	
	set(dateFrom,dateTo);
	
    }
    
    /**
     * Get day/month/year string of start date
     */
    @Override
    public String getFromCustom() {
	if (from==null) return "*";
	
	// No zero padding, and MONTH is zero-based: MONTH 2 with DATE 5 gives "5/3/" followed by the
	// year.
	return "" + from.get(Calendar.DATE) + "/" +
		(from.get(Calendar.MONTH)+1) + "/" +
		from.get(Calendar.YEAR);
    }
    
    /**
     * Get ISO string of start date
     */
    @Override
    public String getFromIsoText() {
	if (from==null) return "*";
	
	// Month and day are padded to two digits: MONTH 2 becomes 3, below 10, so "03"; DATE 15 stays
	// "15".
	return "" + from.get(Calendar.YEAR) + "-"
		+ (from.get(Calendar.MONTH)+1>9?"":"0") +
	(from.get(Calendar.MONTH)+1) + "-" +
		(from.get(Calendar.DATE)>9?"":"0") +
		from.get(Calendar.DATE) ;
    }
    
    /**
     * Get ISO string of end date
     */
    @Override
    public String getToIsoText() {
	// Same layout as getFromIsoText, for the end date.
	if (to==null) return "*";
	
	return "" + to.get(Calendar.YEAR) + "-"
		+ (to.get(Calendar.MONTH)+1>9?"":"0") +
	(to.get(Calendar.MONTH)+1) + "-" +
		(to.get(Calendar.DATE)>9?"":"0") +
		to.get(Calendar.DATE) ;
    }
    
    /** Get month\/day\/year string of start date */
    @Override
    public String getFromText() {
	if (from==null) return "*";
	
	// The separator is a backslash then a slash, the same text the month-first pattern in
	// parseDate expects, so this output reads back with mdy true.
	return ""+(from.get(Calendar.MONTH)+1)+"\\/"
		+from.get(Calendar.DATE)+"\\/"+
	from.get(Calendar.YEAR);
    }
    
    /** Get month\/day\/year string of end date */
    @Override
    public String getToText() {
	if (to==null) return "*";
	
	return ""+(to.get(Calendar.MONTH)+1)+"\\/"
		+to.get(Calendar.DATE)+"\\/"+
	to.get(Calendar.YEAR);
    }
    
    /**
     * Tries ISO first, then either the month-first backslash-slash pattern or the two day-first
     * patterns; each success overwrites cal, so the last matching pattern decides. The end named
     * by from is set only when some pattern matched; otherwise it is left unchanged and false is
     * returned.
     */
    @Override
    protected boolean parseDate(String s,boolean from,boolean mdy) {
	Calendar cal = Calendar.getInstance();
	boolean ret = false;
	try
		{
	    // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
	    // failing.
	    cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(s));
	    ret=true;
		}
	catch (Exception e)
		{
	    //nothing
		}
        if (mdy)
                {
            try
                    {
                cal.setTime(new SimpleDateFormat("MM\\/dd\\/yyyy").parse(s));
                ret=true;
                    }
            catch (Exception e)
                    {
                //nothing
                    }
                }
	else
	{
	    try
		    {
		cal.setTime(new SimpleDateFormat("dd\\/MM\\/yyyy").parse(s));
		ret=true;
		    }
	    catch (Exception e)
		    {
		//nothing
		    }
	    try
		    {
		cal.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(s));
		ret=true;
		    }
	    catch (Exception e)
		    {
		//nothing
		    }
	}
	if (ret)
	{
	    if (from)
		this.from=cal;
	    else
		this.to=cal;
	}
	return ret;
    }
    
    /**
     * Set one of the dates
     */
    @Override
    public void setFrom(RavaDate date, boolean from) {
	// date must not be null; a fresh Calendar is used, so the other end is not touched.
	Calendar cal = Calendar.getInstance();
	
	cal.setTime(date.getDate());
	if (from)
	    this.from = cal;
	else
	    to = cal;
	setLabelText();
    }
    
    
    
    /**
     * Afterwards setLabelText skips the label and, with single false, writes the start date onto
     * bFrom, replacing its "..." caption.
     */
    public void hideLabel(){
        single=false;
        label.setText("");
        label=null;
    }
    
    @Override
    protected void setLabelText() {
	// An empty start shows "*", otherwise df's text; in range mode the end is rendered the same
	// way onto label2 and bTo.
	String s=null;
	if (from==null)
	    s="*";
	else
	    s=""+df.format(from.getTime());
	
	s+="";
	if(label!=null)
            label.setText(s);
        if(!single && bFrom!=null) bFrom.setText(s);
        if(!single){
            s="";
            if (to==null)
                s+="*";
            else
                s+=""+df.format(to.getTime());
            
            if(label2!=null) label2.setText(s);
            if (bTo!=null) bTo.setText(s);
	}
    }
    
    @Override
    public void sendEvent() {
	ActionListener listener;
	Object tmp;
	int i;
	
	// Listeners get a null event, so they must read values from this selector; null entries are
	// skipped and the rest are called in order of addition.
	for (i=0;i<listeners.size();i++)
	    if ((tmp=listeners.elementAt(i))!=null) {
		listener = (ActionListener)tmp;
		listener.actionPerformed(null);
	    }
    }
    
    @Override
    public void addActionListener(ActionListener listener) {
	// Duplicates are kept, and each one is called once per addition.
	listeners.add(listener);
    }
}
