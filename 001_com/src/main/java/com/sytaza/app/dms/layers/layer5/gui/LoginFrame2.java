package com.sytaza.app.dms.layers.layer5.gui;

import com.sytaza.app.dms.AuricIniReader;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchFactory;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.threads.Semaphore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This dialog prompts a user of the name and password the user wants
 * to use for this session. The Layer 5 login component will use these
 * name and password to try to log the user in to the system.
 */
public class LoginFrame2 extends RavaFrame {

	private Semaphore sem ;	
	
	private RavaButton okButton;
	private RavaButton cancelButton;	
	
	private RavaLabel lHeader1;
	private RavaLabel lHeader2;
	private RavaLabel messageLabel;		
	private RavaLabel lUserName;
	private RavaLabel lPassword;
	private RavaLabel lClientConf;
	private RavaLabel lRole;
	private RavaLabel lBOM;

	private JTextField tfUserName;
	private JPasswordField pfPassword;
	private JComboBox cbClientConf;
	private JComboBox cbRole;
	private RavaCheckBox cbBOM;
	private RavaCheckBox cbStoreSession;

	private RavaSelect clientSelect;
	private RavaSelect roleSelect;

	private RavaCheckBox usePreviousCheckBox;
	private LocalLayer5 layer5;
	public AuricIniReader air;

    RavaPanel mainPanel;
    RavaPanel upPanel;
    RavaPanel headerPanel; 
      RavaPanel basicQuestionPanel;
        RavaPanel uppPanel;
          RavaPanel uppLabelPanel;
          RavaPanel uppInputPanel;
        RavaPanel feedbackPanel;
      RavaPanel downPanel;
        RavaPanel advancedQuestionPanel;
          RavaPanel aqLabelPanel;
          RavaPanel aqInputPanel;
    RavaPanel buttonPanel;    
	
	/**
	 * Create and show a new login dialog
	 * @param layer5 Layer 5 providing the available clients and roles
	 */
	public LoginFrame2(LocalLayer5 layer5)
	{
	    this(layer5, null);
	}

	public LoginFrame2(LocalLayer5 layer5, SearchFactory sf)
	{
	    this(layer5, sf, false);
	}
	
