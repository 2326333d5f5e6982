/*
 * Builds message, error and question dialogs as panels shown on the frame's glass pane. The public
 * show methods wrap their input in an RFException or pass it straight to getPanelEx, getPanelBool
 * or getPanelRRDD, and all three build the panel in wrapPanel. For modal errors and for questions,
 * the caller blocks on a Semaphore after P(). Each button handler closes the glass component,
 * empties the panel, stores an answer in the semaphore's load and calls V(). The answer is TRUE,
 * FALSE or a suppressed RFException 999001 for Cancel, which the woken caller returns or throws.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.gui.documentaccess.GlassPaneMessagesFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RRDDEditor;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaScrollPane;
import com.sytaza.util.gui.RavaTextArea;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.Semaphore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.border.EmptyBorder;

public class WorkspaceMessageFactory extends GlassPaneMessagesFactory {

	public WorkspaceMessageFactory(Application app) {
		super(app);
	}
	
	private RavaPanel getPanelEx(RFException exception) {
		return getPanelEx(exception,null);
	}
	
	/**
	 * Error dialogs get only an OK button, selected by default, and use "Error_" plus the
	 * significant code as the help key prefix. For example, code 42 looks up "Error_42.help".
	 */
	private RavaPanel getPanelEx(RFException exception, Semaphore sem) {
		int errorCode = exception.getSignificantErrorCode();
		String errorMessage = exception.getSignificantMessages();
		String toDo = Messages.get("Error_" + errorCode + ".todo");
		if (toDo.equalsIgnoreCase("Error_" + errorCode + ".todo")) {
			toDo = null;
		}
		
		return getPanelBool(errorMessage, "GuiError_OK", null, null, true, sem, "Error_" + errorCode, exception);
	}
	
	/**
	 * The message text doubles as the help key prefix, so help is found only if a ".help" entry
	 * exists under the question text.
	 */
	private RavaPanel getPanelRRDD(String message, String yes, String no, String cancel, RavaRavaDataData rrdd, Semaphore sem) {
		return wrapPanel(message, yes, no, cancel, true, rrdd, sem, message, null);
	}
	
	private RavaPanel getPanelBool(String message, String yes, String no, String cancel, boolean defSel, Semaphore sem, String toDo, RFException exception) {
		return wrapPanel(message, yes, no, cancel, defSel, null, sem, toDo, exception);
	}
	
	/**
	 * A null yes, no or cancel label leaves that button out. A null sem makes every button only
	 * close the dialog, and a null exception disables the copy button and hides the details
	 * section.
	 */
	private RavaPanel wrapPanel(String message, String yes, String no, String cancel, boolean defSel, RavaRavaDataData rrdd, Semaphore sem, String toDo, RFException exception) {
		RavaPanel rp = new RavaPanel();
		// Final copies let the anonymous button classes below capture these values.
		final Semaphore semF = sem;
		int[] margins = RavaPanel.getDialogMargins();
		// Widens the standard dialog margins by 16 pixels on the left and right.
		rp.setBorder(new EmptyBorder(margins[0], margins[1]+16, margins[2], margins[3]+16));
		rp.setLayout(new BorderLayout());
		
		RavaPanel rpup = new RavaPanel();
		rpup.setLayout(new BorderLayout());
		rpup.setBorder(new EmptyBorder(16, 16, 16, 16));
		
		//add for buttons
		RavaPanel buttons = new RavaPanel();
		RavaButton rbYes = null;
		final RavaPanel rpF = rp;
		
		// Focus goes to the first button added, in the order Yes, No, Cancel, but Yes takes it
		// only when defSel is true. With defSel false and both Yes and No present, No gets the
		// focus.
		if (yes != null) {
			log("yes '" + toDo + ".yes' -> " + yes);
			rbYes = new RavaButton(yes) {
				@Override
				public void actionPerformed(ActionEvent ae) {
					WorkspaceMessageFactory.log("yes actionPerformed' -> " + ae.getActionCommand());
					if (WorkspaceMessageFactory.this.frame != null) WorkspaceMessageFactory.this.frame.removeGlassComponent();
					rpF.removeAll();
					// Non-modal error dialogs pass no semaphore, so pressing the button just
					// closes them.
					if (semF!=null) {
						semF.load = Boolean.TRUE;
						semF.V();
					}
				}
			};
			rbYes.setName("GuiDlg_YesButton");
			buttons.add(rbYes);
			if (rp.getFocusTarget()==null && defSel) {
				rp.setFocusTarget(rbYes);
			}
		}
		
		if (no != null) {
			RavaButton rbNo = new RavaButton(no) {
				@Override
				public void actionPerformed(ActionEvent ae) {
					if (WorkspaceMessageFactory.this.frame != null) WorkspaceMessageFactory.this.frame.removeGlassComponent();
					rpF.removeAll();
					if (semF!=null) {
						semF.load = Boolean.FALSE;
						semF.V();
					}
				}
			};
			rbNo.setName("GuiDlg_NoButton");
			buttons.add(rbNo);
			if (rp.getFocusTarget()==null) {
				rp.setFocusTarget(rbNo);
			}
		}
		
		if (cancel != null) {
			RavaButton rbCancel = new RavaButton(cancel) {
				@Override
				public void actionPerformed(ActionEvent ae) {
					if (WorkspaceMessageFactory.this.frame != null) WorkspaceMessageFactory.this.frame.removeGlassComponent();
					rpF.removeAll();
					if (semF!=null) {
						// Cancel stores a suppressed, user-facing RFException 999001 instead of a
						// Boolean, and the blocked caller rethrows it.
						RFException rfe = new RFException(999001);
						rfe.setSupressed(true);
						rfe.setForUser(true);
						semF.load = rfe;
						semF.V();
					}
				}
			};
			rbCancel.setName("GuiDlg_CancelButton");
			buttons.add(rbCancel);
			if (rp.getFocusTarget()==null) {
				rp.setFocusTarget(rbCancel);
			}
		}
		
		// Examine whether the proceed button depends of the filled requirements
		final RavaButton frbYes = rbYes;
		// Enables or disables the Yes button as the editor reports whether its requirements are
		// filled.
		RavaActionListener ral = new RavaActionListener() {
			@Override
			public void ravaActionPerformed(String name, RavaData rd) {
				if (name.equalsIgnoreCase("Internal_RequirementsNotFilled")) {
					frbYes.setEnabled(false);
				}
				else if (name.equalsIgnoreCase("Internal_RequirementsFilled")){
					frbYes.setEnabled(true);
				}
			}
		};
		RavaLabel rlImage;
		RavaPanel c = new RavaPanel();
		// A non-empty data set replaces the message label with an editor, and the editor takes the
		// focus over any button chosen above.
		if (rrdd != null && rrdd.size() >= 1) {
			RRDDEditor editor = RRDDEditor.getEditorPanel(rrdd);
			editor.addRavaActionListener(ral);
			rp.setFocusTarget(editor);
			rpup.add(editor,BorderLayout.CENTER);
			
			rlImage = new RavaLabel("GuiImage_Question");
		}
		else {
			RavaLabel rl = new RavaLabel(RavaLabel.htmlWrap(message));
			rl.setName("GuiDlg_MessageLabel");
			RavaPanel rpl = new RavaPanel();
			rpl.add(RavaPanel.wrapScroll(rl));
			rpup.add(rpl,BorderLayout.NORTH);
			
			// Only error and info dialogs use the "GuiError_OK" label, so they get the info image,
			// while other questions get the dialog image.
			if (yes != null && yes.equals("GuiError_OK"))
				rlImage = new RavaLabel("GuiImage_Info");
			else
				rlImage = new RavaLabel("GuiImage_Dialog");
		}
		
		String help = Messages.getOrNull(toDo + ".help");
		log("help '" + toDo + ".help' -> " + help + " , .exception -> " + exception);
		// The copy button puts the exception's stack trace on the system clipboard. Without an
		// exception it is added disabled, so the title row keeps the same buttons.
		if (exception != null) {
			final RFException frfe = exception;
			RavaButton copy = new RavaButton("Copy_DetailedMessage") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					StringBuffer sbuff = new StringBuffer();
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					sbuff.append(frfe.toStackTrace());
					StringSelection ss = new StringSelection(sbuff.toString());
					clipboard.setContents(ss, ss);
					WorkspaceMessageFactory.log("dene copying of '" + frfe.getMessage() + "' to clipboard");
				}
			};
			c.add(copy);
		}
		else {
			RavaButton copy = new RavaButton("Copy_DetailedMessage");
			copy.setEnabled(false);
			c.add(copy);
		}
		if (help != null) {
			final String fHelp = help;
			RavaButton rbHelp = new RavaButton("GuiBtn_ContextHelp") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					try {
						WorkspaceMessageFactory.log("app: " + WorkspaceMessageFactory.this.app);
						WorkspaceMessageFactory.this.app.uif.openUrl(fHelp);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			c.add(rbHelp);
		}
		else {
			RavaButton rbHelp = new RavaButton("GuiBtn_ContextHelp");
			rbHelp.setEnabled(false);
			c.add(rbHelp);
		}
		
		RavaPanel rpTitle = new RavaPanel();
		rpTitle.setLayout(new BorderLayout());
		rpTitle.add(c,BorderLayout.EAST);
		rp.add(rpTitle,BorderLayout.NORTH);
		
		RavaPanel rpImage = new RavaPanel();
		rpImage.setLayout(new BorderLayout());
		rpImage.add(rlImage,BorderLayout.NORTH);
		
		if (exception != null) {
			// Error code 1 is the one showInfoMessage uses, so plain info messages get no
			// expandable stack trace.
			if (exception.getErrorCode() != 1)
			{
				RavaPanel more = new RavaPanel("more");
				RavaPanel morePanel = new RavaPanel("more panel");
				more.setLayout(new BorderLayout());
				RavaTextArea moreLabel = new RavaTextArea(exception.toStackTrace());
				RavaScrollPane rsp = new RavaScrollPane(moreLabel);
				rsp.setPreferredSize(new Dimension(600, 250));
				morePanel.add(rsp);
				RavaButton moreButton = new RavaButton("GuiError_More") {
					// Each click toggles the stack trace area. resizeShadow and repaintGlass run
					// after each change so the glass pane shows the new size.
					boolean moreVisible = false;
					@Override
					public void actionPerformed(ActionEvent ae) {
						if (moreVisible) {
							more.remove(morePanel);
							moreVisible = false;
							rp.resizeShadow();
							WorkspaceMessageFactory.this.frame.repaintGlass();
						}
						else {
							more.add(morePanel,BorderLayout.CENTER);
							moreVisible = true;
							rp.resizeShadow();
							WorkspaceMessageFactory.this.frame.repaintGlass();
						}
					}
				};
				moreButton.setLink(true);
				more.add(moreButton,BorderLayout.NORTH);
				rpup.add(more, BorderLayout.SOUTH);
			}
		}
	    rp.add(rpup, BorderLayout.CENTER);
		
		rp.add(buttons, BorderLayout.SOUTH);
		

		// The shadowed wrapper is what gets placed on the glass pane, not rp itself.
		return rp.shadow();
	}

	@Override
	public void showInfoMessage(String message) {
		// Code 1 with the modal flag makes the info message block until OK is pressed and
		// suppresses the details section.
		RFException rfe = new RFException(1, new String[] { message });
		rfe.setModal(true);
		showErrorMessage(rfe);
	}
	
	@Override
	public void showErrorMessage(String message) {
		// Code -1 wraps a plain text; whether it blocks depends only on the exception's modal
		// flag.
		showErrorMessage(new RFException(-1, new String[] { message }));
	}

	@Override
	public void showErrorMessage(String message, Object[] args) {
		String s = Messages.get(message, args);
		showErrorMessage(new RFException(-1, new String[] { s }));
	}

	@Override
	public void showErrorMessage(RFException exception) {
		// An exception that is not visible shows nothing and returns at once.
		if (exception.isVisible() && !exception.isModal()) {
			frame.setGlassRavaPanel(getPanelEx(exception));
		}
		else if (exception.isVisible() && exception.isModal()) {
			try {  
				Semaphore sem = new Semaphore("Modal Error Dialog", 1, 0);
				frame.setGlassRavaPanel(getPanelEx(exception,sem));
				// Blocks until the OK button calls V(). OK stores TRUE, so normally nothing is
				// thrown, and any exception in load is caught and printed right below.
				sem.P();
				if (sem.load != null && Exception.class.isAssignableFrom(sem.load.getClass())) {
					throw (Exception)sem.load;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean showQuestion(String question, boolean defSel) throws Exception {
		// Shows an OK button plus the Cancel button that getPanelBool always adds. It returns true
		// on OK, and Cancel throws.
		return showQuestion(question, "GuiButton_OK", null, defSel);
	}
	
	@Override
	public void showQuestion(RavaRavaDataData rrdd) throws Exception {
		Semaphore sem = new Semaphore("Question Dialog (RRDD)", 1, 0);
		String question = rrdd.getName();
		// Uses the data set's name as the question text and shows OK and Cancel buttons only.
		frame.setGlassRavaPanel(getPanelRRDD(question, "GuiButton_OK", null, "GuiButton_Cancel", rrdd, sem));
		sem.P();
		// Cancel leads to the 999001 exception, and OK stores TRUE, so this method simply returns.
		if (sem.load != null && Exception.class.isAssignableFrom(sem.load.getClass())) {
			throw (Exception)sem.load;
		}
		else {
			return;
		}
	}
	
	@Override
	public boolean showQuestion(String question, String yes, String no, boolean defSel) throws Exception {
		Semaphore sem = new Semaphore("Question Dialog",1,0);
		// Cancel is always added, and the question text doubles as the help key prefix.
		frame.setGlassRavaPanel(getPanelBool(question, yes, no, "GuiButton_Cancel", defSel, sem, question, null));
		//blocking
		sem.P();
		if (sem.load != null && Exception.class.isAssignableFrom(sem.load.getClass())) {
			throw (Exception)sem.load;
		}
		// Yes yields true and No yields false. A load that is neither an Exception nor a Boolean
		// ends in the "No answer" exception.
		if (sem.load != null && Boolean.class.isAssignableFrom(sem.load.getClass())) {
			boolean ret = ((Boolean)sem.load).booleanValue();
			log("ret: " + ret);
			return ret;
		}
		throw new Exception("No answer");
	}

	/**
	 * Writes trace lines to standard output with a class prefix.
	 */
	private static void log(String s) {
		System.out.println("[WorkspaceMessageFactory] " + s);
	}

}
