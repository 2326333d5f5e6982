/*
 * Builds a two-tab Swing window for querying an application log through a server module. The
 * search tab collects filters (date range, user, action, document id and revision) along with an
 * output format and a policy for old result tabs; the settings tab configures a log size daemon.
 * actionPerformed is the single listener for the buttons. On search it turns the widgets into
 * criteria, calls searchLogMessages and passes the result to showTextResultTab or
 * showTableResultTab, which add a TextResult or TableResult panel as a new tab. User keys in
 * results are shown as initials and full name through getUser, which looks them up in the
 * application's "user_info" cache.
 */
package com.sytaza.app.dms.layers.layer5.gui.log;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaComboBox;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaListRendererInterface;
import com.sytaza.util.language.Messages;
import com.sytaza.util.model.RRDDTableModel;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The frame is its own ActionListener, so every button routes into actionPerformed, which tells
 * them apart by event source.
 */
@SuppressWarnings("serial")
public class LogTool extends RavaFrame implements ActionListener {
	/**
	 * Copied from DMSConstants.debug once per instance; it only switches on the drop trace printed
	 * by MyJTextField.
	 */
	private boolean debug = DMSConstants.debug;
	private JMenuItem addAlwaysResults;
	private JMenuItem removeAlwaysResults;
	private Messages msg;
	/**
	 * Holds "true" or "false" for the daemon state that getSummaryInfo prints. getSettingsPanel
	 * sets it from the server's answer, and a successful commit in actionPerformed replaces it;
	 * before getSettingsPanel runs it is null.
	 */
	private String logstatus;
	/**
	 * Reassigned each time a TableResult is built, so it refers to the table of the most recently
	 * created table tab.
	 */
	public JTable messagesTable;
	/**
	 * Reassigned each time a TextResult is built, so it refers to the text area of the most
	 * recently created text tab.
	 */
	public JTextArea resultTextArea;

	public RavaComboBox comboLogUsers;
	public RavaComboBox comboLogActions;

	public JTextField txtLogDocId;
	public JTextField txtLogDocRev;
	public JRadioButton checkShowInTableFormat;
	public JRadioButton checkShowInTextFormat;
	public JRadioButton checkAddAlways;
	public JRadioButton checkRemoveAlways;
	public RavaDateRange ravaDateRange;
	public JLabel keyFrom;
	public JLabel keyTo;
	public JLabel user;
	public JLabel action;
	public JLabel date;

	public JLabel docid;
	public JLabel docrev;

	public JLabel wait;
	public JPanel seaCriPanel;
	public JPanel seaBtnPanel;
	public JPanel searchPanel;
	public JTabbedPane logWindowTabs;

	public JButton searchBtn;
	public JButton exitBtn;
	public JButton okBtn;
	public JButton clearBtn;
	public JButton calendarBtn;

	/** Settings panel components */
	public JPanel adminPanel;
	public JPanel labelPanel;
	public JPanel fieldPanel;
	public JPanel dataPanel;
	public JPanel buttonPanel;
	public JPanel setBtnPanel;
	public JTextField txtMaxSize;
	public JTextField txtArchiveFile;

	public JLabel lblMaxSize;
	public JLabel lblArchiveFile;
	public JLabel lblStartDaemon;
	public JCheckBox checkStartDaemon;
	public JButton btnCancel;
	public JButton btnCommit;

	public Vector keys;
	public Vector dates;
	public Vector times;
	public Vector users;
	public Vector actions;
	public Vector docids;
	public Vector docrevs;
	public JScrollPane logMessagePane;
	public JScrollPane logMessagePane2;
	public JPanel logMessagePanel;
	public Border logMessagePanelBorder;
	/**
	 * Supplies the server and property modules through app.layer.layer4, the session passed to
	 * every server call, and the cache used to resolve user keys.
	 */
	protected Application app;

	/**
	 * Leaves app unset and builds no widgets; the methods here that reach app.layer or app.cache
	 * need the other constructor.
	 */
	public LogTool() {
	}

	/**
	 * app must be stored before updateAll, because updateAll loads the user list, the action list
	 * and the daemon settings through it and then shows the window.
	 */
	public LogTool(Application app) {
		super("", false);
		this.app = app;
		updateAll();
	}

