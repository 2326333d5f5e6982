package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.StatusDef;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaList;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTableLayout;
import com.sytaza.util.gui.RavaVerticalPanel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Panel showing the current document status and its status history.
 */
public class DocStatusPanel extends RavaPanel implements DocPanel, ActionListener
{
	/**
	 * Index of initial document status
	 */
	public static int FIRST_STATUS = 0;

	/**
	 * Combo box containing status descriptions
	 */
	private JComboBox cmbDocStatus;

	/**
	 * Panel showing document status history
	 */
	private RavaVerticalPanel paneDocStatusHistory;

	/**
	 * The frame I am associated with
	 */
	private DocFrameMediator dfm;

	/**
	 * Flag, which controls panel state
	 */
	private boolean statusHistoryEnabled;

	/**
	 * Debugging support
	 */
	private boolean debug = false;
	/**
	 * When true, createStatuses prints step timings to standard output.
	 */
	private boolean profile = false;

	/**
	 * If enabled, ignore events produced by the GUI.
	 * Used for status history multiselect selection management
	 */
	private static boolean DISABLE_EVENTS = false;

	JPanel paneDocStatus;
	private RavaLabel currentLabel;

	public DocStatusPanel(DocFrameMediator dfm)
	{
		super();
		this.dfm = dfm;
		this.statusHistoryEnabled=true;

		setLayout(new BorderLayout(5, 5));

		// Init panel for current status
		paneDocStatus = new RavaVerticalPanel();
		paneDocStatus.setLayout(new BorderLayout(5, 5));
		paneDocStatus.setOpaque(false);
		paneDocStatus.setBorder(new EmptyBorder(0, 5, 0, 5));

		this.currentLabel = new RavaLabel("DocDat_StatusCurrent");
		// The label gets 20 extra pixels of width until syncWidths sets its size from the
		// history's first column.
		currentLabel.setPreferredSize(new Dimension(currentLabel.getPreferredSize().width+20, currentLabel.getPreferredSize().height));
		paneDocStatus.add(this.currentLabel, BorderLayout.WEST);

		this.cmbDocStatus = new JComboBox();
		cmbDocStatus.setRenderer(new RavaList.LangRenderer(DMSConstants.SEARCH_GUI_NAME[7]));
		cmbDocStatus.setOpaque(false);
		cmbDocStatus.setName("DocDat_StatusCurrent");
		// The button is only measured. Its preferred size for a 15-character text becomes this
		// panel's preferred size, to which getPreferredSize adds the heights of both subpanels.
		RavaButton rb=new RavaButton("123456789012345");
		setPreferredSize(rb.getPreferredSize());	
		// Adding the first item to an empty JComboBox selects it and fires an action event, which
		// is why every fill method raises DISABLE_EVENTS before adding items.
		cmbDocStatus.addActionListener(this);
		paneDocStatus.add(cmbDocStatus, BorderLayout.CENTER);

		// Init panel for status history
		paneDocStatusHistory = new RavaVerticalPanel();
		paneDocStatusHistory.setOpaque(false);
		
		paneDocStatusHistory.setLayout(new RavaTableLayout(paneDocStatusHistory, 3, 5, 5));

		// Add subpanels to the layout
		add(paneDocStatus, BorderLayout.NORTH);

		add(paneDocStatusHistory, BorderLayout.CENTER);
	}

	/**
	 * Set or reset the state of all the GUI components of this panel!
	 * 
	 * @param frozen
	 * whether or not to lock all the GUI components
	 * 
	 */
	public void setFrozenStatusHistory(boolean frozen) {
		// The flag is static, so every panel of this class shares it. While it is true,
		// actionPerformed returns at once, so programmatic changes never reach
		// dfm.statusChanged().
		DISABLE_EVENTS = true;
		this.disableStatusHistory(frozen);
		DISABLE_EVENTS = false;
	}


