package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermissionAdmin;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaMultiLineToolTip;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.RavaReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;

/**
 * This panel contains a simple text editor with no line wrapping, which
 * contains the permission definitions and which is also used for defining
 * new permissions or modifications to permissions.
 *
 * Below the editor is a row of buttons, which are:
 *
 *  1. 'Open' button: loads a permission file into the editor
 *  2. 'Save'  button: saves the contents of the editor to a permissions file
 *  3. 'Reset' button: reload the permissions into the editor
 *  4. 'Check' button: does a syntax check on the permissions
 *  5. 'Preview' button: generates a PermissionsPreview dialog
 *  6.  : a display with the results of the syntax check
 *  7. 'Apply' button: makes the checked editor contents the current
 *     permissions
 *
 */

public class PermissionsPanel extends JPanel {

	private AdminController adminCtl;
	private PermissionAdmin permAdmin;
	private StatusBarInterface statusBar;

	private JLabel title; // the "title" of the editor; filename is default
	private PermissionEditor editor;
	private RavaButton
		btnPreview,
		btnCheck;

	private RavaCheckBox checked;
	private JProgressBar progress;

	private RavaButton btnOpen, btnSave, btnReset, btnApply;
	private CheckerThread checker; // the thread to do the check
	private MonitorThread monitor;
	private JFileChooser chooser;
	private boolean modified; // has the editor contents been modified?

	private PermissionsPreview preview;

	private RavaLabel labelHighlite;
	private JTextField textHighlite;
	private Painter painter;

	/**
	 * Preview forces one check on its first use, because doReset marks the text checked without
	 * checking it.
	 */
	private boolean virginRun = true; // has the preview not been run yet?

	private JScrollPane editorPane;

	/**
	 * Set only by pressing Control and cleared by releasing any key.
	 */
	private boolean ctrlLocked = false;

	/**
	 * These are the first and last lines (1-based) of the permission definition under the mouse
	 * while Control is held. {-1,-1} means there is none.
	 */
	private int[] permDefLines = new int[] {-1,-1};

	/**
	 * This default is overwritten in the constructor with the shared ToolTipManager value. That
	 * value is restored whenever the Control-hover tooltip ends.
	 */
	private int defaultDismissDelay = 2000;