	/**
	 * Builds every widget of both tabs in a new tabbed pane, puts that pane alone into the content
	 * pane, centers the frame and shows it. Any exception is printed, and the window is left as
	 * far as construction got.
	 */
	public void updateAll() {
		try {

			setTitle(msg.get("LogTitle_LogTool"));
			exitBtn = new JButton(msg.get("LogBtn_Exit"));
			searchBtn = new JButton(msg.get("LogBtn_Search"));
			searchBtn.addActionListener(this);
			exitBtn.addActionListener(this);
			clearBtn = new JButton(msg.get("LogBtn_Clear"));
			clearBtn.addActionListener(this);
			keyFrom = new JLabel(msg.get("LogLbl_SeaCriFrom"));
			keyTo = new JLabel(msg.get("LogLbl_SeaCriTo"));
			user = new JLabel(msg.get("LogLbl_SeaCriUser"));
			action = new JLabel(msg.get("LogLbl_SeaCriAction"));
			date = new JLabel(msg.get("LogLbl_SeaCriDate"));
			docid = new JLabel(msg.get("LogLbl_SeaCriDocId"));
			docrev = new JLabel(msg.get("LogLbl_SeaCriDocRev"));

			// The names "DocID" and "DocRev" are the column headers a dropped dot list must
			// contain (compared ignoring case) to fill these fields.
			txtLogDocId = new MyJTextField("*", 20, "DocID");
			docid.setLabelFor(txtLogDocId);
			txtLogDocRev = new MyJTextField("*", 20, "DocRev");
			docrev.setLabelFor(txtLogDocRev);

			// Built here but never added to any panel in this method.
			wait = new JLabel(msg.get("LogLbl_SeaCriFrom"));

			Vector lUsers = app.layer.layer4.getPropertyModule()
					.getAllUserInfo(app.session);
			// Slot 0 holds "*", meaning all users, and each UserInfo fills a later slot as its
			// string form. The whole array, "*" included, is then sorted as text, so "*" ends up
			// wherever its text sorts among the user strings.
			Object[] items = new Object[lUsers.size() + 1];
			items[0] = "*";
			for (int i = 0; i < lUsers.size(); i++) {
				items[i + 1] = "" + (UserInfo) lUsers.get(i);
			}
			Arrays.sort(items);
			// The editable flag passed here is overridden on the next line, so the user can only
			// pick from the list.
			comboLogUsers = new RavaComboBox("...", items, true);
			comboLogUsers.setEditable(false);
			user.setLabelFor(comboLogUsers);

			// default actions, replaced by the server's list when available
			String[] allActions = { "*", "Approve document",
					"SOLRIVEX login","SOLRIVEX logout", "Check in document", "Check out document",
					"Copy document", "Delete document", "Document feedback",
					"Edit document", "New document", "Plot document",
					"Release document", "Replace document", "View document",
					"View in browser", "File download", "File upload", ""
			};
			// A failing server call is swallowed so the window still opens with the built-in
			// action list.
			String[] dbActions = null;
			try {
				dbActions = app.layer.layer4.getServerModule().getLogActions(
						app.session);
			} catch (Exception e) {
			}
			// When the server returns a list, "*" is prepended so that entry 0 always means all
			// actions. For example, {"Login","Logout"} becomes {"*","Login","Logout"}. If the call
			// throws or returns null, the built-in list, which already starts with "*", is kept.
			if (dbActions != null) {
				allActions = dbActions;
				allActions = new String[dbActions.length + 1];
				allActions[0] = "*";
				for (int i = 0; i < dbActions.length; i++) {
					allActions[i + 1] = dbActions[i];
				}
			}

			comboLogActions = new RavaComboBox(allActions);
			comboLogActions.setEditable(false);

			action.setLabelFor(comboLogActions);

			// The action commands TABLE, TEXT, ADD and REMOVE are set, but actionPerformed tells
			// the buttons apart by source object, not by command.
			checkShowInTableFormat = new JRadioButton(
					msg.get("LogLbl_TableResult"));
			checkShowInTableFormat.setActionCommand("TABLE");
			checkShowInTableFormat.setSelected(true);
			checkShowInTextFormat = new JRadioButton(
					msg.get("LogLbl_TextResult"));
			checkShowInTextFormat.setActionCommand("TEXT");

			checkAddAlways = new JRadioButton(msg.get("LogMenu_AddResults"));
			checkAddAlways.setActionCommand("ADD");
			checkAddAlways.setSelected(true);
			checkRemoveAlways = new JRadioButton(msg.get("LogMenu_RemoveResults"));
			checkRemoveAlways.setActionCommand("REMOVE");

			// Each ButtonGroup makes its pair mutually exclusive, so exactly one format and one
			// tab policy stay selected. Table format and ADD are the starting choices, and the
			// clear button restores the same ones.
			ButtonGroup showModeGroup = new ButtonGroup();
			showModeGroup.add(checkShowInTableFormat);
			showModeGroup.add(checkShowInTextFormat);

			ButtonGroup addModeGroup = new ButtonGroup();
			addModeGroup.add(checkAddAlways);
			addModeGroup.add(checkRemoveAlways);

			// "*" at both ends is the open range; a search reads the two ends back as ISO text.
			ravaDateRange = new RavaDateRange("*","*");
			date.setLabelFor(ravaDateRange);

			// label and component pairs, one pair per row

			JLabel empty1 = new JLabel("");
			JLabel empty2 = new JLabel("");
			JLabel empty3 = new JLabel("");
			JLabel empty4 = new JLabel("");

			// labs and comps are parallel arrays of equal length: row f shows labs[f] left of
			// comps[f]. The four empty labels give each radio button an unlabeled row of its own.
			JComponent[] labs = { date, user, action, docid, docrev,
					empty1,	empty2, empty3, empty4};
			JComponent[] comps = { ravaDateRange,comboLogUsers, comboLogActions,
					txtLogDocId, txtLogDocRev, 
					checkShowInTableFormat, checkShowInTextFormat,
					checkAddAlways, checkRemoveAlways };

			// visible settings
			seaCriPanel = new JPanel();
			seaCriPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			GridBagLayout gbl = new GridBagLayout();
			seaCriPanel.setLayout(gbl);
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.EAST;
			// RELATIVE makes the label next-to-last in its row, and REMAINDER ends the row with
			// the component, which alone takes the extra width through weightx 1.0. Each pair
			// therefore occupies exactly one row.
			for (int f = 0; f < labs.length; f++) {
				c.gridwidth = GridBagConstraints.RELATIVE; // Not last
				c.fill = GridBagConstraints.NONE; // nor stretch
				c.weightx = 0.0;
				gbl.setConstraints(labs[f], c);
				seaCriPanel.add(labs[f]);
				c.gridwidth = GridBagConstraints.REMAINDER; // Last in row
				c.fill = GridBagConstraints.HORIZONTAL; // stretch horizontally
				c.weightx = 1.0;
				gbl.setConstraints(comps[f], c);
				seaCriPanel.add(comps[f]);
			}

			// search criteria layout
			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			panel.setLayout(new BorderLayout());

			// action buttons
			seaBtnPanel = new JPanel();
			seaBtnPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			seaBtnPanel.setLayout(new BorderLayout());
			JPanel sbPanel = new JPanel();
			sbPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			sbPanel.setLayout(new GridLayout(0, 2));
			sbPanel.add(searchBtn);
			sbPanel.add(clearBtn);
			JPanel ePanel = new JPanel();
			ePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			ePanel.setLayout(new GridLayout(0, 1));
			ePanel.add(exitBtn);
			seaBtnPanel.add(sbPanel, BorderLayout.WEST);
			seaBtnPanel.add(ePanel, BorderLayout.EAST);

			panel.add(seaCriPanel, BorderLayout.NORTH);

			// put together layout
			searchPanel = new JPanel();
			searchPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
			searchPanel.setLayout(new BorderLayout());
			searchPanel.add(panel, BorderLayout.WEST);
			searchPanel.add(seaBtnPanel, BorderLayout.SOUTH);

			// Preferred and maximum sizes are equal, so pack gives the search tab 520x360 unless
			// the frame is already larger.
			searchPanel.setMinimumSize(new Dimension(420, 260));
			searchPanel.setMaximumSize(new Dimension(520, 360));
			searchPanel.setPreferredSize(new Dimension(520, 360));

			logWindowTabs = new JTabbedPane();
			logWindowTabs.addTab(msg.get("LogTab_SearchCri"), searchPanel);
			// The two fixed tabs are added first, so search is index 0 and settings is index 1.
			// The result tab methods rely on these two fixed tabs when they trim old results.
			// getSettingsPanel also sets logstatus from the server.
			logWindowTabs.addTab(msg.get("LogTab_Settings"), getSettingsPanel());

			// Clearing the content pane first lets updateAll run again without stacking a second
			// tabbed pane; result tabs in the old pane go with it.
			getContentPane().removeAll();
			getContentPane().add(logWindowTabs, BorderLayout.CENTER);
			pack();
			// Centers the frame on screen: a 1920x1080 screen and a 540x400 frame give the
			// location (690, 340).
			Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle frameDim = this.getBounds();
			setLocation((screenDim.width - frameDim.width) / 2,
					(screenDim.height - frameDim.height) / 2);
			setVisible(true);

			// The renderer shows each combo entry as initials and full name when the entry's text
			// parses as a cached user key.
			comboLogUsers.setRenderer(new LogUserRenderer());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a panel with summary information about the log.
	 */
	public JPanel getSummaryInfo() {

		// Reads four counters from the server, treating a null total or null today count as 0, and
		// lists them with logstatus. Any exception yields an empty panel instead of a partial one.
		try {
			Integer numberOfAllMessages = app.layer.layer4.getServerModule()
					.getNumberOfLogs(app.session);
			if (numberOfAllMessages == null) {
				numberOfAllMessages = new Integer(0);
			}

			Integer numberOfMessagesToday = app.layer.layer4.getServerModule()
					.getNumberOfMessagesToday(app.session);
			if (numberOfMessagesToday == null) {
				numberOfMessagesToday = new Integer(0);
			}

			Integer numberOfAllExceptionMessages = app.layer.layer4
					.getServerModule().getNumberOfExceptionMessages(
							app.session);
			Integer numberOfExceptionMessagesToday = app.layer.layer4
					.getServerModule().getNumberOfExceptionMessagesToday(
							app.session);

			JLabel totalNumOfLogs = new JLabel(msg.get("LogLbl_TotalMessages")
					+ " " + numberOfAllMessages.toString());
			JLabel messagesToday = new JLabel(msg.get("LogLbl_MessagesToday")
					+ " " + numberOfMessagesToday.toString());
			JLabel totalErrorMessages = new JLabel(msg
					.get("LogLbl_TotalExceptions")
					+ " " + numberOfAllExceptionMessages.toString());
			JLabel errorMessagesToday = new JLabel(msg
					.get("LogLbl_ExceptionsToday")
					+ " " + numberOfExceptionMessagesToday.toString());
			JLabel logStatus = new JLabel(msg.get("LogLbl_LogStatus") + " "
					+ logstatus);

			JPanel contents = new JPanel();
			contents.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// GridLayout(0, 1) gives one equal-height row to each of the five labels and five
			// separators, ten rows in all.
			contents.setLayout(new GridLayout(0, 1));

			contents.add(totalNumOfLogs);
			contents.add(new JSeparator());
			contents.add(messagesToday);
			contents.add(new JSeparator());
			contents.add(totalErrorMessages);
			contents.add(new JSeparator());
			contents.add(errorMessagesToday);
			contents.add(new JSeparator());
			contents.add(logStatus);
			contents.add(new JSeparator());

			JPanel contentsPanel = new JPanel();
			contentsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			contentsPanel.setLayout(new BorderLayout());

			contentsPanel.add(contents, BorderLayout.NORTH);
			return contentsPanel;
		} catch (Exception e) {
			e.printStackTrace();
			return new JPanel();
		}
	}

	/**
	 * Settings for the log size daemon.
	 */
	public JPanel getSettingsPanel() {
		// Empty defaults mean a failed server call leaves the fields blank and the daemon box
		// cleared.
		String oldRun = "";
		String oldSize = "";
		String oldFile = "";

		try {
			oldRun = app.layer.layer4.getServerModule().isLogSizeDaemonRunning(
					app.session);
			oldSize = app.layer.layer4.getServerModule()
					.getMaxLogSize(app.session);
			oldFile = app.layer.layer4.getServerModule().getLogArchiveFileName(
					app.session);
		} catch (Exception e) {
		}

		// "-1" from the server is shown as an empty field. A commit with the daemon off turns an
		// empty field back into -1, so the value survives a round trip.
		if (oldSize == null || oldSize.equals("-1")) {
			oldSize = "";
		}
		if (oldFile == null) {
			oldFile = "";
		}
		lblMaxSize = new JLabel(msg.get("GuiLog_MaxSizeLabel"));
		lblArchiveFile = new JLabel(msg.get("GuiLog_ArchiveFileLabel"));
		lblStartDaemon = new JLabel(msg.get("GuiLog_StartDaemonLabel"));

		txtMaxSize = new JTextField(20);
		txtMaxSize.setText(oldSize);
		lblMaxSize.setLabelFor(txtMaxSize);

		txtArchiveFile = new JTextField(256);
		txtArchiveFile.setText(oldFile);
		lblArchiveFile.setLabelFor(txtArchiveFile);

		checkStartDaemon = new JCheckBox("");
		// Only the exact text "true" selects the box and sets logstatus to "true". Null, any text
		// shorter than four characters, "false" and any other text, such as "TRUE", leave it
		// cleared with logstatus "false".
		if (oldRun == null || oldRun.length() < 4) {
			checkStartDaemon.setSelected(false);
			logstatus = "false";
		} else if (oldRun.equals("false")) {
			checkStartDaemon.setSelected(false);
			logstatus = "false";
		} else if (oldRun.equals("true")) {
			checkStartDaemon.setSelected(true);
			logstatus = "true";
		}else{
			checkStartDaemon.setSelected(false);
			logstatus = "false";
		}
		lblStartDaemon.setLabelFor(checkStartDaemon);

		JLabel[] labs = { lblMaxSize, lblArchiveFile, lblStartDaemon };
		JComponent[] comps = { txtMaxSize, txtArchiveFile, checkStartDaemon };

		// visible settings
		JPanel seaCriPanel = new JPanel();
		seaCriPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GridBagLayout gbl = new GridBagLayout();
		seaCriPanel.setLayout(gbl);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		for (int f = 0; f < labs.length; f++) {
			c.gridwidth = GridBagConstraints.RELATIVE; // Not last
			c.fill = GridBagConstraints.NONE; // nor stretch
			c.weightx = 0.0;
			gbl.setConstraints(labs[f], c);
			seaCriPanel.add(labs[f]);
			c.gridwidth = GridBagConstraints.REMAINDER; // Last in row
			c.fill = GridBagConstraints.HORIZONTAL; // stretch horizontally
			c.weightx = 1.0;
			gbl.setConstraints(comps[f], c);
			seaCriPanel.add(comps[f]);
		}

		//
		//   action buttons
		//
		buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.setLayout(new BorderLayout());
		// Cancel reuses the exit label and, like exit, disposes the whole window, not only the
		// settings tab.
		btnCancel = new JButton(msg.get("LogBtn_Exit"));
		btnCancel.addActionListener(this);
		btnCommit = new JButton(msg.get("GuiLog_BtnCommit"));
		btnCommit.addActionListener(this);
		setBtnPanel = new JPanel();
		setBtnPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setBtnPanel.setLayout(new BorderLayout());
		JPanel setCommitPanel = new JPanel();
		setCommitPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setCommitPanel.setLayout(new GridLayout(0, 1));
		setCommitPanel.add(btnCommit);
		JPanel setExitPanel = new JPanel();
		setExitPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setExitPanel.setLayout(new GridLayout(0, 1));
		setExitPanel.add(btnCancel);
		buttonPanel.add(setCommitPanel, BorderLayout.WEST);
		buttonPanel.add(setExitPanel, BorderLayout.EAST);
		adminPanel = new JPanel();
		adminPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		adminPanel.setLayout(new BorderLayout());
		adminPanel.setMinimumSize(new Dimension(420, 260));
		adminPanel.setMaximumSize(new Dimension(520, 360));
		adminPanel.setPreferredSize(new Dimension(520, 360));
		adminPanel.add(seaCriPanel, BorderLayout.NORTH);
		adminPanel.add(buttonPanel, BorderLayout.SOUTH);
		return adminPanel;
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * In ADD mode the new tab is appended and selected. In REMOVE mode every tab after the two
	 * fixed ones is removed first, so only the newest result remains. For example, with 5 tabs,
	 * 5-2 = 3 removals from the end leave search and settings, and the new tab becomes index 2.
	 */
	public void showTextResultTab(RavaRavaDataData result) {

		if (checkAddAlways.isSelected()) {
			logWindowTabs.addTab(msg.get("LogTab_Result"), new TextResult(result));
			// Adding the pane to CENTER again keeps it as the center child; pack then resizes the
			// frame to fit the new tab's preferred size.
			getContentPane().add(logWindowTabs, BorderLayout.CENTER);
			int tabs = logWindowTabs.getTabCount();
			logWindowTabs.setSelectedIndex(tabs - 1);
			pack();
			invalidate();
			validate();
			repaint();
		}
		
		if (checkRemoveAlways.isSelected()) {
			int beforeTabs = logWindowTabs.getTabCount();
			if(beforeTabs > 2){
				for (int i = 0; i <beforeTabs-2; i++) {
					logWindowTabs.removeTabAt(logWindowTabs.getTabCount()-1);
				}
			}
			logWindowTabs.addTab(msg.get("LogTab_Result"), new TextResult(result));
			getContentPane().add(logWindowTabs, BorderLayout.CENTER);
			int tabs = logWindowTabs.getTabCount();
			logWindowTabs.setSelectedIndex(tabs - 1);
			pack();
			invalidate();
			validate();
			repaint();
		}

	}

	/**
	 * Uses the same add-or-replace tab policy as showTextResultTab, but shows a TableResult panel.
	 */
	public void showTableResultTab(RavaRavaDataData result) {
		if (checkAddAlways.isSelected()) {
			logWindowTabs.addTab(msg.get("LogTab_Result"), new TableResult(result));
			getContentPane().add(logWindowTabs, BorderLayout.CENTER);
			int tabs = logWindowTabs.getTabCount();
			logWindowTabs.setSelectedIndex(tabs - 1);
			pack();
			invalidate();
			validate();
			repaint();
		}
		
		if (checkRemoveAlways.isSelected()) {
			int beforeTabs = logWindowTabs.getTabCount();
			if(beforeTabs > 2){
				for (int i = 0; i <beforeTabs-2; i++) {
					logWindowTabs.removeTabAt(logWindowTabs.getTabCount()-1);
				}
			}
			logWindowTabs.addTab(msg.get("LogTab_Result"), new TableResult(result));
			getContentPane().add(logWindowTabs, BorderLayout.CENTER);
			int tabs = logWindowTabs.getTabCount();
			logWindowTabs.setSelectedIndex(tabs - 1);
			pack();
			invalidate();
			validate();
			repaint();
		}
	}

	/**
	 * Renders the result as pipe-separated text: a header of localized column names in angle
	 * brackets, a blank line, then one line per row and finally a count label.
	 */
	class TextResult extends JPanel {
		public TextResult(RavaRavaDataData result) {
			setLayout(new BorderLayout());
			JPanel textPanel = new JPanel();
			JPanel infoPanel = new JPanel();
			textPanel.setPreferredSize(new Dimension(790, 470));

			textPanel.setBorder(BorderFactory.createTitledBorder(msg
					.get("LogTitle_Results")));
			textPanel.setLayout(new BorderLayout());
			resultTextArea = new JTextArea();

			resultTextArea.setEditable(true);
			JScrollPane textScrollPane = new JScrollPane(resultTextArea,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			String clearSeq = "<" + msg.get("LogTxt_Date")
					+ ">|<" + msg.get("LogTxt_Time") + ">|<"
					+ msg.get("LogTxt_User") + ">|<"
					+ msg.get("LogTxt_Action") + ">|<"
					+ msg.get("LogTxt_DocId") + ">|<"
					+ msg.get("LogTxt_DocRev") + ">|<"
					+ msg.get("LogTxt_Message") + ">";
			String messageLine = "";
			// header line
			resultTextArea.append(clearSeq + "\n");
			resultTextArea.append("\n");
			for (int i = 0; i < result.size(); i++) {
				// Each element of the result is a row that is itself a list of RavaData cells.
				RavaRavaDataData line = (RavaRavaDataData) result.get(i);
				messageLine = "";
				for (int j = 0; j < line.size(); j++) {
					if (j > 0) {
						messageLine = messageLine + "|";
					}
					RavaData rd = line.get(j);
					try {
						// Column 2 holds a user key and is written as getUser's "initials - full
						// name"; every other cell contributes its search value.
						messageLine = messageLine
								+ ((j == 2) ? getUser(rd) : rd.getSearchValue());
					} catch (Exception e) {
						// A cell that throws puts the exception's text in its place, so one bad
						// cell does not stop the listing.
						messageLine = messageLine + "" + e;
					}
				}

				resultTextArea.append(messageLine + "\n");
			}

			resultTextArea.append("\n");
			JLabel lblNumOfResults = new JLabel(msg.get("LogLbl_FoundResults")
					+ " " + result.size());

			textPanel.add(textScrollPane);
			infoPanel.add(new JSeparator(), BorderLayout.CENTER);
			infoPanel.add(lblNumOfResults, BorderLayout.SOUTH);
			add(textPanel, BorderLayout.CENTER);
			add(infoPanel, BorderLayout.SOUTH);

		}
	}

	/**
	 * Shows the result in a JTable with a count label based on the table's row count.
	 */
	class TableResult extends JPanel {
		public TableResult(RavaRavaDataData result) {
			setLayout(new BorderLayout());
			JPanel messagePanel = new JPanel();
			JPanel infoPanel = new JPanel();
			messagePanel.setPreferredSize(new Dimension(790, 470));

			RRDDTableModel messagesTableModel = new RRDDTableModel(result) {
				// Reporting UserInfo as the class of column 2 makes the table choose UserRenderer
				// for that column only; the other columns keep the model's classes and renderers.
				public Class getColumnClass(int col) {
					if (col == 2) {
						return UserInfo.class;
					} else {
						return super.getColumnClass(col);
					}
				}
			};
			messagesTable = new JTable(messagesTableModel);
			messagesTable.setDefaultRenderer(UserInfo.class,
					new UserRenderer());
			// With auto resize off, columns keep their own widths and the scroll pane scrolls
			// horizontally.
			messagesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			JScrollPane messageScrollPane = new JScrollPane(messagesTable);
			messageScrollPane.setAutoscrolls(true);
			JLabel lblNumOfResults = new JLabel(msg.get("LogLbl_FoundResults")
					+ " " + messagesTable.getRowCount());

			Border messagePanelBorder = BorderFactory
					.createTitledBorder(msg.get("LogTitle_Results"));
			messagePanel.setBorder(messagePanelBorder);
			messagePanel.setLayout(new GridLayout(0, 1));

			messagePanel.add(messageScrollPane, BorderLayout.CENTER);
			infoPanel.add(new JSeparator(), BorderLayout.CENTER);
			infoPanel.add(lblNumOfResults, BorderLayout.SOUTH);
			add(messagePanel, BorderLayout.CENTER);
			add(infoPanel, BorderLayout.SOUTH);

		}
	}

	public void windowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * Each block compares the event source with one component. An event has a single source, so at
	 * most one block acts per event.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(searchBtn)) {

			try {

				// Both ends come from the date range as ISO text; the "*" defaults are passed
				// along as they are.
				String dateFrom = ravaDateRange.getFromIsoText();
				String dateTo = ravaDateRange.getToIsoText();

				// "*" means no user filter and leaves criLogUsers null. A UserInfo gives its
				// userKey. Any other selection must be a decimal key, or parseInt throws and the
				// catch below shows the error instead of searching.
				Object u = comboLogUsers.getSelectedItem();
				int[] criLogUsers = null;
				if (u != null && !u.equals("*")) {
					if (u instanceof UserInfo){
						criLogUsers = new int[] { ((UserInfo) u).userKey };						
					} else {
						criLogUsers = new int[] {Integer.valueOf(u.toString())};
					}
				}

				// Unlike the user filter, the action "*" is sent as text rather than as null.
				String criLogAction = comboLogActions
						.getSelectedItem().toString();

				// An empty or blank field becomes "*", so it searches the same as the default "*".
				String di = txtLogDocId.getText().trim();
				String criLogDocid = "";
				if (di.length() < 1) {
					criLogDocid = "*";
				} else {
					criLogDocid = di;
				}
				String dr = txtLogDocRev.getText().trim();
				String criLogDocrev = "";
				if (dr.length() < 1) {
					criLogDocrev = "*";
				} else {
					criLogDocrev = dr;
				}

				// run the search with the given criteria

				RavaRavaDataData result = app.layer.layer4.getServerModule()
						.searchLogMessages(app.session, criLogUsers,
								criLogAction, dateFrom, dateTo, criLogDocid,
								criLogDocrev);
				// The format is read at search time, so switching the radio buttons only affects
				// later searches.
				if (checkShowInTextFormat.isSelected()) {
					showTextResultTab(result);
				} else {
					showTableResultTab(result);
				}

			} catch (Exception e2) {
				// The dialog shows the exception text, and no result tab is added.
				e2.printStackTrace();
				JOptionPane.showMessageDialog(null, "" + e2, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}

		// Restores the same defaults updateAll sets, but leaves existing result tabs open.
		if (e.getSource().equals(clearBtn)) {
			ravaDateRange.set("*","*");
			comboLogUsers.setSelectedItem("*");
			comboLogActions.setSelectedItem("*");
			txtLogDocId.setText("*");
			txtLogDocRev.setText("*");
			checkShowInTableFormat.setSelected(true);
			checkShowInTextFormat.setSelected(false);
			checkAddAlways.setSelected(true);
			checkRemoveAlways.setSelected(false);
			getContentPane().invalidate();
			getContentPane().validate();
			getContentPane().repaint();
		}
		if (e.getSource().equals(checkAddAlways)) {
			if (checkAddAlways.isSelected()) {
				checkRemoveAlways.setSelected(false);
			}
		}
		if (e.getSource().equals(checkRemoveAlways)) {
			if (checkRemoveAlways.isSelected()) {
				checkAddAlways.setSelected(false);
			}
		}

		if (e.getSource().equals(checkShowInTableFormat)) {
			if (checkShowInTableFormat.isSelected()) {
				checkShowInTextFormat.setSelected(false);
			}
		}
		if (e.getSource().equals(checkShowInTextFormat)) {
			if (checkShowInTextFormat.isSelected()) {
				checkShowInTableFormat.setSelected(false);
			}
		}

		if (e.getSource().equals(exitBtn)) {
			dispose();
		}

		if (e.getSource().equals(btnCancel)) {
			dispose();
		}

		// With the daemon on, the size must be a non-empty integer. With it off, an empty size is
		// sent as -1. Any text that does not parse stops the commit with a dialog and no server
		// call. For example: off with an empty field sends -1, on with "500" sends 500, and "5k"
		// is rejected either way.
		if (e.getSource().equals(btnCommit)) {

			boolean startD = checkStartDaemon.isSelected();
			String maxStr = txtMaxSize.getText().trim();
			int maxSize = 0;
			// The archive name is sent trimmed and may be empty; it is not validated here.
			String fileStr = txtArchiveFile.getText().trim();
			
			if (startD == true) {
				if (maxStr == null || maxStr.length() < 1) {
					new JOptionPane();
					JOptionPane
							.showMessageDialog(
									null,
									"If you want to start LogSizeDaemon,\n you must give the maximum size of the log database",
									"Log Tool", JOptionPane.INFORMATION_MESSAGE);
					return;

				} else {
					try {
						maxSize = Integer.parseInt(maxStr);
					} catch (Exception e1) {
						new JOptionPane();
						JOptionPane.showMessageDialog(null,
								"Maximum size must be integer", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			} else {
				if(maxStr == null || maxStr.length() < 1){					
					maxSize = Integer.parseInt("-1");
				}else{
					try {
						maxSize = Integer.parseInt(maxStr);
					} catch (Exception e1) {
						new JOptionPane();
						JOptionPane.showMessageDialog(null,
								"Maximum size must be integer", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}				
			}

			// Wraps the values in the object types that configureLogSizeDaemon takes.
			Boolean startparam = new Boolean(startD);
			Integer sizeparam = new Integer(maxSize);
			String fileparam = new String(fileStr);
			// logstatus changes only after the server call succeeds.
			try{
				 // On failure the error dialog appears, and the checkbox and fields keep the
				 // user's edits so the commit can be retried.
				 app.layer.layer4.getServerModule().configureLogSizeDaemon
				 (app.session, startparam, sizeparam, fileparam);
				 logstatus = startparam.toString();
			}catch(Exception ex){
				ex.printStackTrace();				
				JOptionPane.showMessageDialog(null, "" + ex, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			
		}
	}

	// table stuff
	public Object getRenderedUser(Object value) {
		// Parses the value's text as a user key and looks it up under "user_info" in app.cache.
		// For example, "12" gives user 12's initials, " - " and full name. Any exception, such as
		// non-numeric text, returns the value unchanged.
		try {
			RavaIntegerData rid = new RavaIntegerData("temp", Integer
					.parseInt(value.toString()));
			UserInfo ui = (UserInfo) app.cache.get("user_info", rid
					.getValue());
			return ui.userInitials + " - " + ui.userFullname;

		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Renders combo entries whose text parses as a cached user key as initials and full name.
	 */
	private class LogUserRenderer extends DefaultListCellRenderer implements RavaListRendererInterface<Object> {

		public LogUserRenderer() {
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// A null list or value gets an empty label.
			if (list != null && value != null) {
				try {
					RavaIntegerData rid = new RavaIntegerData("temp", Integer
							.parseInt(value.toString()));
					UserInfo ui = (UserInfo) app.cache.get("user_info",
							rid.getValue());
					return super.getListCellRendererComponent(list, getUser(value), index, isSelected, cellHasFocus);

				} catch (Exception e) {
					// Entries that do not resolve, such as "*" or text that is not a number, are
					// shown as they are.
					return super.getListCellRendererComponent(list, value,
							index, isSelected, cellHasFocus);
				}
			}
			return new JLabel("");
						
		}

		/**
		 * Works like getRenderedUser: the resolved name, or the value unchanged on any exception.
		 */
		public Object getRenderedValue(Object value) {
			try {
				RavaIntegerData rid = new RavaIntegerData("temp", Integer
						.parseInt(value.toString()));
				UserInfo ui = (UserInfo) app.cache.get("user_info", rid
						.getValue());
				return ui.userInitials + " - " + ui.userFullname;

			} catch (Exception e) {
				return value;
			}
		}
	}

	/**
	 * Accepts a RavaIntegerData directly, or any value whose text parses as an int key, and
	 * returns initials, " - " and full name from the "user_info" cache. Unlike the other lookups
	 * it throws on failure, so each caller picks its own fallback.
	 */
	public String getUser(Object value) throws Exception {
		RavaIntegerData rid = null;
		if (RavaIntegerData.class.isAssignableFrom(value.getClass())) {
			rid = (RavaIntegerData) value;
		} else {
			rid = new RavaIntegerData("temp", Integer
					.parseInt(value.toString()));
		}
		UserInfo ui = (UserInfo) app.cache.get("user_info", rid.getValue());
		return "" + ui.userInitials + " - " + ui.userFullname;

	}

	/**
	 * Returns the year of a new RavaDate as four-digit text.
	 */
	public String getCurrentYear() {
		String sYear = "yyyy";
		RavaDate dYear = new RavaDate();
		SimpleDateFormat formatter = new SimpleDateFormat(sYear);
		return formatter.format(dYear.getDate());
	}

	// Drag and drop: fills the field from the matching column of a dropped dot list

	public class MyJTextField extends JTextField implements DropTargetListener {
		/**
		 * The column header a dropped dot list must contain, compared ignoring case, for this
		 * field to take a value.
		 */
		private String name;

		public MyJTextField(String text, int size, String name) {
			super(text, size);
			this.name = name;
			// Registering a DropTarget with this field as both component and listener makes the
			// field accept drops; the component keeps the reference.
			new DropTarget(this, this);
		}

		/**
		 * Drag feedback is left to the defaults; only drop acts.
		 */
		public void dragEnter(DropTargetDragEvent event) {
		}

		public void dragOver(DropTargetDragEvent event) {
		}

		public void dropActionChanged(DropTargetDragEvent event) {
		}

		public void dragExit(DropTargetEvent event) {
		}

		/**
		 * Accepts only string data. The first row of the dot list is the header, which is split
		 * again into column names. The first name matching this field's name selects column i, and
		 * the field receives the i-th value of every later row, joined with commas. For example, a
		 * header with columns Name and DocID over three rows fills a DocID field with the three
		 * DocID values, such as "a,b,c". If no column matches, the field is left unchanged.
		 */
		public void drop(DropTargetDropEvent event) {
			try {
				String dotlist = null;
				Transferable transferable = event.getTransferable();
				if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					event
							.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE
									| DnDConstants.ACTION_LINK);
					dotlist = (String) transferable
							.getTransferData(DataFlavor.stringFlavor);
					event.getDropTargetContext().dropComplete(true);
					String[] rows = DotList.listToArray(dotlist);
					String[] cols = DotList.listToArray(rows[0]);
					for (int i = 0; i < cols.length; i++) {
						if (debug) {
							System.out.println("** DND ** drop '" + cols[i]
									+ "' to '" + name + "'?");
						}
						if (cols[i].equalsIgnoreCase(name)) {
							String s = "";
							// Row 0 is the header, so data starts at row 1. A dot list with only a
							// header row sets the field to empty text.
							for (int j = 1; j < rows.length; j++) {
								if (j > 1) {
									s += ",";
								}
								s += DotList.getString(rows[j], i);
							}
							this.setText(s);
							return;
						}
					}
				} else {
					event.rejectDrop();
				}
			} catch (Exception e) {
				// Any exception while reading or parsing rejects the drop and leaves the field
				// unchanged.
				e.printStackTrace();
				event.rejectDrop();
			}
		}
	}

	// table stuff
	private class UserRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			try {
				return super.getTableCellRendererComponent(table,
						getUser(value), isSelected, hasFocus, row, column);

			} catch (Exception e) {
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}
		}
	}

}