	/**
	 * Create a list of correct status values (as defined in status definition)
	 * 
	 * @param status
	 * recordset of status definitions, obtained from server
	 * 
	 * @param doInit
	 * copy current user/date to all status history rows
	 */
	private boolean createStatuses(StatusDef status, boolean doInit, String firstName){

		long entryTime = 0;
		long startTime = 0;
		long interTime = 0;

		// Disable ('editing') events originating from within the panel
		DISABLE_EVENTS = true;		
		
		if (profile){
			System.out.println("--- Start profiling status creating:");
			entryTime = startTime = System.currentTimeMillis();
		}

		// Clean current statuslist
		if (cmbDocStatus.getItemCount() > 0)
			cmbDocStatus.removeAllItems();

		if (profile){
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for cleaning" + interTime );
			startTime = System.currentTimeMillis();
		}

		// Reset status history layout
		if (status == null) {
			// Re-enable events (original state)
			DISABLE_EVENTS = false;
			// With no definitions, only the combo is cleared and the old history rows stay in
			// place.
			return true;
		}
		
		paneDocStatusHistory.removeAll();

		RavaLabel spacer = new RavaLabel("");

		// Keeps the current-status label as wide as the spacer whenever the history layout resizes
		// it.
		spacer.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				syncWidths(e.getComponent());
			}
		});
		// Row 0 is the header: spacer, user caption, date caption. Every index calculation in this
		// class assumes it is present and has one cell per column.
		paneDocStatusHistory.add(spacer);
		paneDocStatusHistory.add(new RavaLabel("DocDat_StatusUser"));
		paneDocStatusHistory.add(new RavaLabel("DocDat_StatusDate"));
		paneDocStatusHistory.revalidate();

		// Applies a width at once. Before the first layout, this is the 150 fallback.
		syncWidths(spacer);

		if (profile){
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for status history cleaning and first row:" + interTime );
			startTime = System.currentTimeMillis();
		}

		// Fill first status row and status list entry into the form:

		// cmbStatus
		this.cmbDocStatus.addItem(new CmbStatusItem());
		FillStatusName sName ;
		FillStatusUser uName ;
		FillStatusDate sDate ;

		try
		{
			status.first();			

			if (profile){
				interTime = System.currentTimeMillis() - startTime;
				System.out.println("Elapsed time for first status:" + interTime );
				startTime = System.currentTimeMillis();
			}

			boolean foundFirstName = false;
			StatusDef s;
			for (s = status; s != null; s = (StatusDef)status.next()) {
				if (firstName != null && status.getShortName().equalsIgnoreCase(firstName)) {
					foundFirstName = true;
					break;
				}
			}
			status.first();

			// StatusDef is both the record set and its cursor, so s and status are the same object
			// and getShortName() reads the current record. Filling ends when next() returns null
			// or throws NoSuchElementException, which is caught below, and rows already added are
			// kept.
			for (s = status; s != null; s = (StatusDef)status.next()) {

				// if first name passed to this method, find it and skip rest of the
				// statuses
				if (firstName != null && !status.getShortName().equalsIgnoreCase(firstName) && foundFirstName) continue;
				firstName = null;//reset so that other rows are ok

				// first status field (name)
				sName = new FillStatusName(new String(s.getShortName()));

				if (profile){
					interTime = System.currentTimeMillis() - startTime;
					System.out.println("Elapsed time for field status name:" + interTime );
					startTime = System.currentTimeMillis();
				}

				// Login-only statuses get display-only user and date cells (enable = !isLO).
				boolean isLO = s.isLoginOnly();

				if (profile){
					interTime = System.currentTimeMillis() - startTime;
					System.out.println("Elapsed time for IS_LOGIN_ONLY:" + interTime );
					startTime = System.currentTimeMillis();
				}

				// second status field (user)
				if (doInit)
				{
					// With doInit, every row is stamped with the current user and the current
					// time.
					UserInfo cu = dfm.getCurrentUser();

					if (profile){
						interTime = System.currentTimeMillis() - startTime;
						System.out.println("Elapsed time for Get_Current_User:" + interTime );
						startTime = System.currentTimeMillis();
					}
					uName = new FillStatusUser(cu,!isLO);

					if (profile){
						interTime = System.currentTimeMillis() - startTime;
						System.out.println("Elapsed time for field user (init):" + interTime );
						startTime = System.currentTimeMillis();
					}
					// third status field (date)
					sDate = new FillStatusDate(new RavaDate(),!isLO);
					
					if (profile){
						interTime = System.currentTimeMillis() - startTime;
						System.out.println("Elapsed time for field date (init):" + interTime );
						startTime = System.currentTimeMillis();
					}
				}
				else
				{
					uName = new FillStatusUser(!isLO);

					if (profile){
						interTime = System.currentTimeMillis() - startTime;
						System.out.println("Elapsed time for field user (no init):" + interTime );
						startTime = System.currentTimeMillis();
					}
					sDate = new FillStatusDate(!isLO);
		
					if (profile){
						interTime = System.currentTimeMillis() - startTime;
						System.out.println("Elapsed time for field date (no init):" + interTime );
						startTime = System.currentTimeMillis();
					}
				}
			

				// Combo entry k + 1 corresponds to history row k. Entry 0 is the empty item added
				// above.
				this.cmbDocStatus.addItem(new CmbStatusItem(s.getShortName(), s.getLongName()));

				if (profile){
					interTime = System.currentTimeMillis() - startTime;
					System.out.println("Elapsed time for combo name:" + interTime );
					startTime = System.currentTimeMillis();
				}

				// Fill row in history
				sName.setVisible(false);
				uName.setVisible(false);
				sDate.setVisible(false);

				if (profile){
					interTime = System.currentTimeMillis() - startTime;
					System.out.println("Elapsed time for visibiling:" + interTime );
					startTime = System.currentTimeMillis();
				}
				uName.setEnabled(statusHistoryEnabled);
				sDate.setEnabled(statusHistoryEnabled);

				if (profile){
					interTime = System.currentTimeMillis() - startTime;
					System.out.println("Elapsed time for enabling:" + interTime );
					startTime = System.currentTimeMillis();
				}

				// Rows are added hidden. shapeStatusHistory reveals them once a status is
				// selected.
				paneDocStatusHistory.add(sName);
				paneDocStatusHistory.add(uName);
				paneDocStatusHistory.add(sDate);

				if (profile){
					interTime = System.currentTimeMillis() - startTime;
					System.out.println("Elapsed time for adding fields to history:" + interTime );
					startTime = System.currentTimeMillis();
				}
			}
		} 
		catch (NoSuchElementException e1)
		{
		}

		// Re-enable events (original state)
		DISABLE_EVENTS = false;

		if (profile){
			interTime = System.currentTimeMillis() - entryTime;
			System.out.println("--- Total elapsed time for status create:" + interTime);
		}

		return true;
	}

	/**
	 * Populate the combo box and status history with appropriate entries from statusdef.
	 * All rows in status history are filled with default status and current user/date.
	 * 
	 * @param  status Status definitions
	 * @return boolean
	 */
	public boolean createStatuses(StatusDef status)
	{
		return createStatuses(status, true, null);
	}

	public boolean createStatuses(StatusDef status, Document doc)
	{
		// NOTE: getSizeOfStatusHistory() returns the number of status history rows
		// (WITHOUT THE HEADER ROW!)

		// Turn off event handling
		DISABLE_EVENTS = true;
		String worstName = null;
		try {
			// Moves the document's history cursor to its start. If this throws, the name stays
			// null.
			worstName = doc.firstStatusHistory();	
		} catch (Exception e) {
		}
		
		// Rows are rebuilt from the definitions with empty user and date cells and are then filled
		// from the document below.
		createStatuses(status, false, worstName);

		int i=0;		
		
		// Fill statuses with document data
		try
		{
			doc.firstStatusHistory();
			i=0;
			while (doc.hasMoreStatusHistory())
			{
				// Stored entries become the cells' defaults (setDefault true), so setDefault()
				// later returns to them.
				setStatusHistory(doc.getStatusHistoryUser(), doc.getStatusHistoryDate(), i, true);
				doc.nextStatusHistory();
				i++;
			}
		} 
		catch (NoSuchElementException e)
		{
			if (debug) e.printStackTrace();
		}

		// When the trigger event is not 2, the row just after the stored history is left as built,
		// with no user and no date, and the remaining rows get the current user and time. Example:
		// with two stored entries and five rows, rows 0 and 1 come from the document, row 2 is
		// skipped, and rows 3 and 4 are stamped.
		if (dfm.config.getTriggerEvent() != 2) i++;
		
		for(;i<this.getSizeOfStatusHistory();i++){
			setStatusHistory(dfm.getCurrentUser(), new RavaDate(), i, true);
		}

		// Turn on event handling
		DISABLE_EVENTS = false;

		return true;
	}

	/**
	 * Populate the combo box and status history with appropriate entries from document.
	 * 
	 * @param  doc Current document
	 * @return boolean
	 */
	public boolean createStatuses(Document doc)
	{
		// Turn off event handling
		DISABLE_EVENTS = true;

		// Clean current statuslist
		if (cmbDocStatus.getItemCount() > 0)
			cmbDocStatus.removeAllItems();

		// Reset status history layout
		if (doc == null)
		{
			// Re-enable events (original state)
			DISABLE_EVENTS = false;
			// A null document clears only the combo, and the old history rows stay in place.
			return true;
		}

		paneDocStatusHistory.removeAll();

		RavaLabel spacer = new RavaLabel("");

		spacer.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				syncWidths(e.getComponent());
			}
		});

		paneDocStatusHistory.add(spacer);
		paneDocStatusHistory.add(new RavaLabel("DocDat_StatusUser"));
		paneDocStatusHistory.add(new RavaLabel("DocDat_StatusDate"));
		paneDocStatusHistory.revalidate();

		syncWidths(spacer);

		// Fill first status row and status list entry into the form:

		// cmbStatus
		this.cmbDocStatus.addItem(new CmbStatusItem());
		FillStatusName sName ;
		FillStatusUser uName ;
		FillStatusDate sDate ;
		// Fill status history with document data
		try
		{
			// Here names, users and dates all come from the document, and the user and date cells
			// are display-only.
			doc.firstStatusHistory();

			// Populate statuses with saved data
			while (doc.hasMoreStatusHistory())
			{
				// first status field (name)
				sName = new FillStatusName(doc.getStatusHistoryName());

				// second status field (user)
				uName = new FillStatusUser(doc.getStatusHistoryUser(), false);

				// third status field (date)
				sDate = new FillStatusDate(doc.getStatusHistoryDate(), false);

				// cmbStatus
				this.cmbDocStatus.addItem(new CmbStatusItem(doc.getStatusHistoryName(), doc.getStatusHistoryLong()));

				// Fill row in history
				sName.setVisible(false);
				uName.setVisible(false);
				sDate.setVisible(false);

				uName.setEnabled(statusHistoryEnabled);
				sDate.setEnabled(statusHistoryEnabled);

				paneDocStatusHistory.add(sName);
				paneDocStatusHistory.add(uName);
				paneDocStatusHistory.add(sDate);

				doc.nextStatusHistory();
			}
		} 
		catch (NoSuchElementException e1)
		{
			if (debug) e1.printStackTrace();
		}

		// Re-enable events (original state)
		DISABLE_EVENTS = false;

		return true;
	}

	/**
	 * Match the width of the 'current status' label to the given component
	 * 
	 * @param c Component whose width is used
	 */
	private void syncWidths(Component c)
	{
		Dimension d = c.getSize();
		// Before the first layout the spacer has width 0, so 150 is used until the resize listener
		// reports a real width. Fixing preferred, minimum and maximum size keeps the label as wide
		// as the history's first column.
		d.width = d.width > 0 ? d.width : 150;
		currentLabel.setPreferredSize(d);
		currentLabel.setMinimumSize(d);
		currentLabel.setMaximumSize(d);
	}

	/**
	 * Select document current status.
	 * 
	 * @param  ix Selection index
	 * @return boolean
	 */
	public boolean setSelectedStatus(int ix)
	{
		return setSelectedStatus(ix, true);
	}

	/**
	 * Select document current status
	 * 
	 * @param ix Document status (0..N).
	 * @param disableEvents Whether or not to ignore GUI events while selecting
	 * 
	 * @return boolean
	 */
	public boolean setSelectedStatus(int ix, boolean disableEvents) {
		DISABLE_EVENTS = disableEvents;

		// Combo index 0 is the empty item, so history row ix pairs with combo entry ix + 1.
		cmbDocStatus.setSelectedItem(getCmbStatusItem(ix + 1));
		shapeStatusHistory(ix);

		DISABLE_EVENTS = false;

		return true;	
	}

	/**
	 * Select document current status
	 *
	 * @param  statusName New status name
	 * @return boolean
	 */
	public boolean setSelectedStatus(String statusName)
	{
		DISABLE_EVENTS = true;

		if (getCmbStatusItem(statusName) == null)
		{
			// An unknown name selects the empty item and hides every row. On an empty combo,
			// setSelectedIndex(0) throws IllegalArgumentException, which is ignored.
			try {
				this.cmbDocStatus.setSelectedIndex(0); // Select empty item
				shapeStatusHistory(-1);
			} catch (IllegalArgumentException e) {

			}

		} else {
			this.cmbDocStatus.setSelectedItem(getCmbStatusItem(statusName));
			shapeStatusHistory(this.cmbDocStatus.getSelectedIndex() - 1);
		}
		DISABLE_EVENTS = false;

		return true;
	}

	/**
	 * Select document current status and set statushistory
	 *
	 * @param statusName New status name
	 * @param user Username from document status history to be set an selected
	 * @return boolean
	 */
	public boolean setSelectedStatus(String statusName, UserInfo user)
	{
		DISABLE_EVENTS = true;

		this.cmbDocStatus.setSelectedItem(getCmbStatusItem(statusName));
		if(debug) JOptionPane.showMessageDialog(null, "Set statushistory");
		shapeStatusHistory(this.cmbDocStatus.getSelectedIndex() - 1);
		// This also stamps the user and the current time into the row of the selected status,
		// without changing that row's defaults.
		setStatusHistory(user, new RavaDate(), this.cmbDocStatus.getSelectedIndex() - 1);

		DISABLE_EVENTS = false;

		return true;
	}

	/**
	 * Obtain currently selected status
	 *
	 * @return String
	 */
	public String getSelectedStatus()
	{
		CmbStatusItem curStat = (CmbStatusItem)cmbDocStatus.getSelectedItem();

		// Returns "" both when nothing is selected and when the empty item is selected.
		return (curStat == null || curStat.isEmpty() ? "" : curStat.getShortName());
	}

	/**
	 * Set visibility of status history rows
	 *
	 * @param  statusIndex Index of the last visible row
	 * @return boolean
	 */
	private boolean shapeStatusHistory(int statusIndex)
	{
		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		int rows = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfRows();

		// Start at 1: skip the header row
		for (int i = 1; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				// Layout row i holds history row i - 1. For example, statusIndex = 1 shows layout
				// rows 1 and 2 and hides the rest, and -1 hides every row.
				paneDocStatusHistory.getComponent(i * cols + j).setVisible(statusIndex >= 0 && (i - 1) <= statusIndex);
				// Reasserts the disabled state on user and date cells while the history is frozen.
				if (!statusHistoryEnabled && j > 0)	paneDocStatusHistory.getComponent(i * cols + j).setEnabled(false);
			}
		}

		paneDocStatusHistory.revalidate();
		paneDocStatusHistory.repaint();

		return true;
	}

	/**
	 * Enable status history panel
	 *
	 * @param disable If true, disable status history
	 */
	private void disableStatusHistory(boolean disable)
	{
		// Stored so that rows built later, and shapeStatusHistory, apply the same state.
		statusHistoryEnabled=!disable;
		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		int rows = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfRows();

		// Start at 1: skip the header row; skip the name column
		for (int i = 1; i < rows; i++)
		{
			// Column 0, the status names, is never touched.
			for (int j = 1; j < cols; j++)
			{
				paneDocStatusHistory.getComponent(i * cols + j).setEnabled(!disable);
			}
		}
	}

	/**
	 * Set values to paneDocStatusHistory. User and date must be provided. The
	 * entry's fields are enabled.
	 *
	 * @param user  Status user
	 * @param date  Status date
	 * @param ix    History entry (zero based)
	 *
	 * @param setDefault If set true, then the entered status history will become the default data.
	 * So any reset on subsequential document opens will contain the inserted data.
	 */
	public void setStatusHistory(UserInfo user, RavaDate date, int ix, boolean setDefault) 
	{
		// A negative ix, such as -1 from an empty combo selection, returns without any change.
		if (ix < 0 || ix >= ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfRows())
			return;
		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		if (cols == 0) return;
		// Cells are stored row by row as name, user, date, so a cell sits at (ix + 1) * cols +
		// column, where the +1 steps over the header row. With three columns, ix = 0 puts the user
		// at component 4 and the date at component 5. Any exception here is swallowed, such as a
		// cell of another type, and the row is left as it was.
		try {
			// +1 to skip the header row
			((FillStatusUser)paneDocStatusHistory.getComponent((ix + 1) * cols + 1)).setUser(user, setDefault);
			((FillStatusUser)paneDocStatusHistory.getComponent((ix + 1) * cols + 1)).setEnabled(true);

			((FillStatusDate)paneDocStatusHistory.getComponent((ix + 1) * cols + 2)).setDate(date, setDefault);
			((FillStatusDate)paneDocStatusHistory.getComponent((ix + 1) * cols + 2)).setEnabled(true);

		} catch (Exception e) {
			if (debug) e.printStackTrace();
		}
	}
	public void setStatusHistory(UserInfo user, RavaDate date, int ix) 
	{
		setStatusHistory(user, date, ix, false);
	}
	public void setStatusHistory(UserInfo user, RavaDate date) 
	{
		// The empty combo item maps to -1, which the four-argument setStatusHistory ignores.
		setStatusHistory(user, date, this.cmbDocStatus.getSelectedIndex() - 1);
	}
	public void setStatusHistory(UserInfo user) 
	{
		setStatusHistory(user, new RavaDate(), this.cmbDocStatus.getSelectedIndex() - 1);
	}


	/**
	 * Status history entry visible?
	 *
	 * @param ix Index (zero based)
	 * @return boolean
	 */
	public boolean isStatusHistoryEntryVisible(int ix)
	{
		if (ix < 0 || ix >= ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfRows())
			return false;

		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		// The name cell stands for the whole row, because shapeStatusHistory sets all three cells
		// alike.
		if (cols == 0) return false;

		// Skip the header row
		return (((FillStatusName)paneDocStatusHistory.getComponent((ix + 1) * cols)).isVisible());
	}

	/**
	 * Status history statusname
	 *
	 * @param ix Index (zero based)
	 * @return String
	 */
	private String getStatusHistoryName(int ix) 
	{
		// We can assume that ix is valid

		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		if (cols == 0) return null;

		// Skip the header row
		return (((FillStatusName)paneDocStatusHistory.getComponent((ix + 1) * cols)).getRealValue());
	}

	/**
	 * Status history user
	 *
	 * @param ix Index (zero based)
	 * @return UserInfo
	 */
	private UserInfo getStatusHistoryUser(int ix) 
	{
		// We can assume that ix is valid

		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		if (cols == 0) return null;

		// Skip the header row
		return (((FillStatusUser)paneDocStatusHistory.getComponent((ix+1) * cols + 1)).getUser());
	}

	/**
	 * Status history date
	 *
	 * @param ix index (zero based)
	 * @return RavaDate
	 */
	private RavaDate getStatusHistoryDate(int ix) 
	{
		// We can assume that ix is valid

		// Get current history layout 
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		if (cols == 0) return null;

		// Skip the header row
		return (((FillStatusDate)paneDocStatusHistory.getComponent((ix+1) * cols + 2)).getDate());
	}


	/**
	 * Expose number of status history rows.
	 *
	 * @return int
	 */
	public int getSizeOfStatusHistory()
	{
		// The header row is not counted
		return (((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfRows() - 1);
	}

	/**
	 * Resets user and date cells to their defaults. Every cell outside the header row and the name
	 * column must implement FillField. A frozen history stays disabled.
	 */
	public void setDefault()
	{
		int cols = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfColumns();
		int rows = ((RavaTableLayout)paneDocStatusHistory.getLayout()).getNumberOfRows();

		// First row is the header, so start at 1
		for (int i = 1; i < rows; i++)
		{
			for (int j = 1; j < cols; j++)
			{
				((FillField)paneDocStatusHistory.getComponent(i * cols + j)).setDefault();
				if (!statusHistoryEnabled) ((FillField)paneDocStatusHistory.getComponent(i * cols + j)).setEnabled(false);
			}
		}
	}

	/**
	 * This removes the header row as well, so the index-based methods need the layout rebuilt by
	 * createStatuses or panelAssign first.
	 */
	public void clearAll()
	{
		// Clean current statuslist
		if (cmbDocStatus.getItemCount() > 0)
			cmbDocStatus.removeAllItems();

		paneDocStatusHistory.removeAll();
	}

	public int revisionLevel() {
		return 1;
	}

	/**
	 * Status has changed - event
	 *
	 * @param e actionEvent
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if(DISABLE_EVENTS) return;

		if(e == null || this.cmbDocStatus == null) return;

		if (e.getSource() == this.cmbDocStatus)
		{
			// Index 0 is the empty item, so ix - 1 = -1 hides every row. For example, ix = 3 shows
			// history rows 0 to 2.
			int ix = this.cmbDocStatus.getSelectedIndex();

			shapeStatusHistory(ix - 1);

			this.dfm.statusChanged();

			this.invalidate();
		}
	}

	/**
	 * Assign data to document d
	 *
	 * @param d Domain object (document)
	 */
	public void docAssign(Document d)
	{
		if (cmbDocStatus != null && cmbDocStatus.getSelectedItem() != null
				&& !((CmbStatusItem)cmbDocStatus.getSelectedItem()).isEmpty()) {
			// The level comes from the server. If that call fails, neither the status name nor
			// the level is changed.
			try {
				d.setStatusLevel(dfm.
						getStatDefModule().
						getLevel(dfm.getApplication().session, 
								dfm.getSelectedTypeKey(), 
								((CmbStatusItem)cmbDocStatus.getSelectedItem()).getShortName()));
				d.setStatus(((CmbStatusItem)cmbDocStatus.getSelectedItem()).getShortName());
			} catch (RemoteException e) {				
				if (debug) e.printStackTrace();
			}
		} else
			d.setStatus("");

		// set document status hitory - empty first
		d.removeStatusHistory();

		// Now inject visible statuses to document object
		for(int i = 0; i < this.getSizeOfStatusHistory(); i++){
			// Only visible rows, those up to the selected status, are written. The document's
			// history was emptied first, so it ends up holding exactly these rows.
			if (isStatusHistoryEntryVisible(i)) 
			{
				// Add row
				d.addStatusHistory(getStatusHistoryName(i),
						getStatusHistoryUser(i),
						getStatusHistoryDate(i));
			}
		}
		if (debug) d.dumpDocumentDataStatusHistory();

		// Cast data
		d.syncDocumentDataStatusHistory();

		if (debug)
		{
			dfm.getDocument().dumpDocumentDataStatusHistory();
		}
	}

	/**
	 * Assign document data to panel
	 *
	 * @param d Domain object (document)
	 */
	public void panelAssign(Document d)
	{
		try
		{
			// Fill 'virtual' status history with document data
			d.firstStatusHistory();

			// If there are no definitions for this type, the method returns before touching the
			// panel or the combo and also skips the final status selection.
			RecordStatDef[] stats = dfm.getStatDefModule().getStatusDef(dfm.getApplication().session, d.getTypeKey());	

			// Just in case, so that we won't get a NPE when looping through
			// non-existent statuses
			if (stats == null || stats.length == 0) return;

			// Clean highlighted layout
			paneDocStatusHistory.removeAll();

			// Need to populate layout for this
			RavaLabel spacer = new RavaLabel("");

			spacer.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					syncWidths(e.getComponent());
				}
			});

			paneDocStatusHistory.add(spacer);
			paneDocStatusHistory.add(new RavaLabel("DocDat_StatusUser"));
			paneDocStatusHistory.add(new RavaLabel("DocDat_StatusDate"));
			paneDocStatusHistory.revalidate();

			syncWidths(spacer);

			// Clean combobox
			DISABLE_EVENTS = true;
			cmbDocStatus.removeAllItems();

			// Empty status
			this.cmbDocStatus.addItem(new CmbStatusItem());

			// Populate statuses with saved data
			int i = 0;

			// History entry i is paired with status definition i, so the definitions must be in
			// the same order as the stored history and at least as many. Running past stats ends
			// the loop in the generic catch, and the rows already added are kept.
			while (d.hasMoreStatusHistory())
			{
				// first status field (name)
				FillStatusName sName = new FillStatusName(d.getStatusHistoryName());

				// second status field (user)
				FillStatusUser uName = new FillStatusUser(d.getStatusHistoryUser(), !stats[i].isLoginOnly);

				// third status field (date)
				FillStatusDate sDate = new FillStatusDate(d.getStatusHistoryDate(), !stats[i].isLoginOnly);

				// This should be used as a base for comparing
				this.cmbDocStatus.addItem(new CmbStatusItem(d.getStatusHistoryName(), stats[i].statDescr));

				// Fill row in history
				sName.setVisible(true);
				uName.setVisible(true);
				sDate.setVisible(true);

				uName.setEnabled(statusHistoryEnabled);
				sDate.setEnabled(statusHistoryEnabled);

				paneDocStatusHistory.add(sName);
				paneDocStatusHistory.add(uName);
				paneDocStatusHistory.add(sDate);

				d.nextStatusHistory();
				
				// Go to next 'virtual' def
				i++;
			}
		} 
		catch (RemoteException e)
		{
			if (debug) e.printStackTrace();
			System.out.println("DocStatusPanel: RemoteException cathced when populating status data");
		} 
		catch (NoSuchElementException e)
		{
			// End of list, just continue
			if (debug) e.printStackTrace();
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
		}

		DISABLE_EVENTS = false;

		// Rows were added visible. Selecting the stored status hides every history row after it.
		if (d.getStatus() != null)
			setSelectedStatus(d.getStatus());
	}

	/**
	 * Enable/disable the 'Select status' combo box and the status history controls.
	 *
	 * @param disable status, if true, disable controls.
	 */
	public void disableAll(boolean disable)
	{
		cmbDocStatus.setEnabled(!disable);

		disableStatusHistory(disable);
	}

	/**
	 * If <b>cmbDocStatus</b> is disabled, all the controls are.
	 */
	public boolean isDisabled()
	{
		// Only the combo is checked. disableAll changes the combo together with the history.
		return (!cmbDocStatus.isEnabled());
	}

	/**
	 * Control interface - every control must be clearable and set to default value.
	 */
	private interface FillField
	{
		/**
		 * Display-only user and date cells ignore setEnabled, so calling it through this interface
		 * may change nothing.
		 */
		public void setDefault();

		public void setEnabled(boolean enable);
	}

	/**
	 * Return status item by index ix.
	 *
	 * @param  ix Index [0..N]
	 * @return Object
	 */
	private Object getCmbStatusItem(int ix)
	{
		ComboBoxModel cm = cmbDocStatus.getModel();

		if (cm == null) return null;

		return cm.getElementAt(ix);
	}

	/**
	 * Return status item by status name.
	 *
	 * @param statName Status name
	 * @return Object
	 */
	private Object getCmbStatusItem(String statName)
	{
		ComboBoxModel cm = cmbDocStatus.getModel();

		if (cm == null) return null;

		if (statName == null) return null;

		// Scans until the model returns null past the last element, as DefaultComboBoxModel does.
		// The empty item has a null short name and never matches.
		for (int i = 0; cm.getElementAt(i) != null; i++)
		{
			if (((CmbStatusItem)cm.getElementAt(i)).getShortName() != null && ((CmbStatusItem)cm.getElementAt(i)).getShortName().equals(statName))
				return cm.getElementAt(i);
		}

		return null;
	}

	/**
	 * Status entry in combo box.
	 */
	private class CmbStatusItem
	{
		String shortName;
		String longName;

		CmbStatusItem(String shortName, String longName)
		{
			this.shortName = shortName;
			this.longName = longName;
		}

		CmbStatusItem()
		{
			this(null, null);
		}

		/**
		 * toString.
		 *
		 * @return String
		 */
		public String toString()
		{
			// The empty item shows the localized "none" text. Other items read "short - long", for
			// example "X - Y".
			return (shortName == null ? Messages.get("DocDat_StatusNone") : shortName + " - " + longName);
		}

		/**
		 * Accessor.
		 *
		 * @return String Short name
		 */
		String getShortName()
		{
			return shortName;
		}

		/**
		 * Accessor.
		 *
		 * @return String Long name
		 */
		String longName()
		{
			return longName;
		}

		/**
		 * Wheather or not item is empty.
		 *
		 * @return boolean
		 */
		boolean isEmpty()
		{
			return shortName == null;
		}

		/**
		 * Does this item has shortName equal to one given?
		 *
		 * @param shortName String
		 * @return true, if equal
		 */
		boolean shortNameEquals(String shortName)
		{
			return (this.shortName.equals(shortName));
		}
	}

	/**
	 * Status name cell in the status history.
	 */
	private class FillStatusName extends RavaLabel implements FillField
	{
		private String defTxt;
		private String myValue;

		FillStatusName(String initTxt)
		{
			super(initTxt);
			myValue = initTxt;
			this.setPrefix("Status_");
			defTxt = initTxt;
		}

		public void setDefault()
		{
			super.setText(defTxt);
		}
		public void setText(String txt, boolean setDefault){
			super.setText(txt);
			if(setDefault) defTxt=txt;

		}

		public void setText(String txt){
			super.setText(txt);
		}

		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
		}

		/**
		 * Returns the name passed to the constructor, unaffected by later setText calls. docAssign
		 * writes this value back to the document.
		 */
		protected String getRealValue() 
		{
			return myValue;
		}

		public void setPrefix(String s) {
			super.setPrefix(s);
			changeText(getOriginalText());
		}

	}

	/**
	 * Status user cell in the status history.
	 */
	private class FillStatusUser extends JPanel implements FillField
	{
		// Either JTextField or RavaLabel depending on 'isLoginOnly'-property
		private JComponent userComponent;
		private boolean isLabel;
		private UserInfo defUser;
		private UserInfo curUser;

		/**
		 * <b>If control is only 'display only' then <code>enable</code> 
		 * must be set to <code>false</code>.</b>
		 * 
		 * @param initUser
		 * @param enable
		 */
		FillStatusUser(UserInfo initUser, boolean enable)
		{
			// Display-only cells become labels. Their setEnabled does nothing, so they keep the
			// state they were built with.
			isLabel=!enable;
			if (isLabel)
			{
				userComponent = (initUser == null ? new RavaLabel("") : new RavaLabel(initUser.userInitials));
			}
			else
			{
				userComponent = (initUser == null ? new JTextField() : new JTextField(initUser.userInitials));
			}
			setLayout(new GridLayout(1, 1));
			add(userComponent);
			this.defUser = initUser;
			curUser = defUser;
		}

		/**
		 * Preferred constructor: it is obliged to set control
		 * 
		 * @param enable
		 */
		FillStatusUser(boolean enable){
			this((UserInfo)null, enable);
		}


		public void setDefault()
		{
			// Restores defUser without replacing it.
			setUser(defUser, false);
		}

		/**
		 * returns current user
		 * @return current user
		 */
		public UserInfo getUser()
		{
			// An editable field builds the user from its current text, so typed initials count,
			// not the object last passed to setUser.
			if(isLabel) return curUser;
			else return getUserInfo(((JTextField)userComponent).getText());
		}

		/**
		 * @param user Status user.
		 *
		 * @param setDefault If set true, then the entered status history will become the default data.
		 * So any reset on subsequential document opens will contain the inserted data.
		 */
		public void setUser(UserInfo user, boolean setDefault)
		{
			curUser = user;
			if (isLabel)
			{
				((RavaLabel)userComponent).setText(user != null ? user.userInitials : null);
			}
			else
			{
				((JTextField)userComponent).setText(user != null ? user.userInitials : null);
			}
			if (setDefault) defUser = user;
		}


		/**
		 * Enable implementation. If FillStatusUser is a <b>label</b>, we won't allow enable change!
		 */
		public void setEnabled(boolean enable)
		{
			if (!isLabel)
				((JTextField)userComponent).setEnabled(enable);
		}
	}

	/**
	 * Status date cell in the status history.
	 * @see RavaDateRange
	 */
	private class FillStatusDate extends RavaDateRange implements FillField
	{  
		private boolean isLabel;
		private RavaDate defDate;
		/**
		 * Constructs new empty date range entry.
		 */
		public FillStatusDate()
		{
			defDate=null;
			isLabel = false;
		}

		/**
		 * Constructs new date range with date specified.
		 *
		 * @param initDate Contructor parameter
		 */
		public FillStatusDate(RavaDate initDate)
		{
			super(initDate);
			this.defDate = initDate;
			isLabel = false;
		}
		/**
		 * Constructs new date range.
		 *
		 * @param initDate Contructor parameter
		 * @param enable enables or disables the date entery
		 */
		public FillStatusDate(RavaDate initDate, boolean enable)
		{
			super(initDate);
			// This sets the initial state directly. Once isLabel is true, later setEnabled calls
			// on a display-only date are ignored.
			super.setEnabled(enable);
			defDate=initDate;
			isLabel = !enable;
		}

		/**
		 * Preferred constructor: it is obliged to set control
		 */
		public FillStatusDate(boolean enable){
			super.setEnabled(enable);
			defDate=null;
			isLabel=!enable;
		}
		public void setDefault()
		{
			super.setDate(defDate);
		}

		/**
		 * Always returns null. Read dates through getDate().
		 */
		public String getText(){
			return null;
		}

		/**
		 * Set date range fields to values of 'date'.
		 *
		 * @param date  default status date.
		 *
		 * @param setDefault If set true, then the entered status history will become the default data.
		 * So any reset on subsequential document opens will contain the inserted data.
		 */
		public void setDate(RavaDate date,boolean setDefault) { 
			// A null date shows the current default instead. With setDefault true, the default
			// itself becomes null afterwards.
			super.setDate(date==null?defDate:date); 
			if(setDefault) defDate=date;
		}

		
		/**
		 * Display-only dates keep their enabled state.
        */
	    public void setEnabled(boolean enable) { if (!isLabel) super.setEnabled(enable); }
	}

	/**
	 * @return UserInfo
	 */
	private UserInfo getUserInfo(String user){
		UserInfo cu=dfm.getCurrentUser();
		// Text equal to the current user's initials or login yields a copy of the current user.
		// Any other text yields a UserInfo with only userCriteria set to that text.
		if(user.equals(cu.userInitials)||user.equals(cu.userLogin)) return new UserInfo(cu);
		UserInfo ui = new UserInfo();
		ui.userCriteria=user;
		return ui;
	}


	public Dimension getPreferredSize(){
		Dimension d = super.getPreferredSize();
		// Height is the base preferred height plus both subpanels, so it grows with the number of
		// history rows.
		d.height += this.paneDocStatus.getPreferredSize().height;
		d.height += this.paneDocStatusHistory.getPreferredSize().height;
		return d;
	}
}
