/*
 * Builds the application's options window, with one section per setting. A radio button for each
 * language switches the message language and stores it. A button opens a password dialog whose
 * confirmation runs commit. Further buttons clear the cache, the stored properties and the
 * preferred formats, and delete the saved login data, and a close button ends the list. The static
 * currentFrame field allows only one window at a time: the constructor registers itself after
 * building, and both the close button and the window-closing handler reset it to null so a later
 * construction builds a fresh window.
 */
package com.sytaza.app.dms.layers.layer5.gui;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.autologin.SessionStorageHandler;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPasswordDialog;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.language.LangMenu;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

/**
 * Options frame where the user can change the language and the password
 * and clear or reset stored data.
 */
public class OptionsFrame extends RavaFrame
{
	/**
	 * Application reference that the actions here use for its properties, cache, session and layer
	 * 4 modules.
	 */
	private Application app;
	private LangMenu langMenu;
	/**
	 * Password dialog created anew on each press of the change-password button; commit reads its
	 * fields, so it must be set before commit runs.
	 */
	private RavaPasswordDialog passWordPanel;
	private RavaFrame passWordFrame;

	//Singleton
	private static OptionsFrame currentFrame;

	/**
	 * Create a new options frame.
	 * @param app A reference to the application itself
	 */
	public OptionsFrame(Application app)
	{
		super("GuiLbl_Options");		

		//Lock Singleton instance
		if(currentFrame != null){
			// An options window already exists, so this new frame is discarded and the existing
			// one raised; this object is left unbuilt and currentFrame keeps pointing at the
			// existing window.
			this.dispose();
			currentFrame.toFront();			
			return;
		}		

		// Set the layout
		getContentPane().setLayout(new BorderLayout ());	
		this.app = app;
				
		// get the available list of GUI texts
		langMenu = new LangMenu(false);
		log("Lang menu inited");

		// Needs app and langMenu set first, because the language buttons and their listeners read
		// them.
		initComponents ();

		log("Components inited");

		// Closing through the window decoration clears the singleton so that the next construction
		// builds a new frame.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {	
				currentFrame = null;
				super.windowClosing(e);
			}
		});		

		// Registered only after the frame is fully built, so an exception from initComponents
		// leaves no frame registered.
		currentFrame = this;		

	}


	private void initComponents()
	{		
		RavaGridLayout rgl = new RavaGridLayout(1,1,3,4);
		rgl.heightStretch= false;
		rgl.widthStretch= true;

		RavaPanel rp = new RavaPanel(rgl);

		// Create the panel of language menu items
		if (langMenu != null)
		{
			// Get the language names in own language
			Vector v = langMenu.getLanguages();

			RavaGridLayout rgl2 = new RavaGridLayout(1,1,3,1); //rows,cols,hgap,vgap
			rgl2.heightStretch= false;
			rgl2.widthStretch= true;

			final RavaPanel langsPanel = new RavaPanel(rgl2,"LanMen_Language");

			ButtonGroup bg = new ButtonGroup();

			// Add them as radio buttons
			for(int x = 0; x < v.size(); x++)
			{
				final String langName = (String)v.get(x);
				// The button for the current language starts selected, matched without regard to
				// case; the ButtonGroup then keeps at most one of them selected.
				RavaRadioButton rrb = new RavaRadioButton(langName,langName.equalsIgnoreCase(Messages.getLanguage()));
				rrb.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Switches the message language at once and records the choice under the
						// Language property of the application's properties.
						Messages.setLanguage(langName);
						app.uif.setProperty("Language",langName);
					}
				});

				bg.add(rrb);
				langsPanel.add(rrb);
			}

			rp.add(langsPanel.wrap());
		}

		RavaPanel passwordButtonPanel = new RavaPanel();


		RavaButton passwordGuiButton = new RavaButton("GuiLbl_ChangePassword");
		passwordGuiButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){
				// A new dialog is made on every press, replacing the reference that commit reads;
				// its listener calls commit when the dialog fires an action.
				passWordPanel = new RavaPasswordDialog("GuiLbl_ChangePassword",false,false,true);
				
				passWordPanel.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e){
						commit();
					}

				});
				
				passWordPanel.setVisible(true);
				
				
			}

		});
		passwordButtonPanel.add(passwordGuiButton);
		rp.add(passwordButtonPanel.wrap(""));
 
		// Create the panel of Clear options
		RavaGridLayout rglClearButtons = new RavaGridLayout(1,1,3,1); //rows,cols,hgap,vgap
		rglClearButtons.addHeight = false;
		rglClearButtons.heightStretch= false;
		rglClearButtons.widthStretch= false;
		RavaPanel clearButtonsPanel = new RavaPanel(rglClearButtons,"OptTit_ClearTools");
		
		RavaButton clearCacheButton = new RavaButton("SeaMen_ClearCache");
		clearCacheButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				// The button is disabled while the cache is cleared; the clear runs on the event
				// thread, so the window stays blocked until it returns.
				clearCacheButton.setEnabled(false);
				app.cache.clear(false);
				clearCacheButton.setEnabled(true);
			}
		});
		
		RavaButton clearPropsButton = new RavaButton("SeaMen_ClearProps");
		clearPropsButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				app.clearProps();				
			}
		});
		
		RavaButton clearPreferredFormats = new RavaButton("GuiBtn_ClearPreferredFormats");
		clearPreferredFormats.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				try {
                    // Any failure is reported to the user in a message dialog.
                    app.layer.layer4.getPropertyModule().removeUserProperty(app.session, "PreferredFormat%");
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), Messages.get("GuiBtn_ClearPreferredFormats"), JOptionPane.ERROR_MESSAGE);
                }
			}
		});
		
		clearButtonsPanel.add(clearCacheButton);
		clearButtonsPanel.add(clearPropsButton);
		clearButtonsPanel.add(clearPreferredFormats);
			
		rp.add(clearButtonsPanel.wrap());
		
		// Create the panel of Reset options
		RavaGridLayout rglResetButtons = new RavaGridLayout(1,1,2,1); //rows,cols,hgap,vgap
		rglResetButtons.addHeight = false;
		rglResetButtons.heightStretch= false;
		rglResetButtons.widthStretch= false;
		RavaPanel resetButtonsPanel = new RavaPanel(rglResetButtons,"OptTit_ResetTools");
		// Any exception while creating the delete-login button is swallowed, and the reset panel
		// is then shown without that button.
		try{
			RavaButton clearAutologin = new RavaButton("GuiBtn_DeleteLoginInfo");
			clearAutologin.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
				  try {
				    // The stored password property is removed before the local session storage for
				    // the configured server. The local storage is deleted even if the first call
				    // throws.
				    try {
				      app.layer.layer4.getPropertyModule().removeUserProperty(app.session, "cookie_password");
				    } finally {
				      SessionStorageHandler.deleteLocalStorage(app.uif.getProperty("server"));
				    }
				  } catch (Exception e) {
				    e.printStackTrace();
				    JOptionPane.showMessageDialog(null, e.getMessage(), Messages.get("GuiBtn_DeleteLoginInfo"), JOptionPane.ERROR_MESSAGE);
				  }
				}
			});
			resetButtonsPanel.add(clearAutologin);
		}catch (Exception e) {
			
		}
		
		rp.add(resetButtonsPanel.wrap());		
				
		// Create the ok/Cancel -panel
		RavaGridLayout rglOkCancel = new RavaGridLayout(1,1,1,1);		
		rglOkCancel.addHeight = false;
		rglOkCancel.heightStretch= false;
		rglOkCancel.widthStretch= false;
		rglOkCancel.center=true;
		RavaPanel okCancelPanel = new RavaPanel(rglOkCancel);

		RavaButton cancelBtn = new RavaButton("GuiBtn_Close"); 
		cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same reset as the window-closing handler, so the next options request builds a
				// new frame instead of raising this disposed one.
				currentFrame = null;
				dispose();
			}
		});

		okCancelPanel.add(cancelBtn);

		rp.add(okCancelPanel);

		getContentPane().add(rp,BorderLayout.CENTER);

		pack();
		center();
	}

	private static void log(String s) { System.out.println("[OptionsFrame] " + s); }

	/**
	 * Action that applies a tooltip stylesheet to app.ttl and records it under the
	 * ViewMode_ToolTip property; getName returns the stylesheet name rather than the action's
	 * label.
	 */
	public class TooltipAction extends RavaAction
	{
		private String stylesheet;

		public TooltipAction(String name,String stylesheet)
		{
			super(name);
			this.stylesheet = stylesheet;
		}

		public void actionPerformed(ActionEvent e)
		{
			app.ttl.setStyle(stylesheet);
			app.uif.setProperty("ViewMode_ToolTip",stylesheet);
		}

		/** Returns the stylesheet name */
		public String getName() { return stylesheet; }
	} // class TooltipAction

	/**
	 * Called from the password dialog's listener. Returns true when nothing needs committing or
	 * when the change succeeds, and false when the two new passwords differ or layer 4 throws.
	 * Every outcome except the nothing-to-commit case shows a message dialog.
	 */
	private boolean commit()
	{
		if(passWordPanel.needsCommitting())
		{
			if(passWordPanel.passwordsMatch())
		   	{
				try
				{
                    // A single layer 4 call checks the old password and sets the new one, taking
                    // both from the dialog's password fields; any exception it throws becomes the
                    // failure message below.
                    app.layer.layer4.getPropertyModule().checkAndSetUserPassword(app.session, passWordPanel.oldPass.getPassword(), passWordPanel.newPass.getPassword());
					JOptionPane.showMessageDialog(null, Messages.get("GuiMsg_PasswordChanged"), Messages.get("GuiMsg_PasswordChanged"), JOptionPane.INFORMATION_MESSAGE);
					return true;
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(null,ex.getMessage(),Messages.get("GuiMsg_PasswordChangeFailed"),JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(null, Messages.get("GuiMsg_PasswordsDontMatch"), Messages.get("GuiMsg_PasswordChangeFailed"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}	
		}
		else
		{
			return true;
		}
	}
	
	

}
