/*
 * Builds the administration window: a card panel in the centre, commit/rollback/close buttons
 * below it, a status line at the bottom, and either a menu bar or a supplied vertical selector for
 * choosing cards. Menu items, the optional initial card name and the static openInitialCard all
 * lead to MainPanel's show methods. Each show method builds its card in a background thread on
 * first use and only switches to it afterwards. Enabling is driven by the status panel: each
 * status update disables or re-enables the menu and buttons through setUIEnabled, so loading work
 * turns the controls off and the closing status turns them back on. The static ME holds the open
 * frame from the end of construction until close, and commit, rollback and close delegate to the
 * controller taken from the application.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.admin.AdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermissionAdmin;
import com.sytaza.app.dms.layers.layer5.control.DMSProcess;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.gui.editor.EditorSQLQuery;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaMenu;
import com.sytaza.util.gui.RavaRadioButtonMenuItem;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.LangMenu;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class AdminFrame extends DMSFrame
				 implements DMSProcess {
      									
	// Initial Card name
	    public static final String	INFORMATION		= "AdmInf";
	    /**
	     * Card names handed to CardLayout; each show method adds its card under one of these and
	     * openInitialCard compares incoming names against them. INFORMATION and PROCESSING have no
	     * branch in openInitialCard, so passing either there does nothing.
	     */
	    public static final String	PROCESSING 		= "AdmPro";
	    public static final String	SQL_EDITOR 		= "SQLEdt";
	    public static final String	DATABASE_DUMP 	= "DBDump";
	    public static final String	CLIENT_CONFIG 	= "CliCfg";
	    public static final String	USERS_AND_GROUPS = "UsrGrp";
	    public static final String	VOLUME_DEFINITION = "VolLoc";
	    public static final String	FORMATS_AND_CLASSES	= "FmtCls";
	    public static final String	TRIGGER_DEFINITION	= "TrgDef";
	    public static final String	DATAS_AND_IDS	= "DatIds";
	        public static final String	DOCUMENT_TYPES	= "DocTyp";
	        public static final String	PERMISSION_ADMIN	= "PrmAdm";
	        public static final String	DATAS_ADMIN	= "DatAdm";
	        public static final String	REVISIONS_ADMIN	= "RevAdm";
	        public static final String	SELF_TEST	= "SelfTest";
    
	  // Current unique instance
	    protected static AdminFrame ME = null;
	  // Attributs
	    protected Application			application;
	    /**
	     * Obtained from the application in the constructor; every commit, rollback, close and card
	     * load goes through it, and the status panel asks it for the modified flag.
	     */
	    protected AdminController		controller;
	    /**
	     * Stays null when a selector is passed to the constructor, which is why setUIEnabled
	     * checks it before use.
	     */
	    protected JMenuBar				menuBar;
	    protected MainPanel				mainPanel;
	    protected ButtonPanel			buttonPanel;
	    protected StatusPanel			statusPanel;
	    /**
	     * Optional selector shown on the west side instead of the menu bar; null selects the menu
	     * bar path.
	     */
	    protected RavaSelect2			menu;
		 
	// Constructors =========================================================
	    public AdminFrame(AdminApplication application)
	    {
	  	// Opens on the welcome card with the standard menu bar.
	  	this(application, null, null);
	      }
	    
	    public AdminFrame(AdminApplication application, String initialCardName)
	    {
	    	// Same as the three-argument form without a selector; a non-null name is opened after
	    	// the frame is shown.
	    	this(application, initialCardName, null);
	        }

	    public AdminFrame(AdminApplication application, String initialCardName, RavaSelect2 menu)
	    {
	      // Title
	    	super("AdmTitle_Administration", application);
	        // Closing the window is routed to close() by the listener below, so declining the
	        // unsaved-changes prompt leaves the frame open; a disposing default would close it
	        // regardless of the answer.
	        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	      // Attributes
	        this.application = application;
	        controller 	= application.getAdminController();
	      // Panels
	        mainPanel 	= new MainPanel(initialCardName);
	        // Created before the status panel, whose constructor calls setStatus and so already
	        // enables these buttons through setUIEnabled; the disabling further down turns them
	        // off again.
	        buttonPanel = new ButtonPanel(controller.isReadOnly());
	        statusPanel = new StatusPanel();
	        this.menu = menu;
	        JPanel cp 	= new JPanel();
				cp.setBorder(new EmptyBorder(5, 5, 5, 5));
				cp.setLayout(new BorderLayout());
				cp.add(mainPanel, BorderLayout.CENTER);
				cp.add(buttonPanel, BorderLayout.SOUTH);
			getContentPane().setLayout(new BorderLayout());
			if (menu != null) {
					// The selector is switched to vertical layout before its container is placed
					// in the west region.
					menu.vertical = true;
					getContentPane().add(menu.getContainerInstance(), BorderLayout.WEST);
				} else {
					menuBar = createMenuBar();
					setJMenuBar(menuBar);
				} 
			getContentPane().add(cp, BorderLayout.CENTER);
			getContentPane().add(statusPanel, BorderLayout.SOUTH);
			// pack sizes the frame from the main panel's preferred 800 by 600 plus the menu or
			// selector, the buttons and the status line.
			pack();
			  // Make visible
			  setVisible(true);
	            // Add a listener for window events
	            addWindowListener(new WindowAdapter()
	                {
	                public void windowClosing(WindowEvent e) // Close the window
	                     { close(); }
	                });
			  // Wait message
	                application.waitMe(this);
	                // All buttons start disabled. With no initial card only Close is re-enabled;
	                // with an initial card the loading thread's final setStatus() re-enables them
	                // through setUIEnabled(true). In read-only mode the two commit buttons stay
	                // disabled because setButtonsEnabled never turns them on then.
	                buttonPanel.setButtonsEnabled(false);
	                if (controller.isReadOnly()) super.setTitle(super.getTitle()+" "+
	            																Messages.get("AdmMsg_ReadOnly"));
	                // ME has to be set before openInitialCard runs, because that static method
	                // reaches the main panel only through this reference.
	                ME = this;
	              // Show initial card
	                if (initialCardName != null) openInitialCard(initialCardName);
	                  else buttonPanel.btnClose.setEnabled(true);
	    }

		// Current unique instance management ==========================
		    public static boolean isRunning()
		    {
		  	  // True from the end of construction until close() clears ME.
		  	  return ME != null;
		  	  }

		// Method for opening an initial card ==============================
		    public static void openInitialCard(String name)
		    {
		    	// Matches the name against the card constants; unknown names fall through without
		    	// effect. ME must be set, otherwise the first matching branch throws
		    	// NullPointerException. The SQL editor name opens nothing when
		    	// DMSConstants.SQL_EDITOR is false. This is the only path here to the data
		    	// administration card, as createMenuBar adds no item that calls showDatAdmPanel.
		    	if (name == null) return;
		        if      (name.equals(SQL_EDITOR           ) && DMSConstants.SQL_EDITOR) ME.mainPanel.showSQLEdtPanel();
		        else if (name.equals(DATAS_ADMIN          )) ME.mainPanel.showDatAdmPanel();
		        else if (name.equals(DATABASE_DUMP        )) ME.mainPanel.showDBDumpPanel();        	 
		        else if (name.equals(CLIENT_CONFIG        )) ME.mainPanel.showCliCfgPanel();      	 
		        else if (name.equals(USERS_AND_GROUPS     )) ME.mainPanel.showUsrGrpPanel();   	 
		        else if (name.equals(VOLUME_DEFINITION    )) ME.mainPanel.showVolDefPanel();           
		        else if (name.equals(FORMATS_AND_CLASSES  )) ME.mainPanel.showFmtClsPanel();           
		        else if (name.equals(TRIGGER_DEFINITION   )) ME.mainPanel.showTrgDefPanel();            
		        else if (name.equals(DATAS_AND_IDS        )) ME.mainPanel.showDatIdsPanel();	 
		        else if (name.equals(DOCUMENT_TYPES       )) ME.mainPanel.showDocTypPanel();	
		        else if (name.equals(PERMISSION_ADMIN     )) ME.mainPanel.showPrmAdmPanel();	
		        else if (name.equals(REVISIONS_ADMIN      )) ME.mainPanel.showRevisionsPanel();	 
		        else if (name.equals(SELF_TEST            )) ME.mainPanel.showSelfTestPanel();	            
		        }
	  
	// Set enable/disable user interface ===========================================
	    public void setUIEnabled(boolean enable)
	    {
	    	// Menu
	    		if (menuBar != null) menuBar.setEnabled(enable);
	    	// Buttons
	    		if (buttonPanel != null) buttonPanel.setButtonsEnabled(enable);
	    }
	    
	  // Set Database buttons visible =========================================== 
	    public void setDBButtonsVisible(boolean visible)   
	    { 
	        // Only the commit buttons change visibility, and not at all in read-only mode; see
	        // setButtonsVisible.
	        if (buttonPanel != null) buttonPanel.setButtonsVisible(visible);
	        }

	  // Methods ==============================================================
	  // Commit changes in admin controller
	    public boolean commit()
	    {
	    	// Integrity check is on in this form; the Commit button uses it.
	    	return commit(true);
	        }
	  
	  // Commit changes in admin controller

	    public boolean commit(boolean integrityCheck)
	    {
	  	  // Returns the controller's result. On failure the dialog's last line depends on the
	  	  // permission administrator: if the controller has one and its last error equals
	  	  // PermissionAdmin.NOT_CHECKED, the permissions-modified text is shown, otherwise the
	  	  // text pointing to the Java console. Built cards are then refreshed before returning
	  	  // false.
	  	  statusPanel.setStatus(1, "AdmMsg_Commitng");
	  	  if (!controller.commit(integrityCheck))
	  	      {
	            statusPanel.setStatus(3, "AdmMsg_CommitFailed");
	            JOptionPane.showMessageDialog(this,
	            		Messages.get("AdmDlg_TxtERROR")+"\n\n"+
	            		Messages.get("AdmDlg_TxtCommitFailed")+"\n"+
	                	(controller.hasPermissionAdmin() &&
	                     controller.getPermissionAdmin().getLastError() == PermissionAdmin.NOT_CHECKED ?
	                     Messages.get("AdmDlg_TxtPermissionsModified") :
	                     Messages.get("AdmDlg_TxtSeeJavaConsole")),
	                	Messages.get("AdmMsg_CommitFailed"),
	                    JOptionPane.ERROR_MESSAGE);
	            mainPanel.refresh();
	            return false;
	            }
	  	  // The success status goes out with type 0 and, like every status update without
	  	  // disableUI, re-enables the controls.
	  	  statusPanel.setStatus("AdmMsg_ChangesCommitted");
	  	  return true;
	      }
	  
	  // Rollback changes in admin controller (asks for confirmation if modified)
	    public void rollback()
	    {
	        // Without changes the rollback runs with no question. With changes, any answer other
	        // than Yes, including closing the dialog, keeps the changes and leaves a type 2
	        // status.
	        statusPanel.setStatus(1, "AdmMsg_RollingBack");
	        if (controller.isModified())
	            if (JOptionPane.showConfirmDialog(
	            			this,
	            			Messages.get("AdmDlg_TxtWARNING")+"\n\n"+
	                    	Messages.get("AdmDlg_TxtDatabaseModified")+"\n"+
	                    	Messages.get("AdmDlg_TxtChangesWillBeLost")+"\n\n"+
	                    	Messages.get("AdmDlg_TxtConfirmRollback"),
	                    	Messages.get("AdmDlg_LblDatabaseModified"),
	                    	JOptionPane.YES_NO_OPTION,
	                    	JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
	                statusPanel.setStatus(2, "AdmMsg_DatabaseModified");
	                return;
	                }
	        // The controller is rolled back before the cards are refreshed, so refresh reads the
	        // rolled-back state.
	        controller.rollback();
	        mainPanel.refresh();
	        // MainPanel.refresh does not cover the permissions card, so it is reset separately
	        // here once it has been built.
	        if (mainPanel.adminPrmAdmPanel != null) mainPanel.adminPrmAdmPanel.doReset();
	        statusPanel.setStatus("AdmMsg_ChangesRolledBack");
	    }
	  
	  // Close window (without system exit)
	    public void close()
	    {
	        // Same confirmation as rollback; declining leaves both the frame and the controller
	        // open.
	        statusPanel.setStatus(1, "AdmMsg_Exiting");
	        if (controller.isModified())
	            if (JOptionPane.showConfirmDialog(
	            			this,
	            			Messages.get("AdmDlg_TxtWARNING")+"\n\n"+
	                    	Messages.get("AdmDlg_TxtDatabaseModified")+"\n"+
	                    	Messages.get("AdmDlg_TxtChangesWillBeLost")+"\n\n"+
	                    	Messages.get("AdmDlg_TxtConfirmExit"),
	                    	Messages.get("AdmDlg_LblDatabaseModified"),
	                    	JOptionPane.YES_NO_OPTION,
	                    	JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
	                statusPanel.setStatus(2, "AdmMsg_DatabaseModified");
	                return;
	                }
	         // Frame disposal
	      	setVisible(false);
	        // Hiding, disposal, unregistering from the application, closing the controller and
	        // clearing ME happen in this order; once ME is null, isRunning returns false and
	        // openInitialCard can no longer be used until a new frame is built.
	        dispose();
	        application.dontWaitMeAnymore(this);
	        // Controller disposal
	        controller.close();
	        ME = null;
	        }

		// Instance methods ==============================================
		    /** this method is allowed to create components only, it's called by the contructor */
			protected JMenuBar createMenuBar()
			{
 			   // Used only when no selector is passed; the constructor stores the result in
 			   // menuBar.
 			   System.out.println("[AdminFrame] create menu");
			// Menu items
			   RavaRadioButtonMenuItem mSQLEdt 	= new RavaRadioButtonMenuItem("SQL Editor");    
			   RavaRadioButtonMenuItem mDBDump 	= new RavaRadioButtonMenuItem("AdmMenu_DatabaseDump");    
			   RavaRadioButtonMenuItem mCliCfg 	= new RavaRadioButtonMenuItem("AdmMenu_ClientConfiguration");    
			   RavaRadioButtonMenuItem mUsrGrp 	= new RavaRadioButtonMenuItem("AdmMenu_UsersAndGroups");    
			   RavaRadioButtonMenuItem mVolDef 	= new RavaRadioButtonMenuItem("AdmMenu_VolumesDefinition");    
			   RavaRadioButtonMenuItem mFmtCls 	= new RavaRadioButtonMenuItem("AdmMenu_FormatsAndClasses");    
			   RavaRadioButtonMenuItem mTrgDef 	= new RavaRadioButtonMenuItem("AdmMenu_TriggersDefinition");    
			   RavaRadioButtonMenuItem mDatIds 	= new RavaRadioButtonMenuItem("AdmMenu_DatasAndIdentifiers");    
			        RavaRadioButtonMenuItem mDocTyp = new RavaRadioButtonMenuItem("AdmMenu_DocumentTypes");
			        RavaRadioButtonMenuItem mPrmAdm = new RavaRadioButtonMenuItem("AdmMenu_Permissions");         
			        RavaRadioButtonMenuItem mRevAdm = new RavaRadioButtonMenuItem("AdmMenu_Revisions");         
			        RavaRadioButtonMenuItem mSelfTest = new RavaRadioButtonMenuItem("AdmMenu_SelfTest");         
			   // One ButtonGroup keeps at most one card item selected; the SQL editor item joins
			   // the group even when it is left off the menu.
			   ButtonGroup bg = new ButtonGroup();
			   	bg.add(mSQLEdt);
			    bg.add(mDBDump);    
				bg.add(mCliCfg);    
				bg.add(mUsrGrp);    
				bg.add(mVolDef);    
				bg.add(mFmtCls);    
				bg.add(mTrgDef);    
				bg.add(mDatIds);    
				bg.add(mDocTyp);       
				System.out.println("[AdminFrame] Add admin button to group");
				bg.add(mRevAdm);      
				bg.add(mPrmAdm);   
				bg.add(mSelfTest);   
					 
			// Menus
					
				RavaMenu mAdmin 	= new RavaMenu("AdmMenu_Administration");
					// The SQL editor item is placed only when DMSConstants.SQL_EDITOR is set, the
					// same check openInitialCard makes.
					if (DMSConstants.SQL_EDITOR) mAdmin.add(mSQLEdt);
			    	mAdmin.add(mDBDump);
			    	mAdmin.addSeparator();
			    	mAdmin.add(mCliCfg);
			    	mAdmin.add(mUsrGrp);
			    	mAdmin.add(mVolDef);
			    	mAdmin.add(mFmtCls);
			    	mAdmin.add(mTrgDef);
			    	mAdmin.add(mDatIds);
			    	    mAdmin.add(mDocTyp);
			    	    mAdmin.add(mRevAdm);
			    	    System.out.println("[AdminFrame] Add admin button to menu");
			    	    mAdmin.add(mPrmAdm);
			    	    mAdmin.add(mSelfTest);
			    	mAdmin.addSeparator();
			    	// The Close entry calls the same close() as the window button, so it also asks
			    	// before discarding changes.
			    	mAdmin.add(new RavaAction("AdmMenu_Close") { public void actionPerformed(ActionEvent e) { close(); } });
				RavaMenu mOptions	= new RavaMenu("AdmMenu_Options");
				
				// The Options menu holds the language and look-and-feel menus.
				mOptions.add(new LangMenu());
				mOptions.add(new LNFMenu());
		   
		   // Events
				mSQLEdt.addActionListener(new ActionListener()
					 { public void actionPerformed(ActionEvent e) { mainPanel.showSQLEdtPanel(); } });
			   // Each item opens its card through MainPanel, which builds the card on first
			   // selection and afterwards only switches to it.
			   mDBDump.addActionListener(new ActionListener()
					 { public void actionPerformed(ActionEvent e) { mainPanel.showDBDumpPanel(); } });
					mCliCfg.addActionListener(new ActionListener()
						 { public void actionPerformed(ActionEvent e) { mainPanel.showCliCfgPanel(); } });
							mUsrGrp.addActionListener(new ActionListener()
									 { public void actionPerformed(ActionEvent e) { mainPanel.showUsrGrpPanel(); } });
								mVolDef.addActionListener(new ActionListener()
										 { public void actionPerformed(ActionEvent e) { mainPanel.showVolDefPanel(); } });
									mFmtCls.addActionListener(new ActionListener()
											 { public void actionPerformed(ActionEvent e) { mainPanel.showFmtClsPanel(); } });
										mTrgDef.addActionListener(new ActionListener()
												 { public void actionPerformed(ActionEvent e) { mainPanel.showTrgDefPanel(); } });
											mDatIds.addActionListener(new ActionListener()     
															 { public void actionPerformed(ActionEvent e) { mainPanel.showDatIdsPanel(); } });
													 mDocTyp.addActionListener(new ActionListener()       
													     { public void actionPerformed(ActionEvent e) { mainPanel.showDocTypPanel(); } });
													 mPrmAdm.addActionListener(new ActionListener()       
													     { public void actionPerformed(ActionEvent e) { mainPanel.showPrmAdmPanel(); } });
													 mRevAdm.addActionListener(new ActionListener()       
													     { public void actionPerformed(ActionEvent e) { mainPanel.showRevisionsPanel(); } });
													 mSelfTest.addActionListener(new ActionListener()       
													     { public void actionPerformed(ActionEvent e) { mainPanel.showSelfTestPanel(); } });
			// MenuBar
			  JMenuBar menuBar = new JMenuBar();
			  
			  	menuBar.add(mAdmin);
			  	menuBar.add(mOptions);
			
			  return menuBar;
			  

			    }
	      	 
	  // Panel =====================================================================
	      protected class MainPanel extends JPanel
	      {       

	        // Attributes ============================
	          // Cards
            private JPanel			adminAdmInfPanel;
            /**
             * Card fields stay null until their show method first builds the card, and refresh
             * skips the null ones. The welcome and processing panels are built in the constructor.
             */
            private JPanel			adminAdmProPanel;
            /**
             * The dump and client configuration fields hold wrapper objects; the components added
             * to the layout are the results of their wrap().
             */
            private EditorSQLQuery		adminSQLEdtPanel;
            private DumpPanelWrapper	dumpPanelWrapper;
	            private ClientConfigurationPanel			adminCliCfgPanel;
	            private UsersAndGroupsPanel			adminUsrGrpPanel;
	            private VolumeDefinitionPanel		adminVolDefPanel;
	            private FormatsAndClassesPanel			adminFmtClsPanel;
	            private TriggerDefinitionPanel			adminTrgDefPanel;
	            private DatasAndIdentifiersPanel		adminDatIdsPanel;
	        
	                private DocumentTypesPanel			adminDocTypPanel;
	                /**
	                 * Also read by AdminFrame.rollback, which resets it because refresh leaves it
	                 * out.
	                 */
	                private PermissionsPanel adminPrmAdmPanel;
	                private DatasPanel adminDatAdmPanel;
			  	    private RevisionDefinitionPanel adminRevDefPanel;
			  	    private SelfTestPanelWrapper  adminSelfTestPanel;
                  
       /**
        * The welcome card is added first, so CardLayout shows it until another card is chosen; the
        * processing card is shown while a card is being built. initialCardName is not used here;
        * the frame constructor opens it after construction.
        */
       public MainPanel(String initialCardName)
       {
           // Layout manager
           setLayout(new CardLayout());
           // Size
           setPreferredSize(new Dimension(800, 600));
    	   // Card for information (first card, shown initially)
	           adminAdmInfPanel = new JPanel();
	           adminAdmInfPanel.add(new RavaLabel("AdmTxt_Welcome"));
	           add(INFORMATION, adminAdmInfPanel);        
           // Panel for processing 
           adminAdmProPanel = new JPanel();
           adminAdmProPanel.add(new RavaLabel("AdmTxt_Processing"));
           add(PROCESSING, adminAdmProPanel);
       }

// Method for showing a card ================================
           private void showCard(String name)
           {
               ((CardLayout)getLayout()).show(this, name);
           }
		  
// Methods for opening the different cards ==============================================

                public void showSQLEdtPanel()
                {
                	// Pattern shared by the show methods: when the card is not built, a new thread
                	// sets a status with disableUI true, shows the processing card, constructs the
                	// panel, adds it under its constant, stores it, shows it and calls
                	// setStatus(). That last call restores the idle status and re-enables the menu
                	// and buttons. Once the field is stored, later calls take the else branch and
                	// only switch cards.
                	if (adminSQLEdtPanel == null)
                		{
                			Thread thread = new Thread()
            			{
                			  public void run() 
                			  { 
                				  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
                				  showCard(PROCESSING);
                				  // The editor is given the application rather than the
                				  // controller.
                				  EditorSQLQuery sqlEditor = new EditorSQLQuery(application);
                        		  sqlEditor.setBorder(new RavaTitleBorder("SQL Editor"));
                				  add(SQL_EDITOR, sqlEditor);
                				  adminSQLEdtPanel = sqlEditor;
                				  showCard(SQL_EDITOR);
                				  statusPanel.setStatus();
                			  }
                			};
                			thread.start();
                		}
                    else
                        showCard(SQL_EDITOR);
            }

           public void showDBDumpPanel()
           {
               if (dumpPanelWrapper == null)
               		{
           			Thread thread = new Thread()
				{
           			  public void run() 
           			  { 
           				  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
           				  showCard(PROCESSING);
           				  // The wrapper receives the controller and the status panel; its wrap()
           				  // result becomes the card component.
           				  DumpPanelWrapper dpw = new DumpPanelWrapper(controller, statusPanel);
           				  add(DATABASE_DUMP, dpw.wrap());
           				  dumpPanelWrapper = dpw;
           		          showCard(DATABASE_DUMP);
           				  statusPanel.setStatus();
           			  }
           			};
           			thread.start();
               		}
                   else
                       showCard(DATABASE_DUMP);
           }

		   public void showCliCfgPanel()
		   {
		       if (adminCliCfgPanel == null)
		       		{
			    	  Thread thread = new Thread()
    				{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          ClientConfigurationPanel ccp = new ClientConfigurationPanel(controller, statusPanel);
				    		  add(CLIENT_CONFIG, ccp.wrap());
				    		  adminCliCfgPanel = ccp;
				    		  showCard(CLIENT_CONFIG);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       		}
		           else
		               showCard(CLIENT_CONFIG);
		   }

		   public void showUsrGrpPanel()
		   {
		       if (adminUsrGrpPanel == null)
		       		{
		    	   Thread thread = new Thread()
    				{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
				    		  // If importing users fails, the status shows the failure with type 3
				    		  // and the thread ends with the processing card still showing. That
				    		  // setStatus passes disableUI false, so the controls become usable
				    		  // again, and the field stays null so the next selection retries the
				    		  // import.
				    		  if (!controller.importUsers()) {
		                            statusPanel.setStatus(3,
		                                                  "AdmMsg_ImportUsersFailed");
		                            return;
		                            }
				    		  // Unlike the other cards, this panel also receives the application.
				    		  UsersAndGroupsPanel panel = new UsersAndGroupsPanel(controller, statusPanel, application);
				    		  add(USERS_AND_GROUPS  , panel);
				    		  adminUsrGrpPanel = panel;
				    		  showCard(USERS_AND_GROUPS);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       		}
		           else
		               showCard(USERS_AND_GROUPS);
		   }

		   public void showVolDefPanel()
		   {
		       if (adminVolDefPanel == null)
		       		{
		    	   Thread thread = new Thread()
    				{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
				    		  VolumeDefinitionPanel panel = new VolumeDefinitionPanel(controller, statusPanel);
				    		  add(VOLUME_DEFINITION , panel);
				    		  adminVolDefPanel = panel;
				    		  showCard(VOLUME_DEFINITION);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       		}
		           else
		               showCard(VOLUME_DEFINITION);
		   }

		   public void showFmtClsPanel()
		   {
		       if (adminFmtClsPanel == null)
		       {
		    	   Thread thread = new Thread()
    				{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          FormatsAndClassesPanel panel = new FormatsAndClassesPanel(controller, statusPanel);
				    		  add(FORMATS_AND_CLASSES, panel);
				    		  adminFmtClsPanel = panel;
				    		  showCard(FORMATS_AND_CLASSES);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       }
		           else
			    		  showCard(FORMATS_AND_CLASSES);
		   }

		   public void showTrgDefPanel()
		   {
		       if (adminTrgDefPanel == null)
		       		{
			    	  Thread thread = new Thread()
    				{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          TriggerDefinitionPanel panel = new TriggerDefinitionPanel(controller, statusPanel);
				    		  add(TRIGGER_DEFINITION, panel);
				    		  adminTrgDefPanel = panel;
				    		  showCard(TRIGGER_DEFINITION);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       		}
		           else
			    		  showCard(TRIGGER_DEFINITION);
		   }

		   public void showDatIdsPanel()
		   {
		       if (adminDatIdsPanel == null)
		       		{
		    	 Thread thread = new Thread()
				{
		    		  public void run() 
		    		  { 
		    			  // No switch to the processing card happens here, so the previous card
		    			  // stays visible while this panel is built; the revisions card below
		    			  // works the same way.
		    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
		 		          DatasAndIdentifiersPanel panel = new DatasAndIdentifiersPanel(controller, statusPanel);
			    		  add(DATAS_AND_IDS  , panel);
			    		  adminDatIdsPanel = panel;
			    		  showCard(DATAS_AND_IDS);
			    		  statusPanel.setStatus();
		    		  }
		    		};
		    		thread.start();
		       		}
		           else
		    		    showCard(DATAS_AND_IDS);
		   }
		   
		   public void showRevisionsPanel()
		   {
		  	   if (adminRevDefPanel == null)
		  	   {
		  		   Thread thread = new Thread()
				   {
				       public void run() 
				    		  { 
				          statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
				 		      RevisionDefinitionPanel panel = new RevisionDefinitionPanel(controller, statusPanel);
					    	add(REVISIONS_ADMIN,
					    					    		  panel);
					    	adminRevDefPanel = panel;
					    	showCard(REVISIONS_ADMIN);
					    	statusPanel.setStatus();
				    		  }
				    		};
				    		thread.start();
				       }
				           else
				    		    showCard(REVISIONS_ADMIN);
		   }      
		   
		   public void showDocTypPanel()
		   {
		       if (adminDocTypPanel == null)
		       {
		    	  Thread thread = new Thread()
					{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          DocumentTypesPanel panel = new DocumentTypesPanel(controller, statusPanel);
				    		  add(DOCUMENT_TYPES, panel);
				    		  adminDocTypPanel = panel;
				    		  showCard(DOCUMENT_TYPES);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       }
		           else
			    		  showCard(DOCUMENT_TYPES);
		   }

		   public void showPrmAdmPanel()
		   {
		       if (adminPrmAdmPanel == null)
		       {
		    	   Thread thread = new Thread()
					{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          PermissionsPanel panel = new PermissionsPanel(controller, statusPanel);
				    		  add(PERMISSION_ADMIN, panel);
				    		  adminPrmAdmPanel = panel;
				    		  showCard(PERMISSION_ADMIN);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       }
		           else
			    		  showCard(PERMISSION_ADMIN);
		   }

		   public void showDatAdmPanel()
		   {
		       if (adminDatAdmPanel == null)
		       {
		    	   Thread thread = new Thread()
					{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          DatasPanel panel = new DatasPanel(controller, statusPanel);
				    		  add(DATAS_ADMIN, panel);
				    		  adminDatAdmPanel = panel;
				    		  showCard(DATAS_ADMIN);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       }
		           else
			    		  showCard(DATAS_ADMIN);
		   }

		   public void showSelfTestPanel()
		   {
		       if (adminSelfTestPanel == null)
		       		{
			    	  Thread thread = new Thread()
    				{
			    		  public void run() 
			    		  { 
			    			  statusPanel.setStatus(1, "AdmMsg_ReadingDatabase", true);
			  				  showCard(PROCESSING);
			 		          SelfTestPanelWrapper panel = new SelfTestPanelWrapper(controller, statusPanel);
				    		  add(SELF_TEST, panel);
				    		  adminSelfTestPanel = panel;
				    		  showCard(SELF_TEST);
				    		  statusPanel.setStatus();
			    		  }
			    		};
			    		thread.start();
		       }
		           else
			    		  showCard(SELF_TEST);
		   }

	   // Refresh the display ========================================================================
	       public void refresh()
	       {
	       	// Card Client Configuration
	       		if (adminCliCfgPanel != null) adminCliCfgPanel.refresh();
	        
	       	// Card Users and Groups
	            if (adminUsrGrpPanel != null) adminUsrGrpPanel.refresh();
					 
			// Card Volumes Definition 
		    	if (adminVolDefPanel != null) adminVolDefPanel.refresh();
					 
			 // Card Formats And Classes Definition 
		    	    if (adminFmtClsPanel != null) adminFmtClsPanel.refresh();
					 
			// Card Triggers Definition 
		    		 if (adminTrgDefPanel != null) adminTrgDefPanel.refresh();
					 
			// Card Datas And Identifiers Definition 
		    		if (adminDatIdsPanel != null) adminDatIdsPanel.refresh();
					 
			// Card Document Types Definition 
		    	    if (adminDocTypPanel != null) adminDocTypPanel.refresh();
					 
			// Card Datas Administration 
		    	    if (adminDatAdmPanel != null) adminDatAdmPanel.refresh();
					  
			// Card Revisions 
		    	    if (adminRevDefPanel != null) adminRevDefPanel.refresh();
		    	    
			// Card Self Test 
		    	    if (adminSelfTestPanel != null) adminSelfTestPanel.refresh();
	       }     
         
       }
          
 // ButtonPanel =================================================================================
      
     private class ButtonPanel extends JPanel
         {
         // Attributs ========================
             private RavaButton	btnCommit, btnCommitNoCheck, btnRollback, btnClose;
             private boolean     readOnly;
         // Constructeur =====================
             public ButtonPanel(boolean ro)
             {
                 // readOnly comes from the controller in the frame constructor and gates the two
                 // commit buttons below.
                 readOnly = ro;
                 setBorder(new EmptyBorder(5, 5, 5, 5));
                 setLayout(new BorderLayout());
             // Buttons ==============================
                 btnCommit = new RavaButton("AdmBtn_Commit") {
                 	 // Commit with the integrity check.
                 	 public void actionPerformed(ActionEvent e) { commit(); } };
                 btnCommitNoCheck = new RavaButton("AdmBtn_CommitNoCheck") {
                 	public void actionPerformed(ActionEvent e)
                      {
                     	// Commits without the integrity check only when the application's question
                     	// dialog returns true.
                     	if (application.messages.askQuestion("AdmQst_KnowWhatYouAreDoing", false))
                               commit(false);
                     	}
                 };
                 btnRollback = new RavaButton("AdmBtn_Rollback") {
                 	public void actionPerformed(ActionEvent e) { rollback(); } };
                 btnClose = new RavaButton("AdmBtn_Close") {
                 	public void actionPerformed(ActionEvent e) { close(); } };
                 // Commit, Rollback and Close share a grid on the east side; the unchecked commit
                 // sits alone on the west.
                 JPanel p = new JPanel();
             	p.setLayout(new GridLayout());
                 p.add(btnCommit);
                 p.add(btnRollback);
                 p.add(btnClose);
                 add(btnCommitNoCheck, BorderLayout.WEST);
                 add(p, BorderLayout.EAST);
                 }
         // Methods =========================
             // Buttons enabled
                 public void setButtonsEnabled(boolean enabled)
                 {
                     // In read-only mode the commit buttons can be disabled but never enabled:
                     // with readOnly true and enabled true the condition is false and they keep
                     // their state. Rollback and Close follow enabled in both modes.
                     if (btnCommit != null)
                         if (!readOnly || !enabled) {
                         	btnCommit.setEnabled(enabled         );
                         	btnCommitNoCheck.setEnabled(enabled  ); }
                     if (btnRollback != null)
                         	btnRollback.setEnabled(enabled       );
                     if (btnClose != null)
                         	btnClose.setEnabled(enabled          );
                 }
             // Buttons visible
                 public void setButtonsVisible(boolean visible)
                 {
                     // Only the commit buttons change visibility, and only when not read-only;
                     // Rollback and Close are never hidden here.
                     if (btnCommit != null                          )
                         if (!readOnly) {
                         	btnCommit.setVisible(visible         );
                         	btnCommitNoCheck.setVisible(visible  ); }
                 }
             } 

		// Barre d'état =================================================================================
		    
		    private class StatusPanel extends JPanel
		       							 implements StatusBarInterface
		    {	
		    // Attributes ========================
		    	 private RavaLabel statusField;
		    // Constrcutor =======================
		    public StatusPanel()	
		        {
		        	setBorder(new BevelBorder(BevelBorder.LOWERED));
		        	setLayout(new GridLayout());
		        // Status field
		        	statusField = new RavaLabel("");
			    	statusField.setBorder(new EmptyBorder(2, 2, 2, 2));
			    	statusField.setOpaque(true);
			    	statusField.setBackground(background);
			    	add(statusField);
			    	// Sets the idle status at once, which also calls the frame's
			    	// setUIEnabled(true).
			    	setStatus();
		        }
		 // Methods ==========================
			 	 public void setStatus()
			    {
			 		 // Every overload ends in the four-argument form: a missing type becomes 0,
			 		 // missing text and exception become null, and disableUI defaults to false.
			 		 setStatus(0);
			 	}

			    public void setStatus(int type)
			    {
			 		 setStatus(type, null);
			 	}

			    public void setStatus(String status)
			    {
			 		 setStatus(0, status);
			 	}

			    public void setStatus(String status, boolean disableUI)
			    {
			 		 setStatus(0, status, disableUI);
			 	}

			    public void setStatus(int type, String status)
			    { setStatus(type, status, false); }

			    public void setStatus(int type, String status, RFException e)
			    { setStatus(type, status, e, false); }

			    public void setStatus(int type, String status, boolean disableUI)
			    { setStatus(type, status, null, disableUI); }
			 
				// Main method
			    public void setStatus(int type, String status, RFException e, boolean disableUI)
			    {
			        // A null, empty or "AdmMsg_Ready" text is replaced by "AdmMsg_Modified" when
			        // the controller reports unsaved changes through isModified(false), and by
			        // "AdmMsg_Ready" otherwise; other texts are shown as given.
			        if (status == null || status.equals("") || status.equals("AdmMsg_Ready"))
			            if (controller != null && controller.isModified(false))
			                status = "AdmMsg_Modified";
			              else
			                status = "AdmMsg_Ready";
			        statusField.setText("");
			        // type indexes the icon and colour tables; a negative or too large type, or a
			        // null entry, gives no icon and the default foreground. Example: type 3 uses
			        // icon[3] and color[3] only if each table has at least four entries and those
			        // entries are set.
			        if (type >= 0 && type < icon.length && icon[type] != null)
			            statusField.setIcon(UIManager.getIcon(icon[type]));
			          else
			            statusField.setIcon(null);
			        if (type >= 0 && type < color.length && color[type] != null)
					       statusField.setForeground(color[type]);
				      else
					       statusField.setForeground(defaultcolor);
			        statusField.changeText(status);
			        // Each status call enables or disables the frame's controls: loading threads
			        // lock them by passing disableUI true, and their next plain call unlocks them.
			        setUIEnabled(!disableUI);
			        // After the line is updated, a given exception is shown through the
			        // application's message handler.
			        if (e != null)
			        	application.messages.showErrorMessage(e);
			    
			    }
			      }
			 
			
			  	  }