	public PermissionsPanel (AdminController controller, StatusBarInterface statusBar) {
		this.adminCtl = controller;
		this.permAdmin = controller.getPermissionAdmin();
		this.statusBar = statusBar;

		title = new JLabel();

		editor = new PermissionEditor();
		
		// buttons for all the stuff we need:

		btnPreview = new RavaButton ("AdmBtn_Preview");
		btnCheck   = new RavaButton ("AdmBtn_Check");
		checked    = new RavaCheckBox ("AdmPrm_TglChecked");

		progress = new JProgressBar();

		btnOpen  = new RavaButton ("AdmBtn_Open");
		btnSave  = new RavaButton ("AdmBtn_Save");
		btnReset = new RavaButton ("AdmBtn_Reset");
		btnApply = new RavaButton ("AdmBtn_Apply");

		labelHighlite = new RavaLabel("AdmGui_HigliteFilter");
		textHighlite = new JTextField();

		painter = new Painter (new Color (255, 255, 130));
		editorPane = new JScrollPane(editor);
	
		
		// the text editor:

		editor.setToolTipText(""); // register this component with the ToolTipManager

		JPanel editorPanel = new JPanel();
		editorPanel.setBorder (new EmptyBorder (0, 5, 5, 5));
		editorPanel.setLayout (new BorderLayout());
		editorPanel.add (title, BorderLayout.NORTH);
		editorPanel.add (editorPane, BorderLayout.CENTER);
		
		JPanel highliterPanel = new JPanel();
		highliterPanel.setBorder(BorderFactory.createEmptyBorder());
		highliterPanel.setLayout(new BorderLayout());
		highliterPanel.add(labelHighlite, BorderLayout.WEST);
		highliterPanel.add(textHighlite, BorderLayout.CENTER);
		editorPanel.add(highliterPanel, BorderLayout.SOUTH);

		// contruct the button panel:

		JPanel buttonsSubPanel = new JPanel();
		buttonsSubPanel.setLayout (new GridLayout());
		buttonsSubPanel.add (btnOpen);
		buttonsSubPanel.add (btnSave);
		buttonsSubPanel.add (btnReset);

		JPanel buttonsSubPanel2 = new JPanel();
		buttonsSubPanel2.setLayout (new GridLayout());
		buttonsSubPanel2.add (btnPreview);
		buttonsSubPanel2.add (btnCheck);

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout (new BorderLayout());
		checkPanel.add (buttonsSubPanel2, BorderLayout.WEST);
		checkPanel.add (checked, BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout (new BorderLayout());
		buttonsPanel.setBorder (new EmptyBorder (5, 5, 5, 5));
		buttonsPanel.add (checkPanel, BorderLayout.WEST);
		buttonsPanel.add (progress, BorderLayout.CENTER);
		buttonsPanel.add (buttonsSubPanel, BorderLayout.EAST);

		// layout the panel:

		setBorder (new RavaTitleBorder ("AdmPrm_LblPermissions"));

		setLayout (new BorderLayout());
		add (editorPanel, BorderLayout.CENTER);
		add (buttonsPanel, BorderLayout.SOUTH);
		
		// Add listeners where we need them:
		defaultDismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
		
		// set UI whenever the contents of the editor changes:
		
		editor.getDocument().addDocumentListener (new DocumentListener() {
			public void insertUpdate (DocumentEvent e) { doModify(); }
			public void removeUpdate (DocumentEvent e) { doModify(); }
			public void changedUpdate (DocumentEvent e) { doModify(); }
		});

		// button actions:

		btnPreview.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				if (virginRun || ! checked.isSelected()) {
					virginRun = false;
					checked.setSelected (false);
				}
				doPreview();
			}
		});

		btnCheck.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				doCheck();
			}
		});

		btnOpen.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				doOpen();
			}
		});

		btnSave.addActionListener (new ActionListener () {

			public void actionPerformed (ActionEvent e) {
				doSave();
			}
		});

		btnReset.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				doReset();
			}
		});

		btnApply.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				doApply();
			}
		});
		
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A click while Control is held jumps the caret to the start of the definition
				// found by the hover.
				if (ctrlLocked && permDefLines[0] > -1) {
					try {
						// permDefLines is 1-based, while getLineStartOffset counts lines from 0.
						int startOffSet = editor.getLineStartOffset(permDefLines[0] - 1);
						editor.setCaretPosition(startOffSet);
					} catch (Exception ex) { ex.printStackTrace(); }	
				}	

			}
		});
		
		editor.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				try {
					if (ctrlLocked) {
						int i = editor.viewToModel(e.getPoint());
						// Offset 0 is never examined.
						if (i > 0) {
							String line = getLine(getCurrentLine(i));
  							// This is a case-insensitive test for the word permission anywhere in
  							// the line.
  							if (line != null && line.toLowerCase().indexOf("permission") >= 0) {
				 				int nextComma = findNext (editor.getText(), i);
								int nextQuot = findNext (editor.getText(), i);
								int prevComma = findPrevious (editor.getText(), i);
								int prevQuot = findPrevious (editor.getText(), i);
								if ((nextComma > 0 || nextQuot > 0) && (prevComma > 0 || prevQuot > 0)) {
									
									// Start is just past the nearer delimiter before the mouse,
									// and end is at the delimiter after it, so neither delimiter
									// is part of perm. For x,"ab",y with the mouse at offset 4,
									// findPrevious gives 3, findNext gives 5, and getText(3, 2)
									// yields ab.
									int start = prevComma > prevQuot ? prevComma : prevQuot;
									int end = nextComma < nextQuot ? nextComma : nextQuot;

									String perm = editor.getText(start, end - start);

									permDefLines = permAdmin.getPermissionLines(perm);
									
									editor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	
								} 
							} else {
								// Moving onto a line without a permission clears the definition
								// lines and restores the tooltip state.
								permDefLines = new int[] {-1,-1};
								editor.setToolTipText(null);
								ToolTipManager.sharedInstance().setDismissDelay(defaultDismissDelay);
							}
						} 
					} 
				} catch (Exception ex) { ex.printStackTrace(); }

			}
		});
		
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_CONTROL) ctrlLocked = true;
			}
			public void keyReleased(KeyEvent ke) {
				// Any key release, not only Control, ends the hover mode and restores tooltip,
				// delay and cursor.
				ctrlLocked = false;
				permDefLines = new int[] {-1,-1};
				editor.setToolTipText(null);
				ToolTipManager.sharedInstance().setDismissDelay(defaultDismissDelay);
				editor.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		
		doReset();

		// make the appearance right:

		checked.setEnabled (false);
		// Hidden until the monitor sees actual progress.
		progress.setVisible (false);

		textHighlite.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				removeHighlites();
				// Highlighting starts at two characters. All filter highlights are redone on every
				// caret move in the field.
				if (textHighlite.getText() != null && textHighlite.getText().length() > 1) highlite(editor, textHighlite.getText());
			}
		});	
	}

	/**
	* Gets the line number of the line containing the caret 
	*/
	private int getCurrentLine(int caretPosition) {
		Element root = editor.getDocument().getDefaultRootElement();
		// Element indexes start at 0; the +1 gives a 1-based line number.
		return root.getElementIndex(caretPosition) + 1;
	}

	/**
	* Gets the line as string containing the line i (counting from 1)
	*/
	private String getLine(int line) {
		String[] lines = editor.getText().split("\n");
		// The line is 1-based. split drops trailing empty strings, so asking for a line after the
		// last non-empty one returns null.
		if (line <= lines.length) return lines[line - 1];
		else return null;
	}
	
	/**
	* Finds the previous occurrence of , or " counting backwards from the given caret position.
	* Returns the index of the first occurrence +1
	* If no occurrence is found, or the line is traversed
	* -1 is returned.
	*/
	private int findPrevious(final String s, int start) {
		// previous() first looks at the character before start. A newline ends the search, so only
		// the current line is scanned. The +1 makes the result the first character after the
		// delimiter.
		final StringCharacterIterator csi = new  StringCharacterIterator(s, start);
		char c;
		while((c = csi.previous()) != CharacterIterator.DONE)   {
			if (c == '\n') return -1;
			if (c == ',' || c == '\"') return csi.getIndex() + 1;
		}
		return -1;	
	}
	
	/**
	* Finds the next occurrence of , or " counting forward from the given caret position.
	* Returns the index of the last occurrence
	* If no occurrence is found, or the line is traversed
	* -1 is returned.
	*/
	private int findNext(final String s, int start) {
		// next() first looks at start + 1, so the character at start itself is never tested. The
		// result is the delimiter's own index and serves as an exclusive end.
		final StringCharacterIterator csi = new  StringCharacterIterator(s, start);
		char c;
		while((c = csi.next()) != CharacterIterator.DONE)   {
			if (c == '\n') return -1;
			if (c == ',' || c == '\"') return csi.getIndex();
		}
		return -1;	
	}
	
	
	/**
	* Controls the 'enabled' state of the UI items on this panel. Enabling
	* is done by passing true as a parameter, disabling by passing false.
	*
	*/
	public void setUIEnabled (boolean enabled) {
		editor.setEnabled (enabled);
		// Check is usable only while the text is unchecked, and Apply only once it is checked.
		btnCheck.setEnabled (enabled && ! checked.isSelected());
		btnOpen.setEnabled (enabled);
		btnSave.setEnabled (enabled);
		btnReset.setEnabled (enabled);
		btnApply.setEnabled (enabled && checked.isSelected());
		btnPreview.setEnabled (enabled);
	}

	/**
	* This is called automatically whenever the contents of the editor is
	* modified. It does a number of things:
	*	1. reset the 'checked' toggle (i.e. deselect it)
	*	2. enable the 'check' button
	*	3. disable the 'apply' button (the checker will not accept
	*	   the new rules until they're first successfully checked)
	*	4. add a '(modified)' indication on the editor title
	*	5. update status bar
	*/

	public void doModify() {
		// The suffix is added once per run of edits. Open, Save and Reset replace the title and
		// clear the flag.
		if (! modified) {
			modified = true;
			title.setText (title.getText() + " ("+Messages.get ("AdmLbl_Modified")+")");
		}
		checked.setSelected (false);
		btnCheck.setEnabled (true);
		btnApply.setEnabled (false);
		// Every edit hands the raw text to permAdmin and marks it unchecked there too.
		permAdmin.setPermissions (editor.getText());
		permAdmin.setChecked (false);
		statusBar.setStatus (2, "AdmPrm_MsgPermissionsNotChecked");
		updateRowHeaders();
	}

	/**
	* Does the preview of the permission(s), with basically the same
	* rules as doCheck(). but with the 'preview dialog' coming up
	* afterwards
	*/

	private void doPreview () {
		setUIEnabled (false);
		if (! checked.isSelected()) doCheck(); // make sure we have a
		// clean syntax analysis

		new Thread () {
			public void run () {
				// first wait till the checker is completely done:
				if (checker != null) {
					// Polls every 100 ms until the checker has finished. checker is null if no
					// check was ever started.
					while (checker.isAlive()) {
						try {
							sleep (100);
						} catch (InterruptedException e) {
						}
					}
				}
				// The preview appears only if the check succeeded. The dialog is created once and
				// reused afterwards.
				if (checked.isSelected()) {
					if (preview == null) {
						preview = new PermissionsPreview (adminCtl, permAdmin.getPermissions());
					} else {
						preview.showPermissions (permAdmin.getPermissions());
					}
				}
				setUIEnabled (true);
			}
		}.start();
	}

	/**
	* Do the syntax check of the definitions in the editor window
	* Basically, these are the steps taken:
	*
	*  1. clear the permissions list in memory
	*  2. try to read the permissions from the editor text
	*  3. try to parse the permissions
	*  4. if all of this succeeded, notify the user with
	*     a text in the status bar and preset the 'Apply' button for
	*     fast activation.
	*/

	private void doCheck () {

		checked.setSelected (false);
		btnCheck.setEnabled (true);
		btnApply.setEnabled (false);

		// don't allow to check an empty piece of permissions rules:

		String text = editor.getText();
		boolean empty = true;
		// Text made only of whitespace counts as empty. In that case Apply stays disabled and no
		// thread is started.
		for (int i = 0; empty && i < text.length(); i++) {
			if (! Character.isWhitespace (text.charAt (i))) {
				empty = false;
			}
		}

		if (empty) {
			statusBar.setStatus();
			return;
		}

		// do the checking in a separate thread so we can
		// return immediately

		checker = new CheckerThread();
		monitor = new MonitorThread();
		// The checker must be started before the monitor. The monitor loops only while
		// checker.isAlive(), so starting it first would make it exit at once.
		checker.start();
		monitor.start();
	}

	/**
	* Assigned to the 'Open' button in the GUI.
	* Opens a JFileChooser for selecting a file to open (overwriting
	* the current contents of the permissions editor)
	*
	*/

	public void doOpen() {
		if (chooser == null) {
			chooser = new JFileChooser();
		}
		if (chooser.showOpenDialog (this) != JFileChooser.APPROVE_OPTION) {
			statusBar.setStatus();
			return;
		}

		File file = new File (chooser.getSelectedFile().getPath());

		try {
			editor.setText (RavaReader.read (file));
			editor.setCaretPosition (0);
			title.setText (file.getName());
			statusBar.setStatus();
			// Order matters here. setText fires doModify, which appends the modified suffix to the
			// old title and sets modified to true. The title and flag are therefore replaced only
			// after the text is in.
			modified = false;
			doCheck();
		} catch (FileNotFoundException e) {
			statusBar.setStatus (3, "AdmPrm_MsgFileNotFound");
		} catch (Exception e) {
			e.printStackTrace();
			statusBar.setStatus (3, "AdmPrm_MsgFailedToReadFile");
		}
	}

	/**
	* Assigned to 'Save' button: save the editor contents into
	* a file. Confirm overwriting of any pre-existing file.
	*/
	public void doSave() {
		if (chooser == null) {
			chooser = new JFileChooser();
		}
		if (chooser.showSaveDialog (this) != JFileChooser.APPROVE_OPTION) {
			statusBar.setStatus();
			return;
		}
		File file = new File (chooser.getSelectedFile().getPath());

		// check for preexisting file:

		if (file.exists()) {
			if (JOptionPane.showConfirmDialog
				(this,
				 Messages.get ("AdmPrm_TxtWARNING")+"\n\n"+
				 Messages.get ("AdmPrm_TxtFileExists")+"\n"+
				 Messages.get ("AdmPrm_TxtContentsWillBeLost")+"\n\n"+
				 Messages.get ("AdmPrm_TxtConfirmSave"),
				 Messages.get ("AdmPrm_LblFileExists"),
				 JOptionPane.YES_NO_OPTION,
				 JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				statusBar.setStatus();
				return;
			}
		}

		// now, let's write the file:

		try {
			FileWriter out = new FileWriter (file);
			try {
				out.write (editor.getText());
			} finally {
				out.close();
			}
			title.setText (file.getName());
			statusBar.setStatus();
			modified = false;
		} catch (IOException e) {
			e.printStackTrace();
			statusBar.setStatus (3, "AdmPrm_MsgFailedToWriteFile");
		}
	}

	/**
	* Sets the contents of the permissions editor to what is
	* currently in (a copy of the) permissions database in memory.
	*/
	public void doReset () {
		// Confirmation is asked only when there are unsaved edits. This is why the call in the
		// constructor shows no dialog.
		if (modified &&
				JOptionPane.showConfirmDialog
				(this,
				 Messages.get ("AdmPrm_TxtWARNING")+"\n\n"+
				 Messages.get ("AdmPrm_TxtFileModified")+"\n"+
				 Messages.get ("AdmPrm_TxtChangesWillBeLost")+"\n\n"+
				 Messages.get ("AdmPrm_TxtConfirmReset"),
				 Messages.get ("AdmPrm_LblFileModified"),
				 JOptionPane.YES_NO_OPTION,
				 JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
			statusBar.setStatus();
			return;
		}

		// reset the permissions:
		String s = permAdmin.loadPermissions();
		// A null or empty result gives an empty editor titled unnamed.
		if (s != null && s.length() > 0 && ! s.equals ("")) {
			// setText fires doModify, which marks the text unchecked. The title, modified flag and
			// checked state below must be set afterwards so that they win.
			editor.setText (s);
			title.setText ("Permissions");
		} else {
			editor.setText ("");
			title.setText ("unnamed");
		}

		modified = false;
		// Loaded permissions count as checked without running the checker. This is why the first
		// Preview forces a check through virginRun.
		checked.setSelected (true);
		btnCheck.setEnabled (false);
		btnApply.setEnabled (true);
		permAdmin.setChecked (true);
		statusBar.setStatus();
	}
	
	/**
	* This is called when this user presses the 'apply' button.
	* This means that the contents of the permissions editor
	* should become the new permissions. If the contents have not
	* been checked, an error is displayed on the status bar.
	*/
	public void doApply () {
		if (! checked.isSelected()) {
			statusBar.setStatus (3, "AdmPrm_MsgPermissionsNotChecked");
			return;
		}
		// Apply reads and parses the editor text again. The check's result is not reused.
		permAdmin.clearPermissions();
		if (! permAdmin.readPermissions (new StringReader (editor.getText()))
			 || ! permAdmin.parsePermissions()) {

				statusBar.setStatus (3, "AdmPrm_MsgInternalError");
			 	return;
		}
		statusBar.setStatus();
	}
	
	/**
	* Remove Highlites from the editor
	*/
	private void removeHighlites() {
		final Highlighter highlite = editor.getHighlighter();
		final Highlighter.Highlight[] hls = highlite.getHighlights();
		for (int i = 0; i < hls.length; i++) {
			// Only highlights made with Painter are removed, so other highlights such as the
			// selection stay.
			if (hls[i].getPainter() instanceof Painter) {
				highlite.removeHighlight(hls[i]);
			}
		}
	}
	
	/**
	* Highlites all occurrences of str in comp
	*/
	private void highlite(JTextArea comp, final String str) {
		
		try {
			final Highlighter highlite = comp.getHighlighter();
			final Document doc = comp.getDocument();
			final String text = doc.getText(0, doc.getLength());
			int pos = 0;
			while ((pos = text.indexOf(str, pos)) >= 0) {
				highlite.addHighlight(pos, pos + str.length(),
				painter);
				// The search resumes after the match, so matches never overlap. Searching aaa for
				// aa highlights one match.
				pos += str.length();
			}
		} catch(BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	* User highlite motor
	*/
	private class Painter extends DefaultHighlighter.DefaultHighlightPainter {
		/**
		 * This is a separate subclass so that removeHighlites can tell filter highlights apart by
		 * their type.
		 */
		public Painter(Color color) {
			super(color);
		}
	}

	private void updateRowHeaders() {
		log("Update row headers");
		JPanel headerPanel = new JPanel(new GridLayout(0,1));
		log("Row count " + editor.getRows());
		log("Row height " + getRowHeight());
		log("Component height " + editor.getHeight());
		log("Row count based on component/font height " + editor.getHeight()/getRowHeight());

		int x;
		int rowHeight = getRowHeight();
		int editorHeight = editor.getHeight();
		// Labels are counted from the component's pixel height, not from the document's lines. For
		// example, 400 / 16 gives 25 labels, with integer division.
		int rows = editorHeight / rowHeight;
		for (x = 0; x < rows; x++) {
			JLabel l = new JLabel("" + (x+1));
			l.setFont(editor.getFont());
			headerPanel.add(l);
		}
		headerPanel.setBorder(editor.getBorder());
		editorPane.setRowHeaderView(headerPanel);
	}

	protected int getRowHeight() {
		FontMetrics metrics = editor.getFontMetrics(editor.getFont());
		return metrics.getHeight();
	}
	
	private void log(String s) {
		 if (DMSConstants.debug) System.out.println("[PermissionsPanel] " + s);
	 }

	/**
	* This thread does the syntax checking 'wrapping'; ie. it collects
	* the data, does the call to the permissionadmin, gets a return
	* code from it and displays a success/failure message into the
	* status bar.
	*/
	private class CheckerThread extends Thread {
		public void run () {
			statusBar.setStatus (1, "AdmPrm_MsgCheckingPermissions", true);
			setUIEnabled (false);
			String text = editor.getText();
			permAdmin.clearPermissions();

			if (! permAdmin.readPermissions (new StringReader (text))) {
				statusBar.setStatus (3, "AdmPrm_MsgSyntaxError");
				setUIEnabled (true);
				return;
			}
			if (! permAdmin.parsePermissions()) {
				statusBar.setStatus (3, "AdmPrm_MsgParseError");
				setUIEnabled (true);
				return;
			}

			// OK, we made it this far, the permissions are accepted.
			// let's signal this to the user:
	
			checked.setSelected (true);
			btnCheck.setEnabled (false);

			// Permissions are saved only after both reading and parsing have succeeded.
			permAdmin.savePermissions (text);
			permAdmin.setChecked (true);

			statusBar.setStatus();
			setUIEnabled (true);
			btnCheck.setEnabled (false);
		}
	}

	private class MonitorThread extends Thread {
		public void run () {
			// pbSize and pbPos are read from permAdmin every 100 ms while the checker runs.
			progress.setMaximum (permAdmin.pbSize);
			progress.setValue (0);

			while (checker.isAlive()) {
				// The bar becomes visible only once pbPos is positive.
				if (permAdmin.pbPos > 0) {
					// no need to enable the progress bar
					// if there's no actual progress:

					progress.setVisible (true);
				}
				progress.setMaximum (permAdmin.pbSize);
				progress.setValue (permAdmin.pbPos);

				try {
					sleep (100);
				} catch (InterruptedException e) { }
			}
			progress.setVisible (false);
		}
	}
	
	private class PermissionEditor extends JTextArea {
		
		public PermissionEditor () {
			
		}
		
		public String getToolTipText() {
			// Both lines must be known. Otherwise the tooltip registered by the empty
			// setToolTipText is used.
			if (ctrlLocked && permDefLines[0] >= 0 && permDefLines[1] >= 0) {
				try {
					int start = editor.getLineStartOffset(permDefLines[0] - 1);
					int end = editor.getLineEndOffset(permDefLines[1] - 1);
					// The dismiss delay is 500 ms per character of the definition, so a
					// 120-character definition stays visible for 60 s.
					ToolTipManager.sharedInstance().setDismissDelay((end - start) * 500);
					return editor.getText(start, end - start);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return super.getToolTipText();
			}
		}
		
		public JToolTip createToolTip() {
			// A multi-line tooltip, so that a definition spanning several lines shows its line
			// breaks.
			return new RavaMultiLineToolTip();
		}
	}
	

}
