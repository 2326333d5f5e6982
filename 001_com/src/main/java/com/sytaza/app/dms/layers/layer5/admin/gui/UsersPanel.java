/*
 * Lets an administrator browse, search, create, edit, copy and import users. The user list is a
 * chain of three models: UserListModel mirrors the controller's UserAdmin through its events,
 * FilteredUserListModel applies the search filter, and RavaSortedListModel sits on top. Each edit
 * in the form is written straight to uadmin or gadmin. The inSelect and inModify flags stop values
 * loaded into the form from being written back. Import is two dialogs: ImportUsersDialog collects
 * options, then ImportProgressDialog runs a worker thread that stages users in separate admins and
 * commits them together at the end.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.load.LoaderException;
import com.sytaza.app.dms.layers.layer5.admin.load.UserLoader;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.CopyPasteProvider;
import com.sytaza.app.dms.layers.layer5.admin.logic.GroupUserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteAdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteGroupUserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteUserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.User;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaDialog;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solrivex.util.BaseX;
import solrivex.util.DateTools;

public class UsersPanel extends RavaItemPanel implements CopyPasteProvider  {

	/**
	 * Action codes passed between the import dialogs through ImportParams. ACT_SKIP and ACT_CANCEL
	 * come from the on-error choice, and ACT_ERROR, ACT_IGNORE and ACT_CREATE from the
	 * unknown-group choice. ACT_NONE is returned when no recognised button is selected.
	 */
	private static final int ACT_NONE = 0;
	private static final int ACT_CONFIRM = 1;
	private static final int ACT_SKIP = 2;
	private static final int ACT_CANCEL = 3;
	private static final int ACT_ERROR = 4;
	private static final int ACT_IGNORE = 5;
	private static final int ACT_CREATE = 6;

	/**
	 * Receives the outcome of every operation: setStatus() with no arguments after a success, and
	 * setStatus(level, messageKey) after a failure or warning.
	 */
	private StatusBarInterface statusBar;
	private AdminController controller;
	private JTextField tfLoginName;
	private JTextField tfFullName;
	private JTextField tfInitials;
	private RavaLabel lbInitialsInfo;
	private JTextField tfEMail;
	private JTextField tfInfo;
	private RavaCheckBox cbEnableEditor;
	private RavaCheckBox cbLockInterface;
	private JPasswordField pfPassword1;
	private JPasswordField pfPassword2;
	private RavaCheckBox cbEnabled;
	private RavaSwapList slGroups;
	/**
	 * The controller's live admins. Every setter below writes through them immediately, so there
	 * is no separate save step.
	 */
	private UserAdmin uadmin;
	private GroupUserAdmin gadmin;
	/**
	 * Sits between the raw UserListModel and the sorted model; the search listener hands it
	 * userFilter again on every keystroke.
	 */
	private FilteredUserListModel userModel;
	private UserListFilter userFilter;
	/**
	 * Encodes password bytes before they are compared or stored; the import's doAccept uses the
	 * same encoder so imported passwords match ones typed here.
	 */
	private BaseX base;
	/**
	 * Numbers the placeholder names given to new users. It only ever increases, so a retry after a
	 * name clash gets a fresh number.
	 */
	private int counter;
	/**
	 * True while selectUser fills the form from a selected user, so the field listeners skip
	 * writing those loaded values back to uadmin.
	 */
	private boolean inSelect;
	/**
	 * True while the login-name listener is writing; it keeps the selection listener from
	 * reloading the form and stops the other field listeners from writing.
	 */
	private boolean inModify;
	private ImportUsersDialog dlgImport;
	private ImportProgressDialog dlgProgress;
	private RavaCheckBox cbAllowBOM;
	private Application app;
	/**
	 * Shared by the login-name and initials focus listeners; while it is false, a nested focusLost
	 * returns at once instead of running the duplicate check a second time.
	 */
	private boolean focusReleased = true;
	

	/**
	 * Builds the form, puts the group swap list in the extra panel, wires the list models and
	 * registers every listener. The field listeners route user edits into the set* methods below,
	 * while the admin listeners keep the list and the swap list in step with changes made
	 * elsewhere.
	 */
	public UsersPanel(AdminController controller, StatusBarInterface statusBar, Application app) {
		super(null, 11, 3631, 200, "AdmUsr_LblUserGroups", "AdmBtn_");
		this.statusBar = statusBar;
		this.controller = controller;
		uadmin = controller.getUserAdmin();
		gadmin = controller.getGroupUserAdmin(); 
	    // The base model loads all users from uadmin here and keeps following uadmin's events from
	    // then on.
	    userModel = new FilteredUserListModel(new UserListModel());
	    userFilter = new UserListFilter();
		base = new BaseX();
		this.app = app;
		
		tfLoginName = new JTextField();
		tfFullName = new JTextField();
		tfInitials = new JTextField();
		tfEMail = new JTextField();
		tfInfo = new JTextField();
		cbEnableEditor = new RavaCheckBox("AdmUsr_TglEnableEditorLicense");
		cbLockInterface = new RavaCheckBox("AdmUsr_TglLockInterface");
		pfPassword1 = new JPasswordField();
		pfPassword2 = new JPasswordField();
		slGroups = new RavaSwapList();
		cbEnabled = new RavaCheckBox("AdmUsr_TglEnabled");
		cbAllowBOM = new RavaCheckBox("AdmUsr_TglAllowBOM");

		pfPassword1.setEchoChar('X');
		pfPassword2.setEchoChar('X');

		add("AdmUsr_FilLoginName",tfLoginName);
		add("AdmUsr_FilFullName",tfFullName);
		add("AdmUsr_FilInitials",tfInitials);
		add("AdmUsr_FilEMail",tfEMail);
		add("AdmUsr_FilUserInfo",tfInfo);
		add(cbEnableEditor);
        add(cbAllowBOM);
		add(cbLockInterface);
		add("AdmUsr_FilNewPassword",pfPassword1);
		add("AdmUsr_FilConfirmPassword",pfPassword2);
		add(cbEnabled);
		
		extraPanel.setLayout(new GridLayout());
		extraPanel.add(slGroups);

		slGroups.setSpecialValues(controller.getGroupNameArray(true));
	    // Sorted view over the filtered view over the base model; listItems therefore shows only
	    // users that pass the current filter.
	    listItems.setModel(new RavaSortedListModel(userModel));
		listItems.setCellRenderer(new UserListCellRenderer());
		// Registers this panel as its own CopyPasteProvider, so copy, paste and the clipboard
		// methods at the end of the class serve the item panel.
		this.setCopyPasteProvider(this);

		// inModify is checked because setLoginName reselects the user to keep it visible after a
		// rename. Without the check, that reselect would reload the form in the middle of typing.
		listItems.addListSelectionListener(new ListSelectionListener() { 
			public void valueChanged(ListSelectionEvent e) { 
				if (!inModify){ 
					inSelect = true;
					selectUser(); 
					inSelect = false;
				} 
			} 
		});

		// The selection is cleared first so that the blanking done by selectUser finds no selected
		// user, and no setter writes the emptied fields into a user that the new filter may then
		// hide.
		addSearchListener(new TextFieldListener() { 
			public void update(DocumentEvent e) { 
				listItems.clearSelection();
				selectUser();
				
				userFilter.setFilter(getSearchString());
				userModel.setFilter(userFilter);
			} 
		});

	    addAddListener(new ActionListener() { 
	      public void actionPerformed(ActionEvent e) { 
	    	  // The search text is emptied before addUser selects the placeholder user, so the
	    	  // active filter cannot hide it.
	    	  clearSearchString();
	    	  addUser(); 
	    	} 
	    });
	    addRemoveListener(new ActionListener() { 
	    	public void actionPerformed(ActionEvent e) { removeUser(); } 
	    });

	    addImportListener(new ActionListener() { 
	    	public void actionPerformed(ActionEvent e) { importUsers(); } 
	    });

	    // Fires on every keystroke, so the rename is attempted character by character;
	    // setLoginName reports a rejected name in the status bar but leaves the field as typed.
	    tfLoginName.getDocument().addDocumentListener(new TextFieldListener() { 
	      public void update(DocumentEvent e) { 
	        if (!inSelect) { 
	          // inModify is set around the write so that the reselect inside setLoginName does not
	          // reload the form and overwrite the field being edited.
	          inModify = true;
	          setLoginName(); 
	          inModify = false;
	        } 
	      } 
	    }); 
	    
	    // When the field loses focus, the typed login name is applied once more. If uadmin still
	    // rejects it, the field is reset to the name held by the selected User object.
	    tfLoginName.addFocusListener(new FocusListener() { 
	    	public void focusLost(FocusEvent e) { 
	    	
	    	 if (!focusReleased) return;
			 focusReleased=false;
	    		
			 User usr = (User)listItems.getSelectedValue();
			 if (usr==null) {
				 focusReleased=true;
				 return;
			 }
	    	  
	    	 // The full text is taken at the moment focus leaves, rather than the partial values
	    	 // sent keystroke by keystroke.
	    	 String entered = tfLoginName.getText(); 
	
	    		if (
			    			!uadmin.setLoginName(this, usr.getKey(), entered)
	    				) 
	    		{   
		    			app.messages.showInfoMessage(
		    					"Login name '" +
		    					tfLoginName.getText() + 
		    					"' already exists!"+
		    				    "Continue with auto correction value '"+	
		    					usr.getLoginName()+"'");
		    				// setText fires the document listener above, which writes this stored
		    				// name back through setLoginName, so the field and the admin agree
		    				// again.
		    				tfLoginName.setText(usr.getLoginName());
		    		
		    		} 
	    		focusReleased=true;
	    	} 
	    	
	    	         public void focusGained(FocusEvent e) { 
	    	         	System.out.println("Login focus is back");
	    	         } 


	    	
	    }); 
	    
	    
	    
		// Writes are skipped while inModify is set, so a login-name update that changes the
		// selection cannot cause a cascade of writes from this field.
		tfFullName.getDocument().addDocumentListener(new TextFieldListener() { 
			public void update(DocumentEvent e) { 
				if (!inSelect && !inModify) setFullName(); 
			} 
		});
	    
	    tfInitials.getDocument().addDocumentListener(new TextFieldListener() { 
	      public void update(DocumentEvent e) { 
	        if (!inSelect && !inModify) setInitials(); 
	      } 
	    });
	    
	    // Applies the same focus-loss check as the login name, but resets the field to
	    // uadmin.getUserInitials for the selected key.
	    tfInitials.addFocusListener(new FocusListener() { 
	    	public void focusLost(FocusEvent e) {

	    		if (!focusReleased) return;
				 focusReleased=false;
	    		
				 User usr = (User)listItems.getSelectedValue();
				 if (usr==null) {
					 focusReleased=true;
					 return;
				 }
		    	
	    		if (! uadmin.setInitials(this,usr.getKey(), 
	    				tfInitials.getText())	) 
	    		{  
		    			app.messages.showInfoMessage(
		    					"User Initials '" +
		    					tfInitials.getText() + 
		    					"' already exists!"+
		    				    "Continue with auto correction value '"+	
		    					uadmin.getUserInitials(usr.getKey())+"'");
		    				// As with the login name, setText triggers the initials document
		    				// listener, which writes the reset value back through setInitials.
		    				tfInitials.setText(uadmin.getUserInitials(usr.getKey()));
		    		
		    		} 

	    		focusReleased=true;
				
	    	} 
	    	
	    	         public void focusGained(FocusEvent e) { 
	    	         	System.out.println("focus back to Initials");

	    	         } 
	    			 
	    }); 
	    
	    tfEMail.getDocument().addDocumentListener(new TextFieldListener() { 
	      public void update(DocumentEvent e) { 
	        if (!inSelect && !inModify) setEMail(); 
	      } 
	    });
	    
	    tfInfo.getDocument().addDocumentListener(new TextFieldListener() { 
	      public void update(DocumentEvent e) { 
	        if (!inSelect && !inModify) setInfo(); 
	      } 
	    });
	    
	    // Check boxes go through action listeners rather than document listeners, and are guarded
	    // by the same two flags.
	    cbEnableEditor.addActionListener(new ActionListener() { 
	      public void actionPerformed(ActionEvent e) { 
	        if (!inSelect && !inModify) setEditDocs(); 
	      } 
	    });

	    cbAllowBOM.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	                if (!inSelect && !inModify) setAllowBOM();
	                }
	    });

	    cbLockInterface.addActionListener(new ActionListener() { 
	      public void actionPerformed(ActionEvent e) { 
	        if (!inSelect && !inModify) setEditOwn(); 
	      } 
	    });
	    
	    // Both password fields feed setPassword, which stores nothing until the two entries agree.
	    pfPassword1.getDocument().addDocumentListener(new TextFieldListener() { 
	      public void update(DocumentEvent e) { 
	        if (!inSelect && !inModify) setPassword(); 
	      } 
	    });
	    
	    pfPassword2.getDocument().addDocumentListener(new TextFieldListener() { 
	      public void update(DocumentEvent e) { 
	        if (!inSelect && !inModify) setPassword(); 
	      } 
	    });
	    
	    cbEnabled.addActionListener(new ActionListener() { 
	      public void actionPerformed(ActionEvent e) { 
	        if (!inSelect && !inModify) setEnabled(); 
	      } 
	    });
	    
	    
	    // Anonymises the selected user in place. The login name and initials both become
	    // "ANONYMOUS-" followed by the DateTools value, the full name and e-mail are cleared, and
	    // the info text is fixed. Every option is then switched off.
	    addAnonymousListener(new ActionListener() { 
		      public void actionPerformed(ActionEvent e) { 
		        System.out.println("anonymize the user");
		        String newval="ANONYMOUS-"+DateTools.getDateWithTimezone(null, null);
		        
		        // Each setText fires its field's document listener, so the login name, full name,
		        // initials, e-mail and info are written through the matching setters; with no user
		        // selected, those setters do nothing.
		        tfLoginName.setText(newval); 
		        tfFullName.setText(""); 
		        tfInitials.setText(newval); 
		        tfEMail.setText(""); 
		        tfInfo.setText("Anonymous User"); 
		        // Each check box is written through its setter immediately after being changed,
		        // rather than relying on the check-box action listeners.
		        cbEnableEditor.setSelected(false);
		        setEditDocs(); 
		        cbAllowBOM.setSelected(false);
		        setAllowBOM(); 
		        cbLockInterface.setSelected(false);
		        setEditOwn();
		        cbEnabled.setSelected(false);
		        setEnabled();
		        
		        
		      } 
		    });

	    // Moves in the group swap list become membership changes for the selected user. Returning
	    // false from itemsAdded reports that a group could not be added.
	    slGroups.addRavaSwapListListener(new RavaSwapListListener() { 
	      public boolean itemsAdded(RavaSwapListEvent event) { return addGroups(event.getItems()); }
	      public void itemsRemoved(RavaSwapListEvent event) { removeGroups(event.getItems(), event.getSetStatus()); }
	      // A reorder is applied by removing the moved groups and adding them again.
	      // event.getSetStatus decides whether the removal touches the status bar.
	      public void itemOrderChanged(RavaSwapListEvent event) { 
	        removeGroups(event.getItems(), event.getSetStatus()); 
	        addGroups(event.getItems());
	      }
	    });

	    // Keeps the swap list in step when group membership is changed outside this panel; a bulk
	    // change simply reloads the whole form.
	    gadmin.addGroupUserAdminListener(new GroupUserAdminListener() { 
	      public void groupUserAdded(GroupUserAdminEvent event) { addGroupEvent(event); } 
	      public void groupUserRemoved(GroupUserAdminEvent event) { removeGroupEvent(event); } 
	      
	      public void groupChanged(GroupUserAdminEvent event) {} 
	      public void userChanged(GroupUserAdminEvent event) {} 
	      public void groupUsersChanged(GroupUserAdminEvent event) {
	    	  selectUser();
	      } 
	    });
	    
	    // A renamed group is renamed in the swap list; a bulk change to groups reloads the
	    // selected user.
	    controller.addGroupAdminListener(new GroupAdminListener() { 
	    	public void groupAdded(GroupAdminEvent event) {} 
	    	public void groupRemoved(GroupAdminEvent event) {} 
	      
	    	public void groupChanged(GroupAdminEvent event) { groupChangedEvent(event); } 
	    	public void groupsChanged(GroupAdminEvent event) { 
	    		selectUser();
	    	}
	    });
	}
	
	
	/**
	 * Loads the selected user into the form, or blanks the form when nothing is selected. The
	 * password fields are always cleared, so no password is ever shown. It writes only to widgets;
	 * callers that must not trigger writes back set inSelect around it.
	 */
	private void selectUser() { 
		User item = (User)listItems.getSelectedValue(); 
		pfPassword1.setText("");
		pfPassword2.setText("");
		String[] names;
		Vector avail,selec;
		// With no selection, every widget is reset and both sides of the swap list are emptied.
		if (item==null) { 
			tfLoginName.setText(null); 
			tfFullName.setText(null); 
			tfInitials.setText(null); 
			tfEMail.setText(null); 
			tfInfo.setText(null); 
			cbEnableEditor.setSelected(false);
			cbLockInterface.setSelected(false);
			cbEnabled.setSelected(false);
			slGroups.clearAvailable();
			slGroups.clearSelected();
			statusBar.setStatus();
			cbAllowBOM.setSelected(false);	
		} 
		else { 
			tfLoginName.setText(uadmin.getLoginName(item.getKey())); 
			tfFullName.setText(uadmin.getFullName(item.getKey())); 
			tfInitials.setText(uadmin.getInitials(item.getKey())); 
			tfEMail.setText(uadmin.getEMail(item.getKey())); 
			tfInfo.setText(uadmin.getInfo(item.getKey())); 
			cbEnableEditor.setSelected(uadmin.getEditDocs(item.getKey())); 
			// The lock-interface box is the inverse of the edit-own flag; setEditOwn inverts again
			// when writing, so a checked box always means editOwn is false.
			cbLockInterface.setSelected(!uadmin.getEditOwn(item.getKey())); 
			cbEnabled.setSelected(uadmin.getEnabled(item.getKey())); 
			cbAllowBOM.setSelected(uadmin.getAllowBOM(item.getKey())); 

			// The group columns are built by listing every group name that is not in the user's
			// groups as available. For example, names [A, B, C] with selected [B] give available
			// [A, C]. The check is a nested loop over both lists.
			names = controller.getGroupNameArray(); 
			avail = new Vector(); 
			selec = gadmin.getUserGroups(item.getKey());
			for (int i=0;i<names.length;i++) { 
				boolean exists = false; 
				for (int j=0;j<selec.size();j++) { 
					if (names[i].equals(selec.elementAt(j))) exists = true; 
				} 
				if (!exists) avail.add(names[i]); 
			} 
			slGroups.setAvailable(avail); 
			slGroups.setSelected(selec); 
			statusBar.setStatus();
		} 
	}
	
	/**
	 * Creates a user with numbered placeholder login name and initials and selects it, ready to be
	 * renamed. createUser returns 0 on failure.
	 */
	private void addUser() { 
		counter++;
		// For example, on the third call the login name is "<" + the AdmUsr_NewUser text + " 3>"
		// and the initials use the AdmUsr_NewUserInitials text followed by 3.
		String loginName = "<"+Messages.get("AdmUsr_NewUser")+" "+counter+">"; 
		String initials = "<"+Messages.get("AdmUsr_NewUserInitials")+counter+">"; 
		int key = uadmin.createUser(this, loginName, initials); 
		if (key==0) { 
			// If the last error is "loginName already exists" we retry the creation of the user. 
			if (uadmin.getLastError()==UserAdmin.USER_EXISTS) { 
				addUser(); 
				return; 
			} 
			statusBar.setStatus(3,"AdmMsg_FailedToCreateUser"); 
		} 
		else { 
			// Selecting the new key reloads the form through the selection listener; focus then
			// moves to the login field with its text selected, so typing replaces the placeholder.
			listItems.setSelectedValue(new User(controller,key),true); 
			statusBar.setStatus(); 
			tfLoginName.requestFocus(); 
			tfLoginName.selectAll(); 
		} 
	}
	
	/**
	 * Deletes the selected user and maps uadmin's last error to a specific status message. On
	 * success, refresh reloads the form for whatever selection remains.
	 */
	private void removeUser() { 
		User item = (User)listItems.getSelectedValue(); 
		if (item==null) return; 
		if (!uadmin.deleteUser(this, item.getKey())) { 
			switch (uadmin.getLastError()) { 
				case UserAdmin.CANNOT_DELETE_SELF: 
					statusBar.setStatus(3,"AdmMsg_CannotDeleteSelf"); 
					break; 
				case UserAdmin.USER_HAS_DOCUMENTS: 
					statusBar.setStatus(3,"AdmMsg_UserHasDocuments"); 
					break; 
				default: 
					statusBar.setStatus(3,"AdmMsg_FailedToDeleteUser"); 
					break; 
			} 
		} 
		else { 
			refresh(); 
			statusBar.setStatus(); 
		} 
	}
	
	
	// ============================= IMPORT USERS =============================

	private void importUsers() { 
		// Runs the two dialogs in turn; each is modal, so control returns here only after the
		// options dialog is closed and, if confirmed, after the whole import has finished.
		statusBar.setStatus(); 
		dlgImport = new ImportUsersDialog(null,this); 
		dlgImport.show();
		// The progress dialog is only created when the options dialog ended through Continue,
		// after its file check succeeded.
		if (!dlgImport.isOk()) return; 
		dlgProgress = new ImportProgressDialog(null,this); 
		dlgProgress.show(dlgImport); 
		statusBar.setStatus(); 
	} 
	
	
	private void setLoginName(boolean update) { 
		
		 return;
		
	}

	
	/**
	 * Called from the login-name document listener on every edit. It renames the selected user in
	 * uadmin, turns failures into status messages, and reselects the user on success so it stays
	 * selected and scrolled into view after any re-sort.
	 */
	private void setLoginName() { 
		User usr = (User)listItems.getSelectedValue(); 
		if (usr==null) return; 
		String entered = tfLoginName.getText(); 
		
		if (!uadmin.setLoginName(this, usr.getKey(), entered)) 
		{
			switch (uadmin.getLastError()) { 
				case UserAdmin.USER_EXISTS: 
					statusBar.setStatus(3,"AdmMsg_UserAlreadyExists"); 
					break; 
				case UserAdmin.INVALID_LOGIN_NAME: 
					statusBar.setStatus(3,"AdmMsg_InvalidLoginName"); 
					break; 
				default: 
					statusBar.setStatus(3,"AdmMsg_FailedToSetUserLoginName"); 
					break; 
			} 
		} 
		else { 
			listItems.setSelectedValue(usr,true); 
			statusBar.setStatus(); 
		} 
	}
	
	/**
	 * Writes the full-name field to the selected user, reporting failure or clearing the status;
	 * it does nothing when no user is selected.
	 */
	private void setFullName() { 
		User usr = (User)listItems.getSelectedValue(); 
		if (usr==null) return; 
		if (!uadmin.setFullName(this, usr.getKey(), tfFullName.getText())) { 
			statusBar.setStatus(3,"AdmMsg_FailedToSetUserFullName"); 
		} 
		else {
			statusBar.setStatus(); 
		} 
	}	
	
	/**
	 * Writes the initials and maps each known error code from uadmin to its own status message.
	 * The INITIALS_IN_USE case also beeps.
	 */
	private void setInitials() { 
		User usr = (User)listItems.getSelectedValue(); 
		if (usr==null) return; 
		if (!uadmin.setInitials(this, usr.getKey(), tfInitials.getText())) { 
				switch (uadmin.getLastError()) { 
				case 1: 
					statusBar.setStatus(3,"AdmMsg_InitialsAlreadyExist"); 
					break; 
				case UserAdmin.INVALID_INITIALS: 
					statusBar.setStatus(3,"AdmMsg_InvalidInitials"); 
					break; 
				case UserAdmin.USER_KEY_UPDATE_FAILED: 
					statusBar.setStatus(3,"AdmMsg_UserKeyUpdateToGroupFailed"); 
					break; 
				case UserAdmin.USER_HAS_DOCUMENTS: 
					statusBar.setStatus(3,"AdmMsg_UserHasDocuments"); 
					break; 
				case UserAdmin.INITIALS_IN_USE: 
					statusBar.setStatus(3,"AdmMsg_InitialsInUse"); 
					Toolkit.getDefaultToolkit().beep(); 
					break; 
				default: 
					statusBar.setStatus(3,"AdmMsg_FailedToSetUserInitials"); 
					break; 
			} 
		} 
		else  {
			statusBar.setStatus(); 
		}
	}	
		
		/**
		 * Writes the e-mail field to the selected user, reporting the outcome in the status bar.
		 */
		private void setEMail() { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			if (!uadmin.setEMail(this, usr.getKey(), tfEMail.getText())) { 
				statusBar.setStatus(3,"AdmMsg_FailedToSetUserEMail"); 
			} 
			else {
				statusBar.setStatus(); 
			}
		}	
		
		private void setInfo() { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			if (!uadmin.setInfo(this, usr.getKey(), tfInfo.getText())) { 
					statusBar.setStatus(3,"AdmMsg_FailedToSetUserInfo"); 
			} 
			else  {
				statusBar.setStatus(); 
			}
		}	
		
		/**
		 * Writes the enabled check box to the selected user's enabled flag.
		 */
		private void setEnabled() { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			if (!uadmin.setEnabled(this, usr.getKey(), cbEnabled.isSelected())) { 
					statusBar.setStatus(3,"AdmMsg_FailedToSetUserEnabled"); 
			} 
			else  {
				statusBar.setStatus(); 
			}
		}	
		
		/**
		 * Writes the editor check box to the selected user's edit-documents flag.
		 */
		private void setEditDocs() { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			if (!uadmin.setEditDocs(this, usr.getKey(), cbEnableEditor.isSelected())){ 
					statusBar.setStatus(3,"AdmMsg_FailedToSetUserEditDocs"); 
			} 
			else  {
				statusBar.setStatus(); 
			}
		}	
		

		/**
		 * Writes the BOM check box to the selected user's allow-BOM flag.
		 */
		private void setAllowBOM() { 
		    User usr = (User)listItems.getSelectedValue(); 
		    if (usr==null) return; 
		    if (!uadmin.setAllowBOM(this, usr.getKey(), cbAllowBOM.isSelected())){ 
		            statusBar.setStatus(3,"admMsg_FailedToSetAllowBOM"); 
		    } 
		    else  {
		        statusBar.setStatus(); 
		    }
		}       		
		
		
		/**
		 * Writes the edit-own flag from the lock-interface check box, inverted so the two stay
		 * opposite.
		 */
		private void setEditOwn() { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			if (!uadmin.setEditOwn(this, usr.getKey(), !cbLockInterface.isSelected())) { 
					statusBar.setStatus(3,"AdmMsg_FailedToSetUserEditOwn"); 
			} 
			else {
				statusBar.setStatus(); 
			}
		}	
		
		/**
		 * Runs on every keystroke in either password field. It compares the encoded values and
		 * stores the password only once both are filled in and equal.
		 */
		private void setPassword() { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			String pw1 = base.encode(new String(pfPassword1.getPassword()).getBytes(Charset.forName("UTF-8"))); 
			String pw2 = base.encode(new String(pfPassword2.getPassword()).getBytes(Charset.forName("UTF-8"))); 
			// When both encoded values are empty, any previous password warning is simply cleared.
			if (pw1.equals("") && pw2.equals("")) { 
				statusBar.setStatus(); 
				return; 
			} 
			// Only one field filled in gives a confirmation warning at status level 2 rather than
			// 3.
			if (pw1.equals("") || pw2.equals("")) { 
				statusBar.setStatus(2,"AdmMsg_PasswordNeedsConfirmation"); 
				return; 
			} 
			// While typing the confirmation, each partial entry is reported as a mismatch. For
			// example, with "abc" in the first field, typing "a" and "ab" into the second gives a
			// mismatch, and "abc" stores the password.
			if (!pw1.equals(pw2)) { 
				statusBar.setStatus(3,"AdmMsg_PasswordsDontMatch"); 
				return; 
			} 
			if (!uadmin.setPassword(this, usr.getKey(), pw1)){ 
				statusBar.setStatus(3,"AdmMsg_FailedToSetUserPassword"); 
			} 
			else  {
				statusBar.setStatus();
			}
		}	
		
		/**
		 * Adds the selected user to each group in turn and stops at the first one gadmin refuses.
		 * Groups added before the refusal remain added.
		 */
		private boolean addGroups(Object[] items) { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return false; 
			for (int i=0;i<items.length;i++) { 
				if (!gadmin.addUserGroup(this, usr.getKey(), (String)items[i])) { 
					statusBar.setStatus(3,"AdmMsg_NoPermissionToAddAnotherGroupAdmin"); 
					return false; 
				} 
			} 
			statusBar.setStatus();
			return true;
		}	
		
		/**
		 * Events whose source is this panel are ignored, because the swap list already shows the
		 * change it made itself.
		 */
		private void addGroupEvent(GroupUserAdminEvent event) { 
			if (event.getSource()==this) return; 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			slGroups.setItemSelected(event.getGroupName(),true); 
		}	
		
		/**
		 * Convenience overload that removes the groups and always clears the status bar.
		 */
		private void removeGroups(Object[] items) {
		    removeGroups(items, true);
		}
		
		/**
		 * Removes the selected user from each listed group. Results of removeUserGroup are not
		 * checked, and the status bar is cleared only when setStatusBar is true.
		 */
		private void removeGroups(Object[] items, boolean setStatusBar) { 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			for (int i=0;i<items.length;i++) { 
				gadmin.removeUserGroup(this, usr.getKey(), (String)items[i]); 
			}
			if (setStatusBar) {
			    statusBar.setStatus(); 
			}
		}	
		
		/**
		 * Unticks a group in the swap list when another component removes the selected user from
		 * it.
		 */
		private void removeGroupEvent(GroupUserAdminEvent event) { 
			if (event.getSource()==this) return; 
			User usr = (User)listItems.getSelectedValue(); 
			if (usr==null) return; 
			slGroups.setItemSelected(event.getGroupName(),false); 
		}	
		
		/**
		 * Renames a group in the swap list when another component changes its name; changes made
		 * by this panel are ignored.
		 */
		private void groupChangedEvent(GroupAdminEvent event) { 
			if (event.getSource()==this) return; 
			slGroups.changeItem(event.getGroupName(),event.getNewName()); 
		}

		/**
		 * Reloads the form from the current selection with inSelect set, so the reload writes
		 * nothing back.
		 */
		public void refresh() {
			inSelect = true;
			selectUser();
			inSelect = false;
		}


		/**
		 * Copying just hands over the selected User object; paste builds the duplicate later from
		 * it.
		 */
		public Object copy() {
		    return listItems.getSelectedValue();
		}


	   /**
	    * Duplicates a copied user under login name and initials prefixed with "Copy of ". It
	    * copies the profile fields, flags and group memberships, then selects the new user.
	    */
	   public void paste(Object o) {
	        int newKey;
	        
	        User user = ((User)o);
	        int key = user.getKey();
	        newKey = uadmin.createUser(this,"Copy of "+uadmin.getLoginName(key),
	            "Copy of "+uadmin.getInitials(key));
	        // A zero key means creation failed, for example because the "Copy of" name already
	        // exists; nothing else is copied.
	        if (newKey==0) {
	            statusBar.setStatus(3,"AdmMsg_FailedToCreateUser");
	            return;
	        }
	        uadmin.setFullName(this,newKey,uadmin.getFullName(key));
	        uadmin.setEMail(this,newKey,uadmin.getEMail(key));
	        uadmin.setInfo(this,newKey,uadmin.getInfo(key));
                uadmin.setEditDocs(this,newKey,uadmin.getEditDocs(key));
                uadmin.setAllowBOM(this,newKey,uadmin.getAllowBOM(key));
                // The edit-own flag is copied as stored, so no inversion is needed here, unlike
                // the check-box path.
                uadmin.setEditOwn(this,newKey,uadmin.getEditOwn(key));
	        uadmin.setEnabled(this,newKey,uadmin.getEnabled(key));
	        // A null group vector is treated the same as an empty one by the loop guard.
	        Vector groupNames = gadmin.getUserGroups(key);
	        for (int x=0;groupNames!=null && x<groupNames.size();x++)
	            gadmin.addGroupUser(this,(String)groupNames.get(x), newKey);
	        listItems.setSelectedValue(new User(controller,newKey),true);
	    }

	   
	   /**
	    * Dumps every selected user through uadmin.getDump and renders the dump as text using the
	    * "admin/default_export" template.
	    */
	   public String copyToClipboard(){
	       RavaRavaDataData rrdd = uadmin.getDump(listItems.getSelectedValues());
	       return controller.getXML(rrdd, "admin/default_export").toString();
	    }

	/**
	 * Recreates each user found in clipboard text as a "Copy of" user, restoring profile fields,
	 * flags and groups. It stops at the first user that cannot be created, and users already
	 * created stay in place.
	 */
	public void pasteFromClipboard(String data) {
	        int newKey;
	       
	        // Parses the text back into a nested data structure with one entry per user; each
	        // entry is read by field name below.
	        RavaRavaDataData rrdd = controller.getRRDD(data);
                Iterator iter = rrdd.getRavaRavaDataDataNames();
                while (iter.hasNext()) {
                        String name = (String)iter.next();
                        RavaRavaDataData rrddUser = (RavaRavaDataData)rrdd.get(name); 
                        newKey = uadmin.createUser(this,"Copy of "+rrddUser.getSearchValue("LoginName"),
                            "Copy of "+rrddUser.getSearchValue("Initials"));
                        if (newKey==0) {
                                statusBar.setStatus(3,"AdmMsg_FailedToCreateUser");
                                return;
                        }
                        // The profile fields are cast to string or boolean data;
                        // getSearchValue("") and getValue(false) supply the fallback passed in.
                        uadmin.setFullName(this,newKey,((RavaStringData)rrddUser.get("FullName")).getSearchValue(""));
                        uadmin.setEMail(this,newKey,((RavaStringData)rrddUser.get("EMail")).getSearchValue(""));
                        uadmin.setInfo(this,newKey,((RavaStringData)rrddUser.get("Info")).getSearchValue(""));
                        uadmin.setEditDocs(this,newKey,((RavaBooleanData)rrddUser.get("Editor")).getValue(false));
                        uadmin.setAllowBOM(this,newKey,((RavaBooleanData)rrddUser.get("BOM")).getValue(false));
                        uadmin.setEditOwn(this,newKey,((RavaBooleanData)rrddUser.get("Locked")).getValue(false));
                        uadmin.setEnabled(this,newKey,((RavaBooleanData)rrddUser.get("Enabled")).getValue(false));
                        // Groups named in the data but not yet present are offered for creation.
                        // If the user declines, the group is skipped and the user is not added to
                        // it.
                        RavaRavaDataData groups = (RavaRavaDataData)rrddUser.get("GroupsOfUser");
                        Iterator groupsIterator = groups.getRavaRavaDataDataNames();
                        boolean yesToAll = false;
                        while (groupsIterator.hasNext()) {
                                RavaRavaDataData group = (RavaRavaDataData)groups.get((String)groupsIterator.next());
                                String groupName = group.getSearchValue("GroupName");
                                if  (!controller.getGroupAdmin().groupNameExists(groupName)) {
                                        if (!controller.getApplication().messages.askQuestion("Group '"+groupName+"' doesn't exist. Create it?", true)) {
                                                continue;
                                        } else {
                                                controller.getGroupAdmin().createGroup(this,groupName);
                                        }
                                }
                                gadmin.addGroupUser(this,groupName, newKey);
                        }
                        // Each created user is selected in turn, so the last one pasted ends up
                        // selected.
                        listItems.setSelectedValue(new User(controller,newKey),true);
                    } 
	}
	
	/**
	 * List model holding one User per user key in uadmin. It starts from uadmin's current users
	 * and then applies each add, remove, change, rekey or bulk-reload event, notifying its own
	 * listeners.
	 */
	private class UserListModel implements ListModel { 
		Vector users = new Vector(); 
		Vector listeners = new Vector(); 

		public UserListModel() { 
			// Initial load passes event=false, because no list listeners are registered yet.
			for (int i=0;i<uadmin.getNumberOfUsers();i++) addUserToList(uadmin.getKey(i),false); 
			uadmin.addUserAdminListener(new UserAdminListener() { 
				public void userAdded(UserAdminEvent event) { addUserToList(event.getUserKey(),true); }
				public void userRemoved(UserAdminEvent event) { removeUserFromList(event.getUserKey()); }
				public void userChanged(UserAdminEvent event) { updateUserInList(event.getUserKey()); }
				public void usersChanged(UserAdminEvent event) { changeContents(); } 
				public void userKeyChanged(UserAdminEvent event) { 
					updateUserKeyInList(event.getUserKey(),event.getNewUserKey()); 
				} 
			}); 
		}
		public int getSize() { return users.size(); } 
		public Object getElementAt(int index) { return users.elementAt(index); }
		public void addListDataListener(ListDataListener l) { listeners.add(l); } 
		public void removeListDataListener(ListDataListener l) { listeners.remove(l); } 
		/**
		 * Appends at the end and, when event is true, reports a one-row INTERVAL_ADDED at the new
		 * last index.
		 */
		private void addUserToList(int key, boolean event) { 
			users.add(new User(controller,key)); 
			if (event) fireListDataEvent(ListDataEvent.INTERVAL_ADDED,users.size()-1); 
		} 
		/**
		 * Removes every entry with the key. The index is stepped back after each removal so the
		 * element that moved into slot i is checked too, which also handles duplicates.
		 */
		private void removeUserFromList(int key) { 
			for (int i=0;i<users.size();i++) 
			if (((User)users.get(i)).getKey()==key) { 
				users.removeElementAt(i); 
				fireListDataEvent(ListDataEvent.INTERVAL_REMOVED,i); 
				i--; 
			} 
		} 
		/**
		 * Refreshes the cached login name and enabled flag of matching entries, which the sort
		 * order and the italic rendering depend on.
		 */
		private void updateUserInList(int key) { 
			for (int i=0;i<users.size();i++) 
			if (((User)users.get(i)).getKey()==key) { 
				((User)users.get(i)).setLoginName(uadmin.getLoginName(key)); 
				((User)users.get(i)).setEnabled(uadmin.getEnabled(key)); 
				fireListDataEvent(ListDataEvent.CONTENTS_CHANGED,i); 
			} 
		} 
		/**
		 * Rewrites the key in place and reports the row as changed, so the list keeps its position
		 * for that user.
		 */
		private void updateUserKeyInList(int oldKey, int newKey) { 
			for (int i=0;i<users.size();i++) 
				if (((User)users.get(i)).getKey()==oldKey) { 
					((User)users.get(i)).setKey(newKey); 
					fireListDataEvent(ListDataEvent.CONTENTS_CHANGED,i); 
				} 
		} 
		/**
		 * Rebuilds from uadmin. When the size changes it reports removal of all old rows and
		 * addition of all new rows; when the size is unchanged it reports a single
		 * CONTENTS_CHANGED. For example, 3 to 5 users gives removed 0..2 and added 0..4, while 4
		 * to 4 gives changed 0..3.
		 */
		private void changeContents() { 
			int oldsize = users.size();
			int newsize = uadmin.getNumberOfUsers();
			// Nothing to report when the list was and stays empty, which also avoids a changed
			// event for the range 0..-1.
			if (oldsize==0 && newsize==0) return; 
			if (oldsize>0) { 
				users.removeAllElements(); 
				if (newsize!=oldsize) fireListDataEvent(ListDataEvent.INTERVAL_REMOVED,0,oldsize-1); 
			} 
			if (newsize>0) { 
				for (int i=0;i<newsize;i++) 
					addUserToList(uadmin.getKey(i),false); 
				if (newsize!=oldsize) fireListDataEvent(ListDataEvent.INTERVAL_ADDED,0,newsize-1); 
			} 
			if (newsize==oldsize) fireListDataEvent(ListDataEvent.CONTENTS_CHANGED,0,newsize-1); 
		} 
		/**
		 * Single-row form of the notification, with both ends of the interval the same.
		 */
		private void fireListDataEvent(int type, int pos) { 
			fireListDataEvent(type,pos,pos); 
		} 
		private void fireListDataEvent(int type, int pos0, int pos1) { 
			ListDataEvent event = new ListDataEvent(this,type,pos0,pos1); 
			fireListDataEvent(event); 
		} 
		/**
		 * Dispatches the event by type to every registered listener, in registration order.
		 */
		private void fireListDataEvent(ListDataEvent event) { 
			for (int i=0;i<listeners.size();i++) { 
				ListDataListener listener = (ListDataListener)listeners.elementAt(i); 
				switch (event.getType()) { 
					case ListDataEvent.CONTENTS_CHANGED: listener.contentsChanged(event); break; 
					case ListDataEvent.INTERVAL_ADDED: listener.intervalAdded(event); break; 
					case ListDataEvent.INTERVAL_REMOVED: listener.intervalRemoved(event); break; 
				} 
			} 
		} 
	}
	
	/**
	 * Wraps the default renderer and only adjusts the font style: italic for disabled users,
	 * non-italic for enabled ones.
	 */
	private class UserListCellRenderer implements ListCellRenderer { 
		private DefaultListCellRenderer cr; 
		public UserListCellRenderer() { 
			cr = new DefaultListCellRenderer(); 
		} 
		public Component getListCellRendererComponent(JList list, Object value, 
					int index, boolean isSelected, boolean cellHasFocus) { 
			Component c = cr.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus); 
			Font f = c.getFont(); 
			if (f!=null) { 
				if (((User)value).isUserEnabled()) { 
					// Bit masking keeps the other style bits. For example, BOLD|ITALIC becomes
					// BOLD for an enabled user, and BOLD becomes BOLD|ITALIC for a disabled one.
					c.setFont(f.deriveFont(f.getStyle() & ~Font.ITALIC)); 
				} 
				else { 
					c.setFont(f.deriveFont(f.getStyle() | Font.ITALIC)); 
				} 
			} 
			return c; 
		} 
	}
	
	/**
	 * Overrides how the filtered model follows additions and changes in the base model. positions
	 * maps each base index to its visible index, or to -1 when the row is hidden.
	 */
	private class FilteredUserListModel extends RavaFilteredListModel { 
		public FilteredUserListModel(ListModel model) { super(model); } 
			/**
			 * Each added base row is appended to the visible items and recorded at the next
			 * positions slot. For example, with 4 base rows and 3 visible, the new row gets
			 * positions[4] = 3. Rows are taken as appended at the end, which matches how
			 * UserListModel adds them.
			 */
			protected void addInterval(ListDataEvent event) { 
				int i0 = event.getIndex0(); 
				int i1 = event.getIndex1(); 
				// The index range is normalised so it is processed from low to high whichever
				// order the event gave.
				if (i1<i0) { int i = i0; i0 = i1; i1 = i; } 
				for (int i=i0;i<=i1;i++) { 
					int[] newpos = new int[positions.length+1]; 
					for (int j=0;j<positions.length;j++) newpos[j] = positions[j]; 
					items.addElement(listModel.getElementAt(i));
					newpos[positions.length] = items.size()-1;
					positions = newpos; 
					fireListDataEvent(ListDataEvent.INTERVAL_ADDED,items.size()-1,items.size()-1); 
				} 
			} 
			/**
			 * Changed base rows are copied into their visible slots; rows whose position is -1 are
			 * hidden and are skipped without an event.
			 */
			protected void changeContents(ListDataEvent event) { 
				int i0 = event.getIndex0(); 
				int i1 = event.getIndex1(); 
				if (i1<i0) { int i = i0; i0 = i1; i1 = i; } 
				for (int i=i0;i<=i1;i++) { 
					if (positions[i]>-1) { 
						items.setElementAt(listModel.getElementAt(i),positions[i]); 
						fireListDataEvent(ListDataEvent.CONTENTS_CHANGED,positions[i],positions[i]); 
					} 
			} 
		} 
	}
	
	/**
	 * Case-insensitive substring match over login name, full name, initials, e-mail and info, each
	 * read fresh from uadmin.
	 */
	private class UserListFilter implements RavaFilter { 
		String filter; 
		public boolean accept(Object object) { 
			// A null or empty filter accepts every user.
			if (filter==null || filter.equals("")) return true; 
			User usr = ((User)object); 
			// The filter is already lower case from setFilter, so only the user's values are
			// lowered here. For example, "ann" matches the full name "JoAnn".
			if ((uadmin.getLoginName(usr.getKey()).toLowerCase().indexOf(filter)>-1) || 
					(uadmin.getFullName(usr.getKey()).toLowerCase().indexOf(filter)>-1) || 
					(uadmin.getInitials(usr.getKey()).toLowerCase().indexOf(filter)>-1) || 
					(uadmin.getEMail(usr.getKey()).toLowerCase().indexOf(filter)>-1) || 
					(uadmin.getInfo(usr.getKey()).toLowerCase().indexOf(filter)>-1)) return true; 
			return false; 
		} 
		
		public void setFilter(String filter) { 
			this.filter = (filter!=null?filter.toLowerCase():null); 
		} 
	} 
	
	/**
	 * Sends insert, remove and attribute changes alike to a single update method.
	 */
	private abstract class TextFieldListener implements DocumentListener { 
		public abstract void update(DocumentEvent e); 
		public void changedUpdate(DocumentEvent e) {update(e);} 
		public void insertUpdate(DocumentEvent e) {update(e);}
		public void removeUpdate(DocumentEvent e) {update(e);}
	} 
	
	/**
	 * Import options that the progress dialog reads while it runs; ImportUsersDialog supplies
	 * them.
	 */
	private interface ImportParams { 
		public String getFileName(); 
		public boolean isConfirmEachSet(); 
		public boolean isPasswordsSet(); 
		public boolean isNoGroupsSet(); 
		public int getInvalidGroupAction(); 
		public int getErrorAction(); 
	} 
	/**
	 * Modal options dialog for an import. ok is true only after Continue has confirmed that the
	 * file can be opened; Cancel and closing the window leave it false.
	 */
	private class ImportUsersDialog extends RavaDialog implements ImportParams { 
		private JTextField tfFileName; 
		private RavaCheckBox cbConfirmEach; 
		private RavaCheckBox cbDontCreateUsers; 
		private RavaCheckBox cbPasswords; 
		private RavaCheckBox cbNoGroups; 
		private RavaRadioButton rbConfirm; 
		private RavaRadioButton rbSkip; 
		private RavaRadioButton rbCancel; 
		private RavaRadioButton rbIgnoreIG; 
		private RavaRadioButton rbCreateIG; 
		private RavaRadioButton rbErrorIG; 
		private JFileChooser chooser; 
		private RavaButton btnContinue; 
		private RavaButton btnCancel; 
		private boolean ok; 
		
		public ImportUsersDialog(JFrame parent, JComponent parentWindow) { 
			super(parent,"AdmUsr_LblImportUsers",true); 
			
			tfFileName = new JTextField(); 
			JButton btnBrowse = new JButton("..."); 
			JPanel panel0 = new JPanel(); 
			panel0.setLayout(new BorderLayout()); 
			panel0.add(tfFileName,BorderLayout.CENTER); 
			panel0.add(btnBrowse,BorderLayout.EAST); 
			
			cbConfirmEach = new RavaCheckBox("AdmUsr_ChkConfirmEach"); 
			cbDontCreateUsers = new RavaCheckBox("AdmUsr_ChkDontCreateUsers"); 
			cbPasswords = new RavaCheckBox("AdmUsr_ChkSetPasswords"); 
			cbNoGroups = new RavaCheckBox("AdmUsr_ChkDontSetGroups"); 
			
			rbCancel = new RavaRadioButton("AdmUsr_RadCancel",true); 
			rbConfirm = new RavaRadioButton("AdmUsr_RadConfirm",false); 
			rbSkip = new RavaRadioButton("AdmUsr_RadSkip",false); 
			rbErrorIG = new RavaRadioButton("AdmUsr_RadError",true); 
			rbIgnoreIG = new RavaRadioButton("AdmUsr_RadIgnore",false); 
			rbCreateIG = new RavaRadioButton("AdmUsr_RadCreate",false); 
			
			// Each group makes its radio buttons mutually exclusive: bg1 holds the on-error choice
			// and bg2 the unknown-group choice.
			ButtonGroup bg1 = new ButtonGroup(); 
			bg1.add(rbCancel); 
			bg1.add(rbSkip); 
			
			ButtonGroup bg2 = new ButtonGroup(); 
			bg2.add(rbErrorIG); 
			bg2.add(rbIgnoreIG); 
			bg2.add(rbCreateIG); 
			
			// Labels and blank placeholder panels go into panel1 and the matching controls into
			// panel2, in the same order, so each label sits beside its control.
			JPanel panel1 = new JPanel(); 
			panel1.setBorder(new EmptyBorder(5,5,5,5)); 
			panel1.setLayout(new GridLayout(0,2)); 
			JPanel panel2 = new JPanel(); 
			panel2.setBorder(new EmptyBorder(5,5,5,5)); 
			panel2.setLayout(new GridLayout(0,2)); 
			
			panel1.add(new RavaLabel("AdmUsr_LblFileName")); 
			panel2.add(panel0); 
			panel1.add(new JPanel()); 
			panel2.add(cbConfirmEach); 
			panel1.add(new JPanel()); 
			panel2.add(cbPasswords); 
			panel1.add(new JPanel()); 
			panel2.add(cbNoGroups); 
			panel1.add(new RavaLabel("AdmUsr_LblInvalidGroups")); 
			panel2.add(rbErrorIG); 
			panel1.add(new JPanel()); 
			panel2.add(rbIgnoreIG); 
			panel1.add(new JPanel()); 
			panel2.add(rbCreateIG); 
			panel1.add(new RavaLabel("AdmUsr_LblOnError")); 
			panel2.add(rbCancel); 
			panel1.add(new JPanel()); 
			panel2.add(rbSkip); 
			
			JPanel panel3 = new JPanel(); 
			panel3.setLayout(new BorderLayout()); 
			panel3.add(panel1,BorderLayout.WEST); 
			panel3.add(panel2,BorderLayout.CENTER); 
			
			btnContinue = new RavaButton("AdmBtn_Continue"); 
			btnCancel = new RavaButton("AdmBtn_Cancel"); 
			
			JPanel panel4 = new JPanel(); 
			panel4.setLayout(new GridLayout()); 
			panel4.add(btnContinue); 
			panel4.add(btnCancel); 
			JPanel panel5 = new JPanel(); 
			panel5.setBorder(new EmptyBorder(5,5,5,5)); 
			panel5.setLayout(new BorderLayout()); 
			panel5.add(panel4,BorderLayout.EAST); 
			
			getContentPane().setLayout(new BorderLayout()); 
			getContentPane().add(panel3,BorderLayout.NORTH); 
			getContentPane().add(panel5,BorderLayout.SOUTH); 
			
			btnContinue.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doContinue(); } 
			}); 
			btnCancel.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doCancel(); } 
			}); 
			
			btnBrowse.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doBrowse(); } 
			}); 
		    
			tfFileName.getDocument().addDocumentListener(new TextFieldListener() { 
				public void update(DocumentEvent e) { doUpdate(); } 
			}); 
			
			// One listener re-runs doUpdate whenever an option changes.
			ActionListener l = new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doUpdate(); } 
			}; 
			cbConfirmEach.addActionListener(l); 
			cbPasswords.addActionListener(l); 
			cbNoGroups.addActionListener(l); 
			rbCancel.addActionListener(l); 
			rbConfirm.addActionListener(l); 
			rbSkip.addActionListener(l); 
			rbErrorIG.addActionListener(l); 
			rbIgnoreIG.addActionListener(l); 
			rbCreateIG.addActionListener(l); 
			
			pack(); 
			setLocationRelativeTo(parentWindow); 
			// Sets the initial enabled state; Continue starts disabled because the file name is
			// empty.
			doUpdate(); 
		} 
		
		/**
		 * Resets ok before the modal show, so a reused dialog never reports an earlier
		 * confirmation.
		 */
		public void show() { 
			ok = false; 
			super.show(); 
		} 
		
		/**
		 * The on-error buttons are disabled under confirm-each, where every row is decided by
		 * hand. The unknown-group buttons are disabled when groups are not imported, and Continue
		 * needs a file name.
		 */
		private void doUpdate() { 
			rbCancel.setEnabled(!cbConfirmEach.isSelected()); 
			rbConfirm.setEnabled(!cbConfirmEach.isSelected()); 
			rbSkip.setEnabled(!cbConfirmEach.isSelected()); 
			rbErrorIG.setEnabled(!cbNoGroups.isSelected()); 
			rbIgnoreIG.setEnabled(!cbNoGroups.isSelected()); 
			rbCreateIG.setEnabled(!cbNoGroups.isSelected()); 
			btnContinue.setEnabled(!tfFileName.getText().equals("")); 
		} 
		
		private void doContinue() { 
			if (tfFileName.getText().equals("")) return; 
			try { 
				// The file is only opened and closed at once to prove it exists and can be read;
				// nothing is read, so the charset has no effect here.
				Reader reader = new InputStreamReader(new FileInputStream(tfFileName.getText()), "iso-8859-1"); 
				try { reader.close(); } catch (IOException e) { e.printStackTrace(); } 
			} catch (Exception e) { 
				JOptionPane.showMessageDialog(this,
						Messages.get("AdmDlg_TxtERROR")+"\n\n"+
								Messages.get("AdmUsr_TxtFileNotFound")+"\n"+e.getMessage(),
								Messages.get("AdmUsr_LblImportFailed"),JOptionPane.ERROR_MESSAGE); 
				return; 
			} 
			ok = true; 
			hide(); 
		} 
		
		private void doCancel() { 
			hide(); 
		} 
		
		/**
		 * The chooser is created on first use and reused afterwards, so it reopens in the folder
		 * used last.
		 */
		private void doBrowse() { 
			if (chooser==null) { 
				chooser = new JFileChooser(); 
				chooser.setDialogTitle(Messages.get("AdmUsr_SelectImportFile")); 
	        } 
			if (chooser.showOpenDialog(this)!=JFileChooser.APPROVE_OPTION) return; 
			File f = chooser.getSelectedFile(); 
			if (f==null) return; 
			tfFileName.setText(f.getPath()); 
		} 
		
		public boolean isOk() { 
			return ok; 
		} 
		
		public String getFileName() { 
			return tfFileName.getText(); 
		} 
		
		public boolean isConfirmEachSet() { 
			return cbConfirmEach.isSelected(); 
		} 
		
		public boolean isPasswordsSet() { 
			return cbPasswords.isSelected(); 
		} 
		
		public boolean isNoGroupsSet() { 
			return cbNoGroups.isSelected(); 
		} 
		
		/**
		 * Reports the unknown-group choice: ACT_ERROR, ACT_IGNORE or ACT_CREATE, or ACT_NONE when
		 * no button is selected.
		 */
		public int getInvalidGroupAction() { 
			if (rbErrorIG.isSelected()) return ACT_ERROR; 
			if (rbIgnoreIG.isSelected()) return ACT_IGNORE; 
			if (rbCreateIG.isSelected()) return ACT_CREATE; 
			return ACT_NONE; 
		} 
		
		/**
		 * Reports the on-error choice: ACT_SKIP for Skip, ACT_CANCEL for Cancel, and ACT_NONE for
		 * any other selection.
		 */
		public int getErrorAction() { 
			if (rbSkip.isSelected()) return ACT_SKIP; 
			if (rbCancel.isSelected()) return ACT_CANCEL; 
			return ACT_NONE; 
		} 
	} 
	
	/**
	 * Modal dialog that runs the import on a worker thread. It shows each row in a form and either
	 * accepts rows automatically or waits for Accept, Skip or Cancel. The thread and the buttons
	 * share isRunning and the sync monitor.
	 */
	private class ImportProgressDialog extends RavaDialog { 
		private ImportParams params; 
		private JProgressBar pbImporting; 
		private JTextField tfLoginName; 
		private JTextField tfFullName; 
		private JTextField tfInitials; 
		private JTextField tfEMail; 
		private JTextField tfInfo; 
		private RavaCheckBox cbEnableEditor; 
		private RavaCheckBox cbBOM; 
		private RavaCheckBox cbLockInterface; 
		private JTextField tfPassword; 
		private JTextField tfGroups; 
		private RavaCheckBox cbEnabled; 
		private RavaButton btnAccept; 
		private RavaButton btnSkip; 
		private RavaButton btnCancel; 
		/**
		 * Worker thread created anew for each show(params) call.
		 */
		private Thread importer; 
		/**
		 * Monitor the worker waits on under confirm-each and that the buttons notify. It is
		 * created when the worker starts.
		 */
		private Object sync; 
		/**
		 * Cleared by Cancel or by a fatal row error; the reading and importing loops check it
		 * before each step.
		 */
		private boolean isRunning; 
		private Boolean isNew; 
		private String origName; 
		/**
		 * Staging admins created by the worker; rows are written into them and handed to the
		 * controller only if the run completes.
		 */
		private UserAdmin ua; 
		private GroupUserAdmin gua; 
		
		public ImportProgressDialog(JFrame parent, JComponent parentWindow) { 
			super(parent,"AdmUsr_LblImportUsers",true); 
			
			pbImporting = new JProgressBar(); 
			tfLoginName = new JTextField(); 
			tfFullName = new JTextField(); 
			tfInitials = new JTextField(); 
			tfEMail = new JTextField(); 
			tfInfo = new JTextField(); 
			cbEnableEditor = new RavaCheckBox("AdmUsr_TglEnableEditorLicense"); 
			cbBOM = new RavaCheckBox("AdmUsr_TglBOM"); 
			cbLockInterface = new RavaCheckBox("AdmUsr_TglLockInterface"); 
			tfPassword = new JTextField(); 
			tfGroups = new JTextField(); 
			cbEnabled = new RavaCheckBox("AdmUsr_TglEnabled"); 
			
			JPanel panel1 = new JPanel(); 
			panel1.setBorder(new EmptyBorder(5,5,5,5)); 
			panel1.setLayout(new GridLayout(0,2)); 
			JPanel panel2 = new JPanel(); 
			panel2.setBorder(new EmptyBorder(5,5,5,5)); 
			panel2.setLayout(new GridLayout(0,2)); 
			
			panel1.add(new RavaLabel("AdmUsr_LblImportingUsers")); 
			panel2.add(pbImporting); 
			
			panel1.add(new RavaLabel("AdmUsr_FilLoginName")); 
			panel2.add(tfLoginName); 
			panel1.add(new RavaLabel("AdmUsr_FilFullName")); 
			panel2.add(tfFullName); 
			panel1.add(new RavaLabel("AdmUsr_FilInitials")); 
			panel2.add(tfInitials); 
			panel1.add(new RavaLabel("AdmUsr_FilEMail")); 
			panel2.add(tfEMail); 
			panel1.add(new RavaLabel("AdmUsr_FilUserInfo")); 
			panel2.add(tfInfo); 
			panel1.add(new JPanel()); 
			panel2.add(cbEnableEditor); 
			panel1.add(new JPanel()); 
			panel2.add(cbBOM); 
			panel1.add(new JPanel()); 
			panel2.add(cbLockInterface); 
			panel1.add(new RavaLabel("AdmUsr_FilPassword")); 
			panel2.add(tfPassword); 
			
			panel1.add(new RavaLabel("AdmUsr_FilGroups")); 
			panel2.add(tfGroups); 
			panel1.add(new JPanel()); 
			panel2.add(cbEnabled); 
			
			JPanel panel3 = new JPanel(); 
			panel3.setLayout(new BorderLayout()); 
			panel3.add(panel1,BorderLayout.WEST); 
			panel3.add(panel2,BorderLayout.CENTER); 
			
			btnAccept = new RavaButton("AdmBtn_Accept"); 
			btnSkip = new RavaButton("AdmBtn_Skip"); 
			btnCancel = new RavaButton("AdmBtn_Cancel"); 
			
			JPanel panel4 = new JPanel(); 
			panel4.setLayout(new GridLayout()); 
			panel4.add(btnAccept); 
			panel4.add(btnSkip); 
			panel4.add(btnCancel); 
			JPanel panel5 = new JPanel(); 
			panel5.setBorder(new EmptyBorder(5,5,5,5)); 
			panel5.setLayout(new BorderLayout()); 
			panel5.add(panel4,BorderLayout.EAST); 
			
			getContentPane().setLayout(new BorderLayout()); 
			getContentPane().add(panel3,BorderLayout.NORTH); 
			getContentPane().add(panel5,BorderLayout.SOUTH); 
			
			btnAccept.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doAccept(); } 
			}); 
			btnSkip.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doSkip(); } 
			}); 
			btnCancel.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { doCancel(); } 
			}); 
			
			pack(); 
			setLocationRelativeTo(parentWindow); 
			// The row form and Accept and Skip stay disabled until a row waits for confirmation;
			// Cancel stays enabled.
			setUIEnabled(false); 
		} 
		
		/**
		 * Starts the import and blocks in the modal show until the worker hides the dialog.
		 */
		public void show(ImportParams params) { 
			this.params = params; 
			// init stores the dialog and params and returns the thread, so it can be created and
			// configured in one expression.
			importer = new Thread() { 
				JDialog dialog; 
				ImportParams params; 

                                public Thread init(JDialog theDialog, ImportParams theParams) { 
                                    dialog = theDialog;
                                    params = theParams;
                                    return this;
                                } 
                                   
				public void run() { 
					// The monitor is created before any row is handled, so it exists when the
					// first wait or notify happens.
					sync = new Object(); 
                                        UserLoader loader;
                                        try {
					    // A loader that cannot be built, for example for a missing or unreadable
					    // file, ends the import with a message before anything is staged.
					    loader = new UserLoader(new File(params.getFileName())); 
                                        } catch (Exception e){
                                            e.printStackTrace(); 
					    JOptionPane.showMessageDialog(dialog,
					                    Messages.get("AdmDlg_TxtERROR")+"\n\n"+
					                            Messages.get("AdmUsr_TxtFileNotFound")+"\n"+e.getMessage(),
					                            Messages.get("AdmUsr_LblImportFailed"),JOptionPane.ERROR_MESSAGE); 
					            dialog.hide(); 
					            return; 
                                        }
					pbImporting.setStringPainted(true); 
                                        // While reading, the progress bar measures loader position
                                        // against file length; later it is switched to a count of
                                        // users.
                                        pbImporting.setMaximum((int)loader.getLength());
					pbImporting.setValue(0);
					pbImporting.setString(Messages.get("AdmUsr_LblInitializing")); 
					// of the controller's own kinds, so that RemoteAdmin reads and commits them through the server
					ua = controller instanceof RemoteAdminController ? new RemoteUserAdmin((RemoteAdminController)controller, new Vector()) : new UserAdmin(controller, new Vector()); 
					gua = controller instanceof RemoteAdminController ? new RemoteGroupUserAdmin((RemoteAdminController)controller, new Vector(), app) : new GroupUserAdmin(controller, new Vector(), app); 
					pbImporting.setString(Messages.get("AdmUsr_LblReadingFile")); 
					Vector users = new Vector(); 
					Hashtable index = new Hashtable(); 
					try { 
						// Every row is read into memory before any is imported, and reading stops
						// early if Cancel is pressed.
						while (isRunning && loader.nextUser()) { 
                                                        pbImporting.setValue((int)loader.getPosition());
							ImportedUser user = new ImportedUser(loader); 
							users.add(user); 
							// Indexes rows by login name; rows without one are not indexed, and a
							// later row with the same name replaces the earlier entry.
							if (user.loginName != null) index.put(user.loginName,user); 
						} 
                                                pbImporting.setValue((int)loader.getPosition());
					} 
                                        catch (IOException e) { 
						e.printStackTrace(); 
						JOptionPane.showMessageDialog(dialog,
								Messages.get("AdmDlg_TxtERROR")+"\n\n"+
								Messages.get("AdmUsr_TxtErrorReadingFile")+"\n"+e.getMessage(),
								Messages.get("AdmUsr_LblImportFailed"),JOptionPane.ERROR_MESSAGE); 
						dialog.hide(); 
						return; 
                                        }
					catch(LoaderException e) { 
						e.printStackTrace();
                                                JOptionPane.showMessageDialog(dialog,
                                                                Messages.get("AdmDlg_TxtERROR")+"\n\n"+
                                                                Messages.get("AdmUsr_TxtParseError")+"\n"+e.getMessage(),
                                                                Messages.get("AdmUsr_LblImportFailed"),JOptionPane.ERROR_MESSAGE); 
                                                dialog.hide(); 
						return; 
                                        } 
					// Import phase. For example, with 40 rows the bar reads "1/40" up to "40/40",
					// and Cancel stops the loop before the next row.
					if (isRunning) { 
						pbImporting.setString("0%: 0/"+users.size()); 
						pbImporting.setValue(0); 
						pbImporting.setMaximum(users.size()); 
						for (int i=0;isRunning && i<users.size();i++) { 
							pbImporting.setValue(i+1); 
							pbImporting.setString((i+1)+"/"+users.size());
							importUser((ImportedUser)users.elementAt(i)); 
						} 
					} 
					
					// Only a run that was never cancelled commits. Cancel is disabled first so it
					// cannot be pressed during the update, and then the staged users and
					// memberships are merged into the controller's admins.
					if (isRunning) { 
						btnCancel.setEnabled(false);
						controller.getUserAdmin().updateUserAdmin(dialog, ua); 
						controller.getGroupUserAdmin().updateGroupUserAdmin(dialog, gua); 
					} 
					// Hiding ends the modal show in show(params), on success, on cancel and on
					// every error path.
					dialog.hide(); 
				} 
			}.init(this,params); 
			// Set before the worker starts, because the worker's loops require it to be true.
			isRunning = true; 
			// started from the modal show's event loop, so the importer's hide() never comes before the show
			SwingUtilities.invokeLater(new Runnable() { public void run() { importer.start(); } }); 
			// Modal; returns only after the worker calls hide.
			super.show(); 
		} 
		
		/**
		 * Switches the row form and the Accept and Skip buttons together; Cancel is never disabled
		 * here.
		 */
		private void setUIEnabled(boolean enabled) { 
			tfLoginName.setEnabled(enabled); 
			tfFullName.setEnabled(enabled); 
			tfInitials.setEnabled(enabled); 
			tfEMail.setEnabled(enabled); 
			tfInfo.setEnabled(enabled); 
			cbEnableEditor.setEnabled(enabled); 
			cbBOM.setEnabled(enabled); 
			cbLockInterface.setEnabled(enabled); 
			tfPassword.setEnabled(enabled); 
			tfGroups.setEnabled(enabled); 
			cbEnabled.setEnabled(enabled); 
			btnAccept.setEnabled(enabled); 
			btnSkip.setEnabled(enabled); 
		} 
		
		/**
		 * Validates and imports the row currently in the form. On an error it shows a message when
		 * on-error is Cancel or confirm-each is on, and returns without notifying, so a waiting
		 * worker stays on the row. Without confirm-each, a shown error also sets isRunning false.
		 * Only full success notifies sync.
		 */
		private void doAccept() { 
			String loginName = tfLoginName.getText(); 
			String fullName = tfFullName.getText(); 
			String initials = tfInitials.getText(); 
			String eMail = tfEMail.getText(); 
			String info = tfInfo.getText(); 
			String password = tfPassword.getText(); 
			boolean editor = cbEnableEditor.isSelected(); 
			boolean uiLocked = cbLockInterface.isSelected(); 
			// The groups text is split back into names by StringList, the same class importUser
			// used to join them.
			Vector groups = (new StringList(tfGroups.getText())).getVector(); 
			boolean dEnabled = cbEnabled.isSelected(); 
			// Rejects the row when the login name is empty or already known to the panel's uadmin.
			if (loginName.equals("") || uadmin.loginNameExist(loginName)) { 
				System.out.println("No login name specified"); 
				// With on-error set to Skip and no confirm-each, the row is dropped silently and
				// the import continues.
				if (params.getErrorAction()==ACT_CANCEL || params.isConfirmEachSet()) { 
					JOptionPane.showMessageDialog(this,
							Messages.get("AdmDlg_TxtERROR")+"\n\n"+
							"- "+Messages.get("AdmUsr_TxtNoLoginNameSpecified")+"\n"+"- "+Messages.get("AdmUsr_TxtLoginNameExists"),
							Messages.get("AdmUsr_LblImportUserFailed"),JOptionPane.ERROR_MESSAGE); 
					if (!params.isConfirmEachSet()) isRunning = false; 
				} 
				return; 
			} 
			
			// Initials are checked the same way, after the login name.
			if (initials.equals("") || uadmin.initialsExist(initials)) { 
				System.out.println("No initials specified"); 
				if (params.getErrorAction()==ACT_CANCEL || params.isConfirmEachSet()) { 
					JOptionPane.showMessageDialog(this,
							Messages.get("AdmDlg_TxtERROR")+"\n\n"+
							"- "+Messages.get("AdmUsr_TxtNoInitialsSpecified")+"\n"+"- "+Messages.get("AdmUsr_TxtInitialsExists"),
							Messages.get("AdmUsr_LblImportUserFailed")+" ("+loginName+")",JOptionPane.ERROR_MESSAGE); 
					if (!params.isConfirmEachSet()) isRunning = false; 
				} 
				return; 
			} 
			
			// Groups are checked before anything is written. An unknown group is either created
			// immediately in the controller's group admin, passed over under Ignore, or ends the
			// row under Error.
			if (groups!=null && !params.isNoGroupsSet()) { 
				for (int i=0;i<groups.size();i++) { 
					String g = (String)groups.elementAt(i); 
					if (controller.getGroupAdmin().getIndexOf(g)<0) { 
						System.out.println("Unknown group "+g); 
						if (params.getInvalidGroupAction()==ACT_CREATE) { 
							controller.getGroupAdmin().createGroup(this,g);
						} 
						else if (params.getInvalidGroupAction()==ACT_ERROR) { 
							if (params.getErrorAction()==ACT_CANCEL || params.isConfirmEachSet()) { 
								JOptionPane.showMessageDialog(this,
										Messages.get("AdmDlg_TxtERROR")+"\n\n"+
										Messages.get("AdmUsr_TxtGroupNotFound")+": "+g+"\n",
										Messages.get("AdmUsr_LblImportUserFailed")+" ("+loginName+")",JOptionPane.ERROR_MESSAGE); 
								if (!params.isConfirmEachSet()) isRunning = false; 
		        			} 
							return; 
						} 
					} 
				} 
			} 
			
			// The staging admin is searched first, so a user already staged under the same login
			// name and initials is updated instead of created again.
			int key = ua.getUserKeyByLoginAndInitials(loginName,initials); 
			if (key==0) { 
				System.out.println("[UsersPanel] User does not exists. Creating..."); 
				key = ua.createUser(this,loginName,initials);
				if (key==0) { 
					System.out.println("User "+loginName+" not created"); 
					if (params.getErrorAction()==ACT_CANCEL || params.isConfirmEachSet()) { 
						JOptionPane.showMessageDialog(this,
								Messages.get("AdmDlg_TxtERROR")+"\n\n"+
								Messages.get("AdmUsr_TxtCreateUserFailed")+": "+loginName+"\n",
								Messages.get("AdmUsr_LblImportUserFailed")+" ("+loginName+")",JOptionPane.ERROR_MESSAGE); 
						if (!params.isConfirmEachSet()) isRunning = false; 
					} 
					return; 
				} 
			} 
			
			// Empty text fields are not written, so they never overwrite values already staged for
			// a reused user.
			if (!fullName.equals("")) ua.setFullName(this,key,fullName);
			if (!eMail.equals("")) ua.setEMail(this,key,eMail); 
			if (!info.equals("")) ua.setInfo(this,key,info); 
			// A password is written only when there is one and the import-passwords option is on.
			// It is encoded exactly as setPassword encodes it in the panel.
			if (!password.equals("") && params.isPasswordsSet()) { 
				password = base.encode((new String(password)).getBytes(Charset.forName("UTF-8"))); 
				ua.setPassword(this,key,password); 
			} 
			ua.setEditDocs(this,key,cbEnableEditor.isSelected()); 
			ua.setAllowBOM(this,key,cbBOM.isSelected()); 
			// Flags are always written. Edit-own is the inverse of the lock box, matching the
			// panel's own convention.
			ua.setEditOwn(this,key,!cbLockInterface.isSelected()); 
			ua.setEnabled(this,key,cbEnabled.isSelected());  

			// Memberships are replaced rather than merged: all staged groups are removed before
			// the listed ones are added.
			if (groups!=null && !params.isNoGroupsSet()) { 
				gua.removeUserGroups(this,key); 
				for (int i=0;i<groups.size();i++) { 
					String g = (String)groups.elementAt(i); 
					if (!gua.addUserGroup(this,key,g)) { 
						System.out.println("Group "+g+" not set"); 
						// A group that cannot be set ends the row only under the Error choice;
						// otherwise the failure is printed and the next group is tried.
						if (params.getInvalidGroupAction()==ACT_ERROR) { 
							if (params.getErrorAction()==ACT_CANCEL || params.isConfirmEachSet()) { 
								JOptionPane.showMessageDialog(this,
										Messages.get("AdmDlg_TxtERROR")+"\n\n"+
										Messages.get("AdmUsr_TxtFailedToSetGroup")+": "+g+"\n",
										Messages.get("AdmUsr_LblImportUserFailed")+" ("+loginName+")",JOptionPane.ERROR_MESSAGE); 
								if (!params.isConfirmEachSet()) isRunning = false; 
							} 
							return; 
						}
					} 
				} 
			} 
			// Wakes a worker waiting under confirm-each; without confirm-each doAccept runs on the
			// worker itself and nothing is waiting.
			synchronized (sync) { sync.notifyAll(); } 
		} 
		
		/**
		 * Leaves the row unimported and lets the waiting worker move on to the next row.
		 */
		private void doSkip() { 
			synchronized (sync) { sync.notifyAll(); } 
		} 
		
		/**
		 * Clearing isRunning before notifying lets the woken worker leave its loop and skip the
		 * final commit.
		 */
		private void doCancel() { 
			isRunning = false; 
			synchronized (sync) { sync.notifyAll(); } 
		} 
		
		/**
		 * Loads one row into the form and imports it. Without confirm-each the row is accepted
		 * directly; with confirm-each the worker waits for the user.
		 */
		private void importUser(ImportedUser user) { 
			// Rows without a login name or without initials are only printed and skipped, whatever
			// the options say.
			if (user.loginName==null || user.loginName.equals("")) { 
				System.out.println("No login name: "+user); 
			} 
			else if (user.initials==null || user.initials.equals("")) { 
				System.out.println("No initials name: "+user); 
			} 
			else { 
				String loginName = user.loginName; 
				String fullName = user.fullName; 
				String initials = user.initials; 
				String eMail = user.eMail; 
				String info = user.info; 
				String password = user.password; 
				Boolean enabled = user.enabled; 
				Boolean editor = user.editor; 
				Boolean uiLocked = user.uiLocked; 
		        Boolean bom = user.bom; 
				Vector groups = user.groups; 

				tfLoginName.setText(loginName!=null?loginName:""); 
				tfFullName.setText(fullName!=null?fullName:""); 
				tfInitials.setText(initials!=null?initials:""); 
				tfEMail.setText(eMail!=null?eMail:""); 
				tfInfo.setText(info!=null?info:""); 
				tfPassword.setText(password!=null?password:""); 
				cbBOM.setSelected(bom != null ? bom.booleanValue() : false);
				cbEnableEditor.setSelected(editor != null ? editor.booleanValue() : false); 
				cbLockInterface.setSelected(uiLocked != null ? uiLocked.booleanValue() : false); 
				// A missing Enabled value imports the user as enabled, while the other flags
				// default to off.
				cbEnabled.setSelected(enabled != null ? enabled.booleanValue() : true); 
				tfGroups.setText(groups!=null?(new StringList(groups)).toString():""); 
				isNew = null; 
				origName = loginName; 
				// Without confirm-each, doAccept runs here on the worker thread.
				if (!params.isConfirmEachSet()) { 
					doAccept(); 
				} 
				else { 
					setUIEnabled(true); 
					// Blocks until a successful Accept, Skip or Cancel notifies; a failed Accept
					// leaves the worker waiting so the row can be corrected.
					synchronized (sync) { 
						try { sync.wait(); } catch (InterruptedException e) { } 
					} 
					// The form is locked again before the next row is loaded.
					setUIEnabled(false); 
				} 
			} 
		} 
	} 
	
	/**
	 * One row from the import file, held as nullable fields so that importUser can tell a missing
	 * value from an empty one.
	 */
	private class ImportedUser { 
		public String loginName; 
		public String fullName; 
		public String initials; 
		public String eMail; 
		public String info; 
		public String password; 
		public Boolean editor; 
		public Boolean uiLocked; 
		public Vector groups; 
		public Boolean enabled; 
		public Boolean bom; 
		
		/**
		 * Reads each field by name from the loader's current row, casting it to the type the
		 * import expects.
		 */
		public ImportedUser(UserLoader loader) { 
			loginName = (String)loader.get("LoginName"); 
			fullName = (String)loader.get("FullName"); 
			initials = (String)loader.get("Initials"); 
			eMail = (String)loader.get("EMail"); 
			info = (String)loader.get("UserInfo"); 
			password = (String)loader.get("Password"); 
			editor = (Boolean)loader.get("Editor"); 
			uiLocked = (Boolean)loader.get("UILocked"); 
			groups = (Vector)loader.get("Groups"); 
			enabled = (Boolean)loader.get("Enabled"); 
			bom = (Boolean)loader.get("BOM"); 
		} 
		
		/**
		 * Short form used in log lines, showing the login name, full name and initials.
		 */
		public String toString() { 
			return "LoginName='"+loginName+"',FullName='"+fullName+"',Initials='"+initials+"'"; 
		} 
	} 
}
