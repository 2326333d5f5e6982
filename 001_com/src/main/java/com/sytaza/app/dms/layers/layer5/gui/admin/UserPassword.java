/*
 * Lets a user change a password through three chained password fields. A negative userKey means
 * the current user is changing his own password: the old-password row is shown, and the OK button
 * sends the old and new passwords to layer4's property module for checking and storing. Pressing
 * Enter in a field moves focus to the next field, and from the last field to OK. A mismatch
 * between the new and retyped passwords, or a rejection from the module, clears both new fields
 * and keeps the window open. Success shows a confirmation and disposes the frame.
 */
package com.sytaza.app.dms.layers.layer5.gui.admin;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/** Change user password
 */
public class UserPassword extends JPanel {
	private Application application;
	protected DMSFrame frame;
	/**
	 * Negative for a self-service change. This value alone decides which rows are shown and
	 * whether the module is called.
	 */
	protected int user;
	protected JPasswordField pf1, pf2, pf3;
	protected RavaButton b1, b2;
/**
 * A negative userKey means the current user changes his own password,
 * which requires the old password.
 */
public UserPassword(Application app, DMSFrame myframe, int userKey) {
	super();
	application = app;
	frame = myframe;
	user = userKey;

	setLayout(new BorderLayout());
	JPanel fields = new JPanel();
	JPanel labels = new JPanel();

	// The row count matches the number of label and field pairs added, three with the old password
	// and two without, so each label lines up with its field.
	if (user < 0)
		{ labels.setLayout(new GridLayout(3,1));
		  fields.setLayout(new GridLayout(3,1)); }
	else
		{ labels.setLayout(new GridLayout(2,1));
		  fields.setLayout(new GridLayout(2,1)); }

	if(user < 0) labels.add(new RavaLabel("UsrAdm_OldPassword"));
	// pf1 is always created, but it is added to the panel and read only when user < 0.
	pf1 = new JPasswordField(10);
 	pf1.addActionListener(new ActionListener() {
 		public void actionPerformed(ActionEvent e) {
 			pf2.requestFocus();
 		}
	});
	if(user < 0) fields.add(pf1);
	if(user < 0) pf1.requestFocus();
	
	labels.add(new RavaLabel("UsrAdm_NewPassword"));
	pf2 = new JPasswordField(10);
 	pf2.addActionListener(new ActionListener() {
 		public void actionPerformed(ActionEvent e) {
 			pf3.requestFocus();
 		}
	});
	fields.add(pf2);
	if(user >= 0) pf2.requestFocus();
		
	
	labels.add(new RavaLabel("UsrAdm_RetypeNewPassword"));
	pf3 = new JPasswordField(10);
 	pf3.addActionListener(new ActionListener() {
 		public void actionPerformed(ActionEvent e) {
 			// Enter in the retype field only moves focus to OK. It does not press it.
 			b1.requestFocus();
 		}
	});
	fields.add(pf3);

	JPanel buttons = new JPanel();
	buttons.setLayout(new GridLayout(1,2));
	
	b1 = new RavaButton ("UsrAdm_OK") {
		public void actionPerformed (ActionEvent e) {
			boolean ret = true;
			boolean ret2 = true;

			try {
				String old = null;

				// The char arrays are compared as Strings. For example, "abc" and "abd" set ret to
				// false, which skips the module call and leads to the mismatch message.
				if (!(new String(pf2.getPassword()).equals(new String(pf3.getPassword())))) {
					ret = false;
				}
				// The module is called only when both new entries match and the user is changing
				// his own password.
				if (ret && (user < 0)) {
					try {
  application.layer.layer4.getPropertyModule().
		checkAndSetUserPassword(application.session, 
			pf1.getPassword(), 
			pf2.getPassword());

						ret2 = true;
					}  catch (RFException ex) {
						// On RFException the module's message is shown, both new fields are
						// cleared and the handler returns early, so no success dialog appears. The
						// old password field keeps its text.
						JOptionPane.showMessageDialog(null,
							ex.getMessage(),
							Messages.get("GuiMsg_PasswordChangeFailed"),
							JOptionPane.INFORMATION_MESSAGE);
						pf2.setText("");
						pf3.setText("");
						pf2.requestFocus();
						return;
					}
				}
				// Mismatched entries clear both new fields and refocus the first one. The frame
				// stays open for another try.
				if (!ret) {
					JOptionPane.showMessageDialog(null,
						Messages.get("GuiMsg_PasswordsDontMatch"),
						Messages.get("GuiMsg_PasswordChangeFailed"),
						JOptionPane.INFORMATION_MESSAGE);
					pf2.setText("");
					pf3.setText("");
					pf2.requestFocus();
				} else if (!ret2) {
					JOptionPane.showMessageDialog(null,
						Messages.get("GuiMsg_PasswordsTooShort"),
						Messages.get("GuiMsg_PasswordChangeFailed"),
						JOptionPane.INFORMATION_MESSAGE);
					pf2.setText("");
					pf3.setText("");
					pf2.requestFocus();
				} else {
					JOptionPane.showMessageDialog(null,
						Messages.get("GuiMsg_PasswordChanged"),
						Messages.get("GuiMsg_PasswordChanged"),
						JOptionPane.INFORMATION_MESSAGE);
					// Only this success path closes the window.
					frame.setVisible( false );
					frame.dispose();
				}
			} catch (Exception ex) {
				// Any other exception is printed and shown to the user, and the frame stays open.
				System.err.println("Error: " + ex);
				JOptionPane.showMessageDialog(null,
					ex.toString(),
					Messages.get("GuiMsg_PasswordChangeFailed"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	buttons.add(b1);

	// Cancel closes the window without touching any password.
	b2 = new RavaButton ("UsrAdm_Cancel") {
		public void actionPerformed (ActionEvent e) {
			frame.setVisible( false );
			frame.dispose();
		}
	};
	buttons.add(b2);

	add(labels, BorderLayout.WEST);
	add(fields, BorderLayout.CENTER);
	add(buttons, BorderLayout.SOUTH);
}
	public void closeFrame() {
		frame.setVisible( false );
		frame.dispose();
	}
	/**
	 * @return com.sytaza.util.gui.RavaAction
	 * @param app com.sytaza.app.dms.layers.layer5.loader.Application
	 */
	public static RavaAction getRavaAction (Application app) {
		return new MyRavaAction(app);
	}
	/**
	 * @param app com.sytaza.app.dms.layers.layer5.loader.Application
	 * @param userKey int
	 */
	public static void showFrame(Application app, int userKey) {
		// The new frame is passed into the panel so that OK, Cancel and closeFrame can dispose it.
		DMSFrame frame = new DMSFrame("User Password", app);
		frame.getContentPane().add(new UserPassword(app, frame, userKey));

		frame.pack();
		frame.setVisible(true);
	}

	static class MyRavaAction extends RavaAction {
		private Application app;
		public MyRavaAction(Application app) {
			super("GuiAct_AdminUserPassword");
			this.app = app;
		}
		public void actionPerformed (ActionEvent e) {
			// The menu entry always opens the self-service form, since -1 is negative and so
			// requires the old password.
			showFrame(app, -1);
		}
	}
}
