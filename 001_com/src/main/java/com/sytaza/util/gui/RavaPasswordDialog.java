package com.sytaza.util.gui;

import com.sytaza.app.dms.DMSConstants;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This component contains Password-Fields. On NewPass and RetypeNewPass
 * changes it checks the results and displays results.
 * If the passwords match, and the length is not below the minimum length,
 * it issues the password (prefixed with '#') as ActionListener event. This is
 * useful, if the RavaPasswordDialog is used as an OK-Cancel-Dialog. If this
 * component is used for changing a password, use the passwordsMatch() method.  
 * <p>
 * The whole component can also be contained within a RavaFrame. In this case
 * set the justPanel parameter to false.
 */
public class RavaPasswordDialog extends RavaPanel {
	private Vector listener; // all ActionListeners
	private JPanel panelFields;
	private JPanel panelButtons;
	private RavaButton buttonOK;
	private RavaButton buttonCancel;
	public RavaPasswordField newPass;
	private RavaPasswordField RetyNewPass;
	public RavaPasswordField oldPass;
	private String passwordCache; // this is used to store the Password for comparing in the accept-Actionlistener
	private RavaLabel matchLabel;
	private RavaFrame myFrame;

	private static String MATCH = "GuiLbl_PasswordsMatch";
	private static String NO_MATCH = "GuiLbl_PasswordsDontMatch";

	/**
	 * Recomputed on every caret change in either new-password field; it gates the OK button or
	 * drives the match label.
	 */
	boolean passwordsMatch = false;

	public RavaPasswordDialog(String title, boolean resizable) {
		this(title, resizable, false);
	}

	public RavaPasswordDialog(String title, boolean resizable, boolean justPanel) {
		this(title, resizable, justPanel, false);
	}

	/** 
	 * Creates a RavaPasswordDialog.
	 * @param title The title of the dialog
	 * @param resizable Whether the dialog can be resized
	 * @param justPanel Whether the dialog is only a panel or contained
	 * inside a RavaFrame
	 * @param addOldField Adds an old field always. If not set, 
	 * the field shows only if justPanel is set.
	 */
	public RavaPasswordDialog(String title, boolean resizable, boolean justPanel, boolean addOldField) {
		// Buttons appear only when the component gets its own frame; an embedded panel gets the
		// match label and always the old-password field.
		initComponents(!justPanel, addOldField); 
		if (!justPanel) {
			myFrame = new RavaFrame(title, resizable);
			myFrame.getContentPane().add(this);
			myFrame.pack();
		}
		setBorder(new EmptyBorder(5,5,5,5));
	}

	/** 
	 * Creates an instance of this component but only as RavaPanel
	 * that is intended to be contained within another dialog
	 */
	public static RavaPasswordDialog getPanelInstance() {
		return new RavaPasswordDialog("", false, true);
	}