	public LoginFrame2(LocalLayer5 layer5, SearchFactory sf, boolean allowStoring)
	{
		// The frame builds and shows itself inside the constructor; any exception is only printed,
		// so a caller can get back a half-built frame.
		super("GuiLog_TitleUserIdentification");
		try
    {
			// Only P, V and off are used on this. The OK/Enter path calls V, the getters call P,
			// wrongLogin calls P and Cancel/close call off.
			sem = new Semaphore("Login Frame", 1, 0);

      mainPanel = new RavaPanel();
      upPanel = new RavaPanel();
      headerPanel = new RavaPanel();
      basicQuestionPanel = new RavaPanel();
      uppPanel = new RavaPanel();
      uppLabelPanel = new RavaPanel();
      uppInputPanel = new RavaPanel();
      feedbackPanel = new RavaPanel();
      downPanel = new RavaPanel();
      advancedQuestionPanel = new RavaPanel();
      aqLabelPanel = new RavaPanel();
      aqInputPanel = new RavaPanel();
      buttonPanel = new RavaPanel();
      
      mainPanel.setLayout(new BorderLayout());
      upPanel.setLayout(new BorderLayout());
      headerPanel.setLayout(new GridLayout(2, 1));
      basicQuestionPanel.setLayout(new BorderLayout());
      uppPanel.setLayout(new BorderLayout());
      uppLabelPanel.setLayout(new GridLayout(3, 1));
      uppInputPanel.setLayout(new GridLayout(3, 1));
      feedbackPanel.setLayout(new BorderLayout());
      downPanel.setLayout(new BorderLayout());
      advancedQuestionPanel.setLayout(new BorderLayout());
      
      // The fourth grid row exists only to hold the store-session checkbox when storing is
      // allowed.
      int aqLabelRows = allowStoring ? 4 :  3;
      aqLabelPanel.setLayout(new GridLayout(aqLabelRows, 1));
      aqInputPanel.setLayout(new GridLayout(aqLabelRows, 1));

      buttonPanel.setLayout(new GridLayout(1,2));      

      getContentPane().add(mainPanel);
      
      upPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      mainPanel.add(upPanel.wrapBottom(true), BorderLayout.CENTER);
        upPanel.add(headerPanel, BorderLayout.NORTH);
        upPanel.add(basicQuestionPanel, BorderLayout.SOUTH);
        basicQuestionPanel.add(uppPanel, BorderLayout.CENTER);
          uppPanel.add(uppLabelPanel, BorderLayout.WEST);
          uppPanel.add(uppInputPanel, BorderLayout.CENTER);
        basicQuestionPanel.add(feedbackPanel, BorderLayout.SOUTH);
      mainPanel.add(downPanel, BorderLayout.SOUTH);
        downPanel.add(advancedQuestionPanel, BorderLayout.CENTER);
          advancedQuestionPanel.add(aqLabelPanel, BorderLayout.WEST);
          advancedQuestionPanel.add(aqInputPanel, BorderLayout.CENTER);
        downPanel.add(buttonPanel, BorderLayout.SOUTH);
        
      advancedQuestionPanel.setBorder(new RavaTitleBorder("GuiLog_BorderMoreConfigurations"));
      
			// Header label
			lHeader1 = new RavaLabel("GuiLog_LabelUserIdentification",SwingConstants.CENTER);
			lHeader2 = new RavaLabel ("GuiLog_LabelGiveLoginNameAndPw",SwingConstants.CENTER);
			lUserName = new RavaLabel("GuiLog_LabelLoginName");
			lPassword = new RavaLabel("GuiLog_LabelPassword");
            lClientConf = new RavaLabel("GuiLog_LabelClientConfig");
			lRole = new RavaLabel("GuiLog_LabelRole");
            lBOM = new RavaLabel("");

			tfUserName = new JTextField();
			tfUserName.setName("GuiTxt_UserName");
			pfPassword = new JPasswordField(20);
			pfPassword.setName("GuiPsw_PasswordField");

			clientSelect = new RavaSelect();
			String[] availableClients = layer5.login_prop_clients;
            // A null entry, and a null or empty list, both fall back to the automatic client
            // entry, so this combo always has at least one item.
            if (availableClients != null && availableClients.length > 0) {
                for (int i = 0; i < availableClients.length; i++) {
                    if (availableClients[i] != null) {
                        clientSelect.add(new RavaSelect(availableClients[i]));
                    } else {
                        clientSelect.add(new RavaSelect("GuiLog_LabelAutomaticClientConfig"));
                    }
                }
            } else {
                clientSelect.add(new RavaSelect("GuiLog_LabelAutomaticClientConfig"));
            }
            cbClientConf = clientSelect.getComboInstance();
            
            cbBOM = new RavaCheckBox("LicMod_BOMEditor");

            if (allowStoring) {
              cbStoreSession = new RavaCheckBox("GuiLbl_StoreSession", false);
            }

			// Get the possible Roles and Licences from the layer5

			roleSelect = new RavaSelect();
			String[] availableRoles = layer5.login_prop_roles;
            // Null role entries are skipped, not replaced. A null or empty list leaves this combo
            // with no items.
            if (availableRoles != null && availableRoles.length > 0) {
                for (int i = 0; i < availableRoles.length; i++) {
                    if (availableRoles[i] != null) {
                        roleSelect.add(new RavaSelect(availableRoles[i]));
                    }
                }
            }
            cbRole = roleSelect.getComboInstance();

			okButton = new RavaButton("GuiLog_ButtonOK");
			okButton.setName("GuiLog_ButtonOK");
			cancelButton = new RavaButton("GuiLog_ButtonCancel");

			// Add check box for extra settings
			usePreviousCheckBox = new RavaCheckBox("GuiLog_CheckBoxUsePrevious", true);
			usePreviousCheckBox.setOpaque(false);
			// The advanced panel stays hidden while "use previous" is ticked, and pack() resizes
			// the frame to match. The checkbox starts ticked and the panel starts hidden, so both
			// start in step.
			usePreviousCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(usePreviousCheckBox.isSelected()){
						advancedQuestionPanel.setVisible(false);
						LoginFrame2.this.pack();
					} else {
						advancedQuestionPanel.setVisible(true);
						LoginFrame2.this.pack();
					}
				}
			});


			// Create listeners (username: switch focus to password, password: check, ok and cancel buttons
			tfUserName.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					pfPassword.requestFocus();
				}
			});
			pfPassword.addActionListener(new MyActionListener());
			okButton.addActionListener(new MyActionListener());
            cancelButton.addActionListener(new ActionListener() {
        			// The fields are nulled before sem.off(), so getters that wake up return null
        			// and the caller sees a cancel. Swapping this order could let a getter read
        			// the text fields after a cancel.
        			public void actionPerformed(ActionEvent e) {
        				tfUserName = null;
        				pfPassword.setText("");
        				pfPassword = null;
        				setVisible(false);
        				dispose();
        				sem.off();
        			}
            });

			messageLabel = new RavaLabel("", SwingConstants.CENTER);
			
			headerPanel.add(lHeader1);
			headerPanel.add(lHeader2);
			uppLabelPanel.add(lUserName);
			uppLabelPanel.add(lPassword);
			uppInputPanel.add(tfUserName);
			uppInputPanel.add(pfPassword);
			uppInputPanel.add(usePreviousCheckBox);
            aqLabelPanel.add(lClientConf);
			aqLabelPanel.add(lRole);
			aqLabelPanel.add(lBOM);
            aqInputPanel.add(cbClientConf);
			aqInputPanel.add(cbRole);
			aqInputPanel.add(cbBOM);

			if (allowStoring) {
			  aqInputPanel.add(cbStoreSession);
			}

			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			feedbackPanel.add(messageLabel);
      
			// The login image gets its own try, so a failure there only drops the picture and the
			// rest of the dialog is still built.
			try {
		        mainPanel.add(new RavaLabel("GuiLbl_LoginImage"), BorderLayout.WEST);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }

			advancedQuestionPanel.setVisible(false);

			addWindowListener(new WindowAdapter() {
				// This only releases waiting getters with null fields. It does not dispose the
				// frame, unlike the Cancel button.
				public void windowClosing(WindowEvent e) {
					tfUserName = null;
					pfPassword.setText("");
					pfPassword = null;
					sem.off();
				}
			});

			pack();
			center();
			setVisible(true);
			// The focus request comes after setVisible, since Swing may ignore requestFocus on a
			// component that is not yet showing.
			tfUserName.requestFocus();
			RavaSplash.setProgress(2,"GuiLbl_Login");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is supposed to be called by the layer5 login logic.
	 * When called, this method sleeps and doesn't return until the user
	 * confirms or cancels the login dialog.
	 * @return The username the user wants to use
	 */
	public String getLoginName()
	{
		// P waits for an OK press, and the V right after hands the permit back, so one press lets
		// both getLoginName and getPassword through.
		sem.P();
		sem.V();
		JTextField userName = tfUserName;
		if(userName == null)
		{
			return null;
		}
		return userName.getText();
	}
	
	/**
	 * This method is supposed to be called by the layer5 login logic.
	 * When called, this method sleeps and doesn't return until the user
	 * confirms or cancels the login dialog.
	 * @return The password the user wrote in the dialog
	 */
	public char [] getPassword()
	{
		sem.P();
		sem.V();
		JPasswordField password = pfPassword;
		if(password == null)
		{
			return null;
		}
		return password.getPassword();
	}

	/**
	 * This method is supposed to be called by the layer5 login logic.
	 * @return The role the user wants to use
	 */
	public String getRole()
	{
		// Null means keep the previous role. The automatic-role entry also maps to null.
		if(this.usePreviousCheckBox.isSelected()){
			return null;
		}
		// With no roles there is no selection, which also means no role.
		if (cbRole.getSelectedItem() == null)
			return null;
		String ret = ((RavaSelect)cbRole.getSelectedItem()).getString();
		if (ret.equals("GuiLog_LabelAutomaticRole"))
		{
			return null;
		}
		return ret;
	}

	/**
	 * This method is supposed to be called by the layer5 login logic.
	 * @return The index of the licence matching the selected role, or 0
	 */
	public int getLicence()
	{
		// The result is the index of the selected role in LICENCE_GUI_STRINGS, matched ignoring
		// case. When nothing matches, or "use previous" is ticked, it is 0, the same as the first
		// entry.
		if(this.usePreviousCheckBox.isSelected()){
			return 0;
		}
		String licid = ((RavaSelect)cbRole.getSelectedItem()).getString();
		
		for(int i = 0; i < DMSConstants.LICENCE_GUI_STRINGS.length; i++){
			if(licid.equalsIgnoreCase(DMSConstants.LICENCE_GUI_STRINGS[i])){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * This method is supposed to be called by the layer5 login logic.
	 * @return Whether the user wants to use BOM editor in this mode
	 */
	public Boolean getBOM()
	{
		// Null means keep the previous setting, not "off".
		if(this.usePreviousCheckBox.isSelected()){
			return null;
		}
		return new Boolean(cbBOM.isSelected());
	}

	public boolean getStoreSession() {
	  if (usePreviousCheckBox.isSelected()) {
	    return false;
	  }
	  // This is always false when the frame was built without allowStoring, because the checkbox
	  // is then never created.
	  return (cbStoreSession != null) ? cbStoreSession.isSelected() : false;
	}
	
	/**
	 * Returns the client configuration the user wants to use
     */
    public String getClientConfig()
    {
        // The OS tag is always added. With "use previous" ticked or the automatic entry chosen,
        // the result is only "{<os.name> <os.version>}". A chosen config "cfgA" gives
        // "cfgA{<os.name> <os.version>}".
        String os = "{" + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + "}";
        if (this.usePreviousCheckBox.isSelected())
        {
            return os;
        }

        String ret = ((RavaSelect) cbClientConf.getSelectedItem()).getString();
        if (ret.equals("GuiLog_LabelAutomaticClientConfig"))
        {
            return os;
        }
        return ret + os;
    }

    /**
     * Shows the given message in red in the messageLabel, enables okButton,
     * moves the focus to the password field and waits for the next attempt.
     * @param message The message written in the messageLabel of 
     * LoginFrame2
     */
	public void wrongLogin(String message)
	{
		messageLabel.setForeground(Color.red);
		messageLabel.changeText(message);
		// This re-enables OK, which MyActionListener disabled on the failed attempt.
		this.okButton.setEnabled(true);
		this.pack();
        this.pack();
		pfPassword.requestFocus();
		// This takes back the permit the getters left free, so the next getLoginName/getPassword
		// call waits for the user's next OK press.
		sem.P();
	}

	/**
	 * A listener fired when the user signs in.
	 */
	private class MyActionListener	implements ActionListener
	{
		/**
		 * Both Enter in the password field and the OK button end here. Disabling OK first stops a
		 * second click from releasing the getters twice for one attempt.
		 */
		public void actionPerformed(ActionEvent e){
			okButton.setEnabled(false);
			sem.V();
		}
	}

	/**
	 * When the user has been logged in, there is no need to store the username and
	 * password anywhere anymore, until the user tries to log in again. For that reason,
	 * this method is called and it disposes the values gotten from textfields.
	 **/
	public void clearData()
	{
		// The password text is cleared before the frame is disposed. The field objects stay
		// non-null, so later getters still return values.
		pfPassword.setText("");
		setVisible(false);
		dispose();
	}

	public static void log(String msg){ System.out.println("[LoginFrame] " + msg);}
}