	/**
	 * Init all components
	 * @param addButtons Adds buttons to this component, otherwise it adds
	 * a match/no match label instead 
	 * @param addOldField Adds a textfield for the old password
	 */
	private void initComponents(boolean addButtons, boolean addOldField) {//GEN-BEGIN:initComponents
		setLayout(new BorderLayout());

		listener = new Vector();
		panelFields = new JPanel();
		panelFields.setOpaque(false);
		panelButtons = new JPanel();
		panelButtons.setOpaque(false);

		panelFields.setLayout(new GridLayout(0,2));
		newPass = new RavaPasswordField();
		RetyNewPass = new RavaPasswordField();
		// oldPass stays null unless this branch runs, so callers must check it before use.
		if (!addButtons || addOldField) {
			oldPass = new RavaPasswordField();
			panelFields.add(new RavaLabel("UsrAdm_OldPassword"));
			panelFields.add(oldPass);
		}
		panelFields.add(new RavaLabel("UsrAdm_NewPassword"));
		panelFields.add(newPass);
		panelFields.add(new RavaLabel("UsrAdm_RetypeNewPassword"));
		panelFields.add(RetyNewPass);

		if (addButtons) {
			buttonOK = new RavaButton("GuiBtn_Ok");
			buttonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					if (passwordsMatch) {
						// The '#' prefix goes in the event's command string; listeners are
						// notified before the dialog hides.
						String pass = "#"+newPass.getHashedValue();
						notifyListeners(pass);
						// Kept so that Cancel can put the last accepted value back into both
						// fields.
						passwordCache = new String(pass);
						setVisible(false);
					}
				}
			});
			buttonCancel = new RavaButton("GuiBtn_Cancel");
			buttonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					newPass.setText(passwordCache);
					RetyNewPass.setText(passwordCache);
					setVisible(false);
				}
			});
			// Starts disabled, because passwordsMatch is false until the first caret update.
			buttonOK.setEnabled(passwordsMatch);

			panelButtons.setLayout(new GridLayout(1,2));
			panelButtons.add(buttonOK);
			panelButtons.add(buttonCancel);
		}
		else
		{
			matchLabel = new RavaLabel("");
			panelButtons.setLayout(new BorderLayout());
			panelButtons.add(matchLabel, BorderLayout.CENTER);
		}

		// Each field gets its own listener, and a caret move in either field re-runs the check.
		newPass.addCaretListener(getCaretListener());
		RetyNewPass.addCaretListener(getCaretListener());

		newPass.addFocusListener(getFocusListener());
		RetyNewPass.addFocusListener(getFocusListener());

		add(panelFields, BorderLayout.CENTER);
		add(panelButtons, BorderLayout.SOUTH);
	}//GEN-END:initComponents


	public void addActionListener(ActionListener al) {
		listener.add(al);
	}

	public void removeActionListener(ActionListener al) {
		listener.remove(al);
	}

	/**
	 * notifies all ActionListeners about password
	 */
	private void notifyListeners(String pass) {
		ActionEvent ae = new ActionEvent(this, 0, pass);
		// Listeners are called in the order they were added.
		for (int x=0; x<listener.size(); x++) {
			((ActionListener)listener.get(x)).actionPerformed(ae);
		}
	}

	/**
	 * Checks, whether the passwords are identical and have the minimum length
	 */
	private boolean checkPasses() {

		String pass = new String(newPass.getPassword());
		// Only the new field's length is checked; a value below the minimum never matches, even if
		// both fields agree.
		if (pass.length()<DMSConstants.PASSWORD_MIN_LENGTH) return false;
		// Exact, case-sensitive comparison of the two field contents.
		return newPass.getHashedValue().equals(RetyNewPass.getHashedValue());
	}
	
	/**
	 * Returns true, if the passwords match
	 */
	public boolean passwordsMatch() {
		return passwordsMatch;
	}

	/**
	 * Checks, if the 1st field is set.
	 */
	public boolean needsCommitting() {
		// p1 is never null here; true once the new field holds at least one character.
		String p1 = new String(newPass.getPassword());
		return (p1!=null&&p1.length()>0);
	}


	private CaretListener getCaretListener()
	{
		return new CaretListener() {

			public void caretUpdate(CaretEvent e) {
				passwordsMatch = checkPasses();
				if (buttonOK != null) {
					buttonOK.setEnabled(passwordsMatch);
				}
				else if (matchLabel!=null) {
					String p = new String(newPass.getPassword());
					// An empty new field clears the label instead of showing the no-match text.
					if (p==null || p.length()==0) {
						matchLabel.changeText("");
					}
					else
					{
						matchLabel.changeText((passwordsMatch?MATCH:NO_MATCH));
					}
				}
			}
		};
	}

	private FocusListener getFocusListener() {
		return new FocusListener() {

			public void focusGained(FocusEvent e)  {
				// Selecting all on focus lets typing replace the whole field content.
				if (e == null) return;
				if (e.getComponent().equals(newPass))
					newPass.selectAll();
				else if (e.getComponent().equals(RetyNewPass))
					RetyNewPass.selectAll();
			}

			public void focusLost(FocusEvent e) {}
		};		
	}

	/**
	 * In panel mode there is no frame, so this call does nothing.
	 */
	public void setVisible(boolean b) {
		if (myFrame != null) {
			myFrame.setVisible(b);
		}
	}

	/** distributes the text to all fields*/
	public void setName(String name) {
		// Derives a distinct name for each field from one base, e.g. "pw" gives "pw_newpass" and
		// "pw_retypenew".
		newPass.setName(name+"_newpass");
		RetyNewPass.setName(name+"_retypenew");
		if (oldPass != null) {
			oldPass.setName(name+"_oldpass");
		}
	}
}
