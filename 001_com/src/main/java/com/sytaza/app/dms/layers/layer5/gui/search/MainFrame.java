/*
 * Builds and runs the main search window: a tabbed set of workspaces, a tools menu and a status
 * bar. The constructor loads four layout files in one conversion call, merges them with the user's
 * saved GUI state from readWorkSpaces, applies look-and-feel settings from the conf data, and then
 * creates one tab per allowed workspace through addWorkspace. Bookmark menus are built in two
 * steps: getBookmarks places a named placeholder node carrying search criteria, and
 * MyDynamicBookmarksMenuProvider later turns it into real entries through getBookmarksDelayed,
 * which runs a search. getGUIState and saveWorkSpaces write the layout back into the UserGuiState
 * property, which the next constructor run reads again. Conversions between XML, files, the
 * database and data trees all go through the document module of application.layer.layer4.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.DMSProcess;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.document.WorkCopyController;
import com.sytaza.app.dms.layers.layer5.gui.OptionsFrame;
import com.sytaza.app.dms.layers.layer5.gui.admin.AdministrationControlTool;
import com.sytaza.app.dms.layers.layer5.gui.components.QuickAccessToolbar;
import com.sytaza.app.dms.layers.layer5.gui.components.StatusBar;
import com.sytaza.app.dms.layers.layer5.gui.log.LogMessagesPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.dms.layers.layer5.gui.user.UserAbout;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.odmaserver.ODMAAction;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.DynamicMenuProvider;
import com.sytaza.util.gui.GlassPaneProvider;
import com.sytaza.util.gui.HighLightedTextProvider;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.gui.lnf.Evo9LNF;
import com.sytaza.util.language.Messages;
import com.sytaza.util.testing.SemiAutoTester;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import solrivex.util.Receipt;

/**
 * a container - which holds numerous search tabs. 
 */
public class MainFrame
	implements
		DMSProcess,
		HighLightedTextProvider
{
	/**
	 * Frame from application.uif; it can be null, and then the positioning, listener and
	 * visibility steps are skipped.
	 */
	private RavaFrame frame;
	private GlassPaneProvider gpp;
	private Application application;
	private DocumentController dc;
	private RavaTabs tabs;
	private StatusBar sb;
	/** location and state of my workspaces */
	private RavaRavaDataData workspacesRRDD;
	private RavaRavaDataData workspacesDefaultRRDD;
	/**
	 * Object card layout, taken from the saved state when present, else from objectcard.xml.
	 */
	private RavaRavaDataData objectCardRRDD;
	/**
	 * Configuration tree; its font, font size and dpi values are applied by useAttributes.
	 */
	private RavaRavaDataData confRRDD;
	/**
	 * User-defined grid views from the saved state; null when nothing was saved.
	 */
	private RavaRavaDataData gridViewRRDD;
	/** for use in inner classes */
	private MainFrame mf = this;
	public RavaSelect2 rs2Admin;
	private WorkCopyController wcc;
	/**
	 * Saved GuiPosition node used by setGUIPosition; it stays null when there is no saved state.
	 */
	private RavaRavaDataData myLocation;
	/**
	 * Result of loading all layout files at once, keyed by the second name of each pair in the
	 * list built in the constructor, e.g. "conf.xml".
	 */
	private RavaRavaDataData allXML;

	public RendererCache rc;

	/** constructor */
	public MainFrame(
		final Application app,
		final boolean odmaButtons,
		final ODMAAction odmaAction,
		JPanel panel)
		throws Exception
	{
		
		// Timer runs from here until the matching stop near the end of the constructor, so it
		// covers the whole UI build.
		app.timer.start("main frame");
		app.mainFrame=this;

		// The work copy controller backs saveDocument, loadDocument, deleteDocument and
		// isMetaEdited.
		wcc = new WorkCopyController(app);

		RavaSplash.setProgress(5,"GuiLbl_InitUI");

		this.application = app;
		this.application.waitMe(this);

		// With no panel passed in, the UI factory supplies one; the tabs and status bar are then
		// added to that panel.
		if (panel == null) {
			panel = application.uif.getPanel(this);
		}

		frame = application.uif.getFrame();
		gpp = application.uif.getFrame();

		if (frame != null) {
			preferencesChanged();
			addFrameListener();
		}

		sb = new StatusBar(app);

		// Each of these launch parameters switches a static flag in another class; only the
		// presence of the parameter counts, its value is never read.
		if (application.uif.getParameter("suffle") != null) {
			Messages.mess = true;
		}
		if (application.uif.getParameter("suffle2") != null) {
			Messages.mess2 = true;
		}
		if (application.uif.getParameter("label_dancer") != null) {
			RavaLabel.dancer = true;
		}
		if (application.uif.getParameter("Hangover") != null) {
			RavaButton.isHangOver= true;
		}
		if (application.uif.getParameter("button_debug") != null) {
			RavaButton.BUTTON_DEBUG= true;
		}
		rc = new RendererCache(app);

		// Tooltip style comes from the ViewMode_ToolTip property.
		app.ttl.setStyle(app.uif.getProperty("ViewMode_ToolTip"));

		/** create the tabbed pane */
		tabs = new RavaTabs();
		tabs.setEditableTabs(true);

		// initialize the workspaces 
		RavaSplash.setProgress(30,"GuiLbl_InitWorkspaces");

		// layout xml
		String workspacesURL = application.uif.getProperty("workspaces_url", "workspaces.xml");
		String objectCardURL = application.uif.getProperty("objectcard_url", "objectcard.xml");

		String gridViewURL = application.uif.getProperty("gridview_url", "gridview.xml");
		String confURL = application.uif.getProperty("conf_url", "conf.xml");

		/** load all layout files in a single call */
		String xmlList = DotList.arrayToList(new String[] { 

			workspacesURL, "workspaces.xml",
			objectCardURL, "objectcard.xml",
			gridViewURL,"gridview.xml",
			confURL, "conf.xml",
		});

		allXML = getRRDDFromURLSpeed(xmlList);

		// Must run before the checks below: it fills workspacesRRDD, objectCardRRDD, confRRDD,
		// gridViewRRDD and myLocation when saved state exists, and the null checks that follow
		// fall back to the default files.
		readWorkSpaces(); // read my personal preferences

		// The defaults are filtered by the session before they serve as the allow-list for the
		// saved workspaces.
		workspacesDefaultRRDD = (RavaRavaDataData) allXML.get("workspaces.xml");
		//// filter
		WorkSpace.filterRRDD(workspacesDefaultRRDD, mf.getApplication().getSessionInformation());

		if (workspacesRRDD == null) {
			// With no saved state, the tab list comes from workspaces.xml, taken through copy().
			workspacesRRDD = (RavaRavaDataData) allXML.get("workspaces.xml");
			workspacesRRDD = workspacesRRDD.copy();
		} else {
			// filter the RRDD which we read from the saved state 
			// basically see if the user has the right to see and use the workspace

			// get the list of workspaces
			Iterator<String> iter = workspacesDefaultRRDD.getRavaDataNames();
			// Collects the names of the workspaces the session may use.
			ArrayList<String> allowed = new ArrayList<String>();
			while (iter.hasNext()) {
				allowed.add(iter.next());
			}			

			// and kill all unauthorized workspace names, regardless of tab-name
			iter = workspacesRRDD.getRavaDataNames();
			while (iter.hasNext()) {
				RavaData rd = workspacesRRDD.get(iter.next());
				// Saved entries are matched through original_name, so a renamed tab is still
				// checked against its source workspace; entries with no original_name are kept.
				String s = rd.getAttribute("original_name", "").toLowerCase();
				if ((s.length() > 0) && 
					(!allowed.contains(s))) 
				{
					iter.remove();
				}
			}			
		}

		if (objectCardRRDD == null) {
			objectCardRRDD = (RavaRavaDataData) allXML.get("objectcard.xml");
		}
		if (confRRDD == null) {
			confRRDD = (RavaRavaDataData) allXML.get("conf.xml");
		}
		// Default grid views are always set; user-defined ones are only layered on top when saved
		// state held them.
		RavaRavaDataData gridViewTmp = (RavaRavaDataData) allXML.get("gridview.xml");
		GridView.setDefaultRRDD(gridViewTmp);
		if (gridViewRRDD != null) {
			GridView.setUserDefinedRRDD(gridViewRRDD);
		}

		// the attributes from conf.xml must be applied before the workspaces are created
		useAttributes(confRRDD);

		/** add workspaces */
		Iterator names = workspacesRRDD.getRavaRavaDataDataNames();

		RavaSplash.setProgress(35,"GuiLbl_InitWorkspaces");
		int count=0;
		// One tab per saved or default workspace, in the order of the tree.
		while (names.hasNext()) {
			count++;
			String name = (String) names.next();

			// get workspace-rrdd (with label "name", e.g. default)
			RavaRavaDataData rrdd = (RavaRavaDataData) workspacesRRDD.get(name);
			String on = rrdd.getAttribute("original_name");

			// A missing "initial" attribute counts as true; a workspace set to false gets no tab
			// at startup, but it can still be opened from the tail menu.
			boolean shouldLoadWS = DMSConstants.getBoolean(rrdd.getAttribute("initial"),true);
			if (!shouldLoadWS) {
				continue;
			}

			// get default workspace (and name, e.g. DmsWSOwn)
			RavaRavaDataData rrddDefault = null;
			if (on != null) {
				rrddDefault = (RavaRavaDataData) workspacesDefaultRRDD.get(on);
			} else {
				rrddDefault = (RavaRavaDataData) workspacesDefaultRRDD.get(name);
			}
			if (rrddDefault == null) {
				rrddDefault = rrdd;
			}

			// only add those which have correct group-membership
			String groups = rrdd.getAttribute("groups");
			// A failure in one workspace is logged and skipped, so the remaining tabs are still
			// built.
			if (evaluateGroups(groups)) {
				try {
					addWorkspace(on != null ? on : rrdd.getName(), // original name
						rrdd.getName(), // new name
						rrdd,rrddDefault,false,null);
				} catch (Exception e) {
					log("Failed to init workspace " + name);
					e.printStackTrace();
				}
			}
			// Progress spreads 35 to 85 over the workspaces with integer division done first; for
			// 4 workspaces 50/4 gives 12, so the second one reports 35+12*2 = 59. Workspaces
			// skipped by "initial" do not report progress.
			RavaSplash.setProgress(35 + 50 / workspacesRRDD.size() * count,"GuiLbl_InitWorkspaces");
		}

		RavaSplash.setProgress(85,"GuiLbl_InitWorkspaces");

		// Tail menu on the tab bar: one entry per default workspace that the user's groups allow,
		// each carrying its workspace_name and image.
		RavaRavaDataData rrddButtons = new RavaRavaDataData("Tabs_AddWorkspace");

		RavaRavaDataData rrddTailMenu = new RavaRavaDataData("Tabs_AddWorkspace");

		names = workspacesDefaultRRDD.getRavaRavaDataDataNames();
		while (names.hasNext()) {
			// get workspace-rrdd (with label "name", e.g. default)
			String name = (String) names.next();
			RavaRavaDataData rrdd = (RavaRavaDataData) workspacesDefaultRRDD.get(name);

			RavaStringData rrddWS = new RavaStringData("Tabs_AddWorkspace_" + name);
			rrddWS.setAttribute("image",rrdd.getAttribute("image"));
			rrddWS.setAttribute("workspace_name",name);

			// only add those which have correct group-membership
			String groups = rrdd.getAttribute("groups");
			if (evaluateGroups(groups)) {
				rrddTailMenu.add(rrddWS);
			}
		}

		rrddButtons.add(rrddTailMenu);

		// Choosing an entry opens a new instance of that workspace even if a tab of it is already
		// open, because openNew is true.
		RavaSelect2 rs2 = new RavaSelect2(rrddButtons, new RavaActionListener() {
			public void ravaActionPerformed(String name, RavaData rd) {
				try {
					if (name.startsWith("Tabs_AddWorkspace")) {
						String wsName = rd.getAttribute("workspace_name");
						openWorkspace(wsName,null,true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tabs.addTailMenu(rs2);

		// init tools
		RavaSplash.setProgress(90,"GuiLbl_InitTools");
		
		// Tools menu tree; from here rrddButtons is reused for this menu.
		rrddButtons = new RavaRavaDataData("Buttons");
		// Admin 
		RavaRavaDataData rrddAdmin = null;
		// Three admin levels: full admin sees every panel, USER|GROUP admins also see users and
		// groups, LIST admins also see data and identifiers, and all three see the database dump.
		boolean isAdmin = application.isAdmin();
		boolean isUserGroupAdmin = application.isAdmin("USER|GROUP");
		boolean isListAdmin = application.isAdmin("LIST");
		if (isAdmin || isUserGroupAdmin || isListAdmin) {
			rrddAdmin = new RavaRavaDataData("AdmTitle_Administration");
			rrddAdmin.setAttribute("double_action","true");
			rrddButtons.add(rrddAdmin);
		
			RavaStringData rsd = new RavaStringData("AdmMenu_DatabaseDump");
			// Every admin entry routes to the AdmTitle_Administration handler through action_name,
			// and the "panel" attribute chooses which panel opens.
			rsd.setAttribute("action_name","AdmTitle_Administration");
			rsd.setAttribute("panel","DBDump");
			rrddAdmin.add(rsd);
			
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_ClientConfiguration");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","CliCfg");
				rrddAdmin.add(rsd);
			}
			if (isAdmin || isUserGroupAdmin) {
				rsd = new RavaStringData("AdmMenu_UsersAndGroups");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","UsrGrp");
				rrddAdmin.add(rsd);
			}
			
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_VolumesDefinition");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","VolLoc");
				rrddAdmin.add(rsd);
			}	
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_FormatsAndClasses");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","FmtCls");
				rrddAdmin.add(rsd);
			}
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_TriggersDefinition");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","TrgDef");
				rrddAdmin.add(rsd);
			}	
	
			if (isAdmin || isListAdmin) {
				rsd = new RavaStringData("AdmMenu_DatasAndIdentifiers");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","DatIds");
				rrddAdmin.add(rsd);
			}
				
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_Revisions");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","RevAdm");
				rrddAdmin.add(rsd);
			}
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_DocumentTypes");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","DocTyp");
				rrddAdmin.add(rsd);
			}
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_Permissions");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","PrmAdm");
				rrddAdmin.add(rsd);
			}
			if (isAdmin) {
				rsd = new RavaStringData("AdmMenu_SelfTest");
				rsd.setAttribute("action_name","AdmTitle_Administration");
				rsd.setAttribute("panel","SelfTest");
				rrddAdmin.add(rsd);
			}
			
		} 
		
		// Administrator bookmarks
		RavaRavaDataData rrddBookmark = null;
		// Only full admins get the bookmark menu and the log tool.
		if (application.isAdmin()) {
			rrddBookmark = new RavaRavaDataData("SeaMen_Bookmarks");
			RavaStringData rsd = new RavaStringData("SeaMen_BookmarksSaveMenu");			
			rrddBookmark.add(rsd);

			rsd = new RavaStringData("Separator2");
			rsd.setAttribute("Separator","Separator");
			rrddBookmark.add(rsd);

			RavaRavaDataData criteria = new RavaRavaDataData("bookmark search criteria");
			// Bookmark menus search for documents of class "Auric Bookmark", the same name
			// getActiveWorkspaceRRDD gives to the bookmark it saves.
			criteria.add(new RavaStringData("ClassName","Auric Bookmark"));
	
			// Both calls only place placeholders named ...Admin; the actual bookmark lists are
			// fetched by the dynamic provider when the menu opens.
			RavaRavaDataData rrddTabUBM = getBookmarks(true,null,criteria,true);
        	if (rrddTabUBM != null) rrddBookmark.add(rrddTabUBM);
			RavaRavaDataData rrddTabRBM = getBookmarks(false,null,criteria,true);
        	if (rrddTabRBM != null) rrddBookmark.add(rrddTabRBM);
	
			rrddButtons.add(rrddBookmark);
			
        	rrddButtons.add(new RavaStringData("SeaMen_LogTool"));
		}

		// The options entry is hidden while the GUI is locked.
		if (!application.isGuiLocked()) {
			rrddButtons.add(new RavaStringData("SeaMen_Options"));
		}
    	rrddButtons.add(new RavaStringData("SeaMen_About"));

		rrddButtons.add(new RavaStringData("SeaBtn_BtnHelp"));

		// Exit -- a sub menu, which also allows to reset the workspaces
		RavaRavaDataData rrddExit = new RavaRavaDataData("SeaMen_Exit");
		rrddExit.add(new RavaStringData("SeaMen_ExitSave"));
		rrddExit.add(new RavaStringData("SeaMen_ExitNoSave"));
		rrddExit.add(new RavaStringData("SeaMen_ExitReset"));
		RavaStringData separi = new RavaStringData("separator");
		separi.setAttribute("separator","true");
		rrddExit.add(separi);
		rrddExit.add(new RavaStringData("SeaMen_NoExitSave"));

		rrddButtons.add(rrddExit);

		// One listener serves both the tools menu and the admin menu and dispatches on the entry
		// name, ignoring case.
		RavaActionListener ral = new RavaActionListener()
		{
			public void ravaActionPerformed(String name, final RavaData rd)
			{
				final RavaData frd = rd;
				if (name.equalsIgnoreCase("AdmTitle_Administration"))
				{
					AdministrationControlTool act = new AdministrationControlTool(application);
					String sPanel = rd.getAttribute("panel");
					// Handing rs2Admin to the tool lets the opened frame offer the same admin
					// panel choices.
					act.openFrame(sPanel,rs2Admin);
				}
				else 
				if (name.equalsIgnoreCase("SeaBtn_BtnHelp")) {
					try {

						application.uif.openUrl(
							"$helpurl$/help/"
								+ Messages.get("index")
								+ "");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else
				if (name.equalsIgnoreCase("SeaMen_About")) {
					showAbout();
				}
				else
				if (name.equalsIgnoreCase("SeaMen_LogTool")) {
					new LogMessagesPanel(application);
				}				
				else
				if (name.equalsIgnoreCase("SeaMen_Options")) {
    				showOptions();
				}
				else 
				if (name.equalsIgnoreCase("SeaMen_Exit")) {
					// only opens the sub menu
				} else
				if (name.equalsIgnoreCase("SeaMen_ExitSave")) {
					// Exit paths go through editsOK, so a workspace with unsaved edits can hold
					// the exit back.
					editsOK(new MyExitCall(true,false));
				} else
				if (name.equalsIgnoreCase("SeaMen_ExitNoSave")) {
					editsOK(new MyExitCall(false,false));
				} else
				if (name.equalsIgnoreCase("SeaMen_NoExitSave")) {
					saveWorkSpaces();
				} else
				if (name.equalsIgnoreCase("SeaMen_ExitReset")) {
					editsOK(new MyExitCall(false,true));
				}
				else 
				if (name.equalsIgnoreCase("Tabs_ResetTabSaved")) {
					// These reset actions target the active tab by name, unlike the tab context
					// menus, which target the tab they belong to.
					String wsName = mf.getActiveWorkspaceName();
					WorkSpace ws = mf.getWorkSpace(wsName);
					try { ws.fixBookmark(false); } catch (Exception e) { e.printStackTrace(); }
				} else
				if (name.equalsIgnoreCase("Tabs_ResetTab")) {
					String wsName = mf.getActiveWorkspaceName();
					WorkSpace ws = mf.getWorkSpace(wsName);
					ws.ravaActionPerformed(name,rd);
				} else
				if (name.equalsIgnoreCase("SeaMen_BookmarksSaveMenu")) {
					// Saving a bookmark runs on its own thread, which takes the active workspace's
					// state when the thread runs, not when the menu was clicked.
					new Thread() {
						public void run() {
							String id = rd.getAttribute("base_bookmark_id");
                			RavaRavaDataData rrddBM = getActiveWorkspaceRRDD();
							BookmarksMenu.saveBookmark(application,id,rrddBM);
						}
					}.start();
				} else 
				if (name.equalsIgnoreCase("SeaMen_UpdateBookmark")) {
					new Thread("BookmarkUpdater") { 
						public void run() {
							try {
								RavaRavaDataData rrddBM = getActiveWorkspaceRRDD();
								// The "bookmark" attribute holds the document key set by
								// getBookmarksDelayed; a non-numeric value throws inside the
								// thread and is printed there.
								BookmarksMenu.updateBookmark(application,Integer.parseInt(frd.getAttribute("bookmark")),rrddBM);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} 
			}
		};

		// add dynamic provider
        rs2 = new RavaSelect2(rrddButtons, ral);
        // The provider fills the bookmark placeholders when their submenus open.
        rs2.setDynamicProvider(new MyDynamicBookmarksMenuProvider());

		// rrddAdmin stays null for users without admin rights.
		rs2Admin = new RavaSelect2(rrddAdmin, ral);

		tabs.addTools(rs2);

		panel.setLayout(new BorderLayout());
		panel.add(tabs, BorderLayout.CENTER);
		panel.add(sb, BorderLayout.SOUTH);

		RavaSplash.setProgress(95,"GuiLbl_ShowFrame");
		if (frame != null)
			frame.setVisible(true);

		// Positioning runs after the frame is shown; it also restores the saved active tab.
		setGUIPosition(this.myLocation);

		RavaSplash.setProgress(100,"GuiLbl_Done");

		application.uif.setCursor(true);

        app.timer.stop("main frame");

		if (app.uif.getParameter("semi_auto_testing_folder") != null) {
			// The semi-automatic tester is created only when its folder parameter is given. Each
			// receipt is turned into XML: strings become string entries, RavaData entries are
			// added as they are, and nulls and any other types are dropped.
			new SemiAutoTester(app.uif.getParameter("semi_auto_testing_folder")) {
				public RavaEncodedString getReceiptAsString(
					Receipt receipt)
					throws Exception
				{
					RavaRavaDataData rrdd = new RavaRavaDataData("receipt");
					for (Object o:receipt)
					{
						if (o == null) continue;
						if (String.class.isAssignableFrom(o.getClass())) {
							rrdd.add(new RavaStringData((String) o));
						} else 
						if (RavaData.class.isAssignableFrom(o.getClass())) {
							rrdd.add((RavaData) o);
						}
					}
					return getXML(rrdd,"semi_auto_testing");
				}
			};
		}
	}

	/**
	 * Opens a workspace from its default definition. With openNew false, a tab already open under
	 * the key wsName gets the preset criteria as bookmark and is brought to front; otherwise a new
	 * tab is created from a full copy of the definition. A new tab gets the translated name, and
	 * on a clash a counter is appended, e.g. "Own", then "Own 1", "Own 2".
	 */
	public void openWorkspace(
		String wsName, 
		RavaRavaDataData presetCriteria,
		boolean openNew) 
		throws Exception 
	{
		RavaRavaDataData rrdd = (RavaRavaDataData) 
			workspacesDefaultRRDD.get(wsName).getFullCopy();
		String newName = Messages.get(wsName);

		int nameCounter = 1;

		boolean done = false;
		if (!openNew) {
			WorkSpace oldWs = (WorkSpace) tabs.getTabComponent(wsName);
			if (oldWs != null) {
				oldWs.setBookmark(presetCriteria);
				tabs.setActiveTab(wsName);
				done = true;
			}
		}

		// really create
		if (!done) 
		{
			while (tabs.hasTab(newName)) {
				newName = Messages.get(wsName) + " " + nameCounter++;
			}
			
			// get default workspace (and name, e.g. DmsWSOwn)
			String on = rrdd.getAttribute("original_name");
			RavaRavaDataData rrddDefault = null;
			if (on != null) {
				rrddDefault = (RavaRavaDataData) workspacesDefaultRRDD.get(on);
			} else {
				rrddDefault = (RavaRavaDataData) workspacesDefaultRRDD.get(wsName);
			}
	
			addWorkspace(wsName,newName,rrdd,rrddDefault,true,presetCriteria);
		}
	}

	/**
	 * Creates one WorkSpace tab and its context menu, then registers it as a tab action listener.
	 * The menu holds reset, rename, bookmark placeholders (the update one only for admins) and
	 * close entries, each tagged with the new tab name. The saved DividerLocation is restored, -1
	 * when there is none, and preset criteria are applied last, once the tab is in place.
	 */
	private void addWorkspace(
		String basename, 
		String newname,
		RavaRavaDataData rrdd,
		RavaRavaDataData defaultRRDD,
		boolean activate,
		RavaRavaDataData presetCriteria)
		throws Exception
	{
		// create workspace
		WorkSpace ws = new WorkSpace(
			this, 
			rrdd, 
			defaultRRDD, 
			newname,
			basename
		);
		// create context menu

		RavaRavaDataData rrddTabMenu = new RavaRavaDataData("Tabs_TabMenu");
		rrddTabMenu.setAttribute("image",rrdd.getAttribute("image"));
		RavaStringData rsd = new RavaStringData("Tabs_ResetTab");
		rsd.setAttribute("workspace_name",newname);

		rsd.setAttribute("from_workspace_menu","true");
		rrddTabMenu.add(rsd);
		rrdd.setAttribute("workspace_name",newname);
		// Reset bookmark placeholder built from the workspace default's "Bookmarks" criteria; when
		// the default has none it is left out.
		RavaRavaDataData rrddTabBM = getBookmarks(false,basename,(RavaRavaDataData) defaultRRDD.get("Bookmarks"),false);
		if (rrddTabBM != null) rrddTabMenu.add(rrddTabBM);
		// a rename entry
		rsd = new RavaStringData("Tabs_RenameTab");
		rsd.setAttribute("workspace_name",newname);
		rrddTabMenu.add(rsd); 
		rsd = new RavaStringData("Separator");
		rsd.setAttribute("Separator","Separator");
		rrddTabMenu.add(rsd);
		// and the menu with all the bookmarks
		if (application.isAdmin()) {
			RavaRavaDataData rrddTabUBM = getBookmarks(true,basename,(RavaRavaDataData) defaultRRDD.get("Bookmarks"),false);
			if (rrddTabUBM != null) rrddTabMenu.add(rrddTabUBM);
			rsd = new RavaStringData("Separator2");
			rsd.setAttribute("Separator","Separator");
			rrddTabMenu.add(rsd);
		}

		rsd = new RavaStringData("Tabs_CloseTab");
		rsd.setAttribute("workspace_name",newname);
		rrddTabMenu.add(rsd);

		// The listener works on the tab by the name captured when the tab was made, and catches
		// every exception so a failing action does not stop the menu.
		RavaSelect2 rs2 = new RavaSelect2(rrddTabMenu, new RavaActionListener()
		{
			public void ravaActionPerformed(String name, final RavaData rd)
			{
				RavaData frd = rd;
				try {
					if (name.equalsIgnoreCase("Tabs_CloseTab"))
					{
						WorkSpace ws = mf.getWorkSpace(newname);
						// Listeners are removed before the tab itself, so a closed workspace no
						// longer gets tab events.
						ws.unregisterListeners();
						tabs.removeActionListener(ws);
						tabs.removeTab(newname);
					}
					else
					if (name.equalsIgnoreCase("Tabs_ResetTabDefault"))
					{
						WorkSpace ws = mf.getWorkSpace(newname);
						ws.fixBookmark(true);
					}
					else
					if (name.equalsIgnoreCase("Tabs_ResetTabSaved"))
					{
						WorkSpace ws = mf.getWorkSpace(newname);
						ws.fixBookmark(false);
					}
					else
					if (name.equalsIgnoreCase("Tabs_ResetTab"))
					{
						WorkSpace ws = mf.getWorkSpace(newname);
						ws.ravaActionPerformed(name,rd);
					} else
					if (name.equalsIgnoreCase("SeaMen_UpdateBookmark")) {
						new Thread("BookmarkUpdater") { 
							public void run() {
								try {
									RavaRavaDataData rrddBM = getActiveWorkspaceRRDD();
									BookmarksMenu.updateBookmark(application,Integer.parseInt(frd.getAttribute("bookmark")),rrddBM);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else
					if (name.equalsIgnoreCase("Tabs_RenameTab"))
					{
						mf.triggerTabNameEditor(rd.getAttribute("workspace_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The same provider as the tools menu fills this menu's bookmark placeholders.
		rs2.setDynamicProvider(new MyDynamicBookmarksMenuProvider());

		// add tab
		String tabName = tabs.addTab(
			newname, 
			ws, 
			rs2, ws.getTransferHandler());

		tabs.addActionListener(ws);
		if (activate) {
			tabs.setActiveTab(tabName);
		}

		RavaIntegerData rid = (RavaIntegerData)
			rrdd.get("DividerLocation");

		ws.optimizeDivider(rid != null ? rid.getIntValue() : -1);

		ws.setValues(presetCriteria);
	}

	/**
	 * Turns a placeholder name produced by getBookmarks into a filled menu: Update vs ResetTab
	 * sets the update flag and the Admin suffix sets adminMenu. The placeholder carries
	 * workspace_name and a child named "criteria". Unknown or null names give null.
	 */
	private class MyDynamicBookmarksMenuProvider
			implements DynamicMenuProvider
	{
		public RavaRavaDataData getMenuRRDD(String name, RavaData rd)
		{
			if (name == null) {
				return null;
			}

			if (name.equalsIgnoreCase("SeaMen_BookmarksUpdateMenu")) {
				return 
					mf.getBookmarksDelayed(
						true,
						rd.getAttribute("workspace_name"),
						((RavaRavaDataData) rd).get("criteria"),
						false);
			} else
			if (name.equalsIgnoreCase("SeaMen_BookmarksUpdateMenuAdmin")) {
				return 
					mf.getBookmarksDelayed(
						true,
						rd.getAttribute("workspace_name"),
						((RavaRavaDataData) rd).get("criteria"),
						true);
			} else
			if (name.equalsIgnoreCase("Tabs_ResetTabBookmark")) {
				return 
					mf.getBookmarksDelayed(
						false,
						rd.getAttribute("workspace_name"),
						((RavaRavaDataData) rd).get("criteria"),
						false);
			} else
			if (name.equalsIgnoreCase("Tabs_ResetTabBookmarkAdmin")) {
				return 
					mf.getBookmarksDelayed(
						false,
						rd.getAttribute("workspace_name"),
						((RavaRavaDataData) rd).get("criteria"),
						true);
			}

			return null;
		}
	}

	/**
	 * Builds a lightweight placeholder rather than running a search, so menus are cheap to build.
	 * The name encodes the mode, e.g. update and admin give SeaMen_BookmarksUpdateMenuAdmin.
	 * Returns null when there are no criteria, and callers then leave the entry out.
	 */
	private RavaRavaDataData getBookmarks(
		boolean update,
		String workspaceName,
		RavaRavaDataData criteria,
		boolean adminMenu)
	{
        if (criteria == null) {
			return null;
		}
		String name = update ? "SeaMen_BookmarksUpdateMenu" : "Tabs_ResetTabBookmark";
		if (adminMenu) {
			name += "Admin";
		}

		RavaRavaDataData ret = new RavaRavaDataData(name);
        // Renames the passed criteria object in place, so the caller's node is renamed as well.
        criteria.setName("criteria"); // the dynamic menu provider looks the criteria up by this name
		ret.add(criteria);
		ret.setAttribute("workspace_name",workspaceName);
		ret.setAttribute("admin_menu",""+adminMenu);
		ret.setAttribute("update",""+update);

		return ret;
    }

	/**
	 * Fills a bookmark menu by running the criteria as a search. A plain reset menu starts with a
	 * reset-to-default entry and a separator. Each result with a description becomes an entry
	 * labelled by that description, with the document key in "bookmark" and an action of
	 * SeaMen_UpdateBookmark or Tabs_ResetTab. With a "direct" criteria attribute, no search runs
	 * and a copy of the criteria is the menu.
	 */
	private RavaRavaDataData getBookmarksDelayed(
        boolean update,
        String workspaceName,
        RavaData criteriaRD,
        boolean adminMenu)
	{
		RavaRavaDataData ret = null;
		if (criteriaRD == null) {
			return null;
		}
		RavaRavaDataData criteria = (RavaRavaDataData) criteriaRD;

		/** if reset, this can be hardcoded */
        if ((!update) && (!adminMenu)) {

			ret = new RavaRavaDataData("Tabs_ResetTabBookmark");
			RavaStringData row = new RavaStringData("Tabs_ResetTabDefault");
            row.setAttribute("workspace_name",workspaceName);
            ret.add(row);
			row = new RavaStringData("Separator");
			row.setAttribute("separator","separator");
			ret.add(row);
		}

		String name = update ? "SeaMen_BookmarksUpdateMenu" : "Tabs_ResetTabBookmark";
        if (adminMenu) {
			name += "Admin";
		}

		RavaRavaDataData ret2 = new RavaRavaDataData(name);

		RavaRavaDataData resultHeader = new RavaRavaDataData("header");
		resultHeader.add(new RavaStringData("SeaCri_DocKey"));
		resultHeader.add(new RavaStringData("SeaCri_DocID"));
		resultHeader.add(new RavaStringData("SeaCri_DocDescr"));
		resultHeader.add(new RavaStringData("SeaCri_ClassName"));

        // The result header asks only for the four columns read below.
        SearchArguments sa = new SearchArguments(criteria,resultHeader);
        sa.singleCall = true;
        sa.setExtraEvent(DMSConstants.EVENT_USE);

		try {
			RMIEnumerationInterface sr = null;
                
			if (DMSConstants.getBoolean(criteria.getAttribute("direct"),false)) {
				ret2 = criteria.copy();
			} else {
				LocalLayer5 layer = application.layer;
				sr = layer.layer4.getSearchModule().doSearch(application.session,sa);
			}
            // sr stays null in the direct case, so the loop is skipped.
            for (;sr!=null&&(sr.hasMoreElements()); ) {
				RavaRavaDataData resultRow = (RavaRavaDataData) sr.nextElement();
	            if (resultRow != null) {
		            RavaData rd = resultRow.get("SeaCri_DocDescr");
		            RavaData rdKey = resultRow.get("SeaCri_DocKey");
					if (rd!=null) {
						String s = rd.getSearchValue();
						if (s!=null) { 
							// Update entries get a trailing space added to the description.
							RavaStringData row = new RavaStringData(update ? s + " " : s);
							
							row.setAttribute(
								"action_name", 
								update 
									? "SeaMen_UpdateBookmark"
									: "Tabs_ResetTab");

							// Admin menu entries are marked as not coming from a workspace menu.
							row.setAttribute("from_workspace_menu",""+(!adminMenu));

        	           		row.setAttribute("bookmark", rdKey.getSearchValue());
							// add workspace name, so that the correct workspace receives the event
        	           		row.setAttribute("workspace_name", workspaceName);
        			   		row.setAttribute("class_name", ""+resultRow.get("SeaCri_ClassName"));
                    	    ret2.add(row);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret2.sort();

		ret2.makeIndex();

		// The fixed reset entries come first, followed by the sorted search results.
		if (ret != null) {
			ret.join(ret2);
		} else {
			ret = ret2;
		}

		return ret;
	}

	public StatusBar getStatusBar()
	{
		return sb;
	}

	private void preferencesChanged()
	{
	}

	private void addFrameListener()
	{
	}

	public void updateContainer()
	{
	}

	public GlassPaneProvider getGlassPaneProvider()
	{
		return application.uif.getGlassPaneProvider();
	}

	public RavaFrame getFrame() {
		return frame;
	}

	public Application getApplication()
	{
		return this.application;
	}

	/**
	 * Resolved from the active tab on each call, so the result follows tab switches.
	 */
	public DocumentController getDocumentController() {
		return ((WorkSpace) tabs.getActiveTab()).getDocumentController();
	}

	
	/**
	 * Converts XML into a DocumentData array through the document module and returns only its
	 * first element; useLinkDelta is set in the same way as in getXML(DocumentData, String).
	 */
	public DocumentData getDocumentData(String xml, String stylesheet) throws Exception {
		ConversionSource cs = ConversionSource.getXmlInstance(xml);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		cp.setStyleSheetName(stylesheet);
		cp.useLinkDelta=true;
		
		LocalLayer5 layer = application.layer;
		ConversionDestination cd = layer.layer4.getDocumentModule().convert(application.session,cs,cp);

		return ((DocumentData[]) cd.getData())[0];
	}

	/**
	 * Inverse of getDocumentData: wraps one DocumentData in an array and converts it to XML.
	 */
	public RavaEncodedString getXML(DocumentData dd,String stylesheet) throws Exception {

			ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[]{dd});
			ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
			cp.setStyleSheetName(stylesheet);
			cp.useLinkDelta=true;
			
			LocalLayer5 layer = application.layer;
			ConversionDestination cd = layer.layer4.getDocumentModule().convert(application.session,cs,cp);

			return (RavaEncodedString) cd.getData();
	}

	public RavaEncodedString getXML(RavaRavaDataData rrdd)
		throws Exception
	{
		return getXML(rrdd,null);
	}

	/**
	 * Data trees use the XML_2 format; a null stylesheet is passed on unchanged.
	 */
	public RavaEncodedString getXML(RavaRavaDataData rrdd,String stylesheet)
		throws Exception
	{
		ConversionSource cs = ConversionSource.getRavaDataInstance(rrdd);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.XML_2);
		cp.setStyleSheetName(stylesheet);

		LocalLayer5 layer = application.layer;
		ConversionDestination cd = layer.layer4.getDocumentModule().convert(application.session,cs,cp);
		return (RavaEncodedString) cd.getData();
	}

	/**
	 * Loads one file by turning it into a one-pair list where the location is also the key, adding
	 * ".xml" when missing, e.g. "conf" becomes the pair "conf.xml", "conf.xml".
	 */
	public RavaRavaDataData getRRDDFromURLSlow(String url)
		throws Exception
	{
		if (!url.endsWith(".xml")) {
			url += ".xml";
		}

		return getRRDDFromURLSpeed(DotList.arrayToList(new String[] {
			url, url
		}));
	}


	/**
	 * Takes the pair list as built in the constructor, so several files load in one conversion
	 * call.
	 */
	public RavaRavaDataData getRRDDFromURLSpeed(String url)
		throws Exception
	{
		ConversionSource cs = ConversionSource.getFileInstance(url);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
		LocalLayer5 layer = application.layer;
		ConversionDestination cd = layer.layer4.getDocumentModule().convert(
			application.session,
			cs,
			cp);

		return (RavaRavaDataData) cd.getData();
	}

	/**
	 * Loads a document by key as a data tree without meta data, folders, locations or links.
	 */
	public RavaRavaDataData getRRDD(int docKey)
		throws Exception
	{
		ConversionSource cs = ConversionSource.getDataBaseInstance(docKey);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);

		cp.fillMeta = false;
		cp.fillFolders = false;
		cp.fillLocations = false;

		cp.setFillLinks(false);
		LocalLayer5 layer = application.layer;
		ConversionDestination cd = layer.layer4.getDocumentModule().convert(application.session,cs,cp);

		return (RavaRavaDataData) cd.getData();
	}

	public RavaRavaDataData getRRDD(String xml)
		throws Exception
	{
		ConversionSource cs = ConversionSource.getXmlInstance(xml);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
		LocalLayer5 layer = application.layer;
		ConversionDestination cd = layer.layer4.getDocumentModule().convert(application.session,cs,cp);

		return (RavaRavaDataData) cd.getData();
	}

	/**
	 * The temporary directory is cleared before the application exits.
	 */
	public void exit()
	{
		DefaultSearchMenuBar.clearTempDir(application);
		application.exitAll(false);
	}

	/**
	 * Runs callBack at once unless some workspace has active edits. For the first such workspace,
	 * a thread shows a glass pane and asks whether to exit anyway, and runs callBack only on yes.
	 * Only that one question is asked, and the method returns without waiting for the answer.
	 */
	private void editsOK(final Callable callBack) { 
		for (final String wsName:getWorkspaceNames()) {
			if (getWorkSpace(wsName).hasActiveEdits()) {
				new Thread() {
					public void run() {
						try {
							getWorkSpace(wsName).activateGlassPane();
							boolean ret = 
								getWorkSpace(wsName).getMessageController().askQuestion("GuiMsg_ActiveEditsExitAnyway", false);
							getWorkSpace(wsName).deActivateGlassPane();						
							if (ret) {
								callBack.call();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				return;
            }
        }
        try {
			callBack.call(); 
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Collects everything saveWorkSpaces stores; a failure to read the window position is logged
	 * and the rest is still saved.
	 */
	public RavaRavaDataData getGUIState() {
		RavaRavaDataData ret = new RavaRavaDataData("gui_state");
		try {
			ret.add(getLocationOnScreen());
		} catch (Exception e) {
			log("can't read window position... ignoring "+e+" ...");
		}
		ret.add(getRRDDWorkspaces());
		ret.add(QuickAccessToolbar.getRRDD());
		ret.add(Application.ApplicationBookmarkable.getBookmark());
		ret.add(GridView.getRRDD());
		return ret;
	}

	/**
	 * Without a frame only active_tab is written, and setGUIPosition then keeps its computed
	 * window bounds.
	 */
	public RavaRavaDataData getLocationOnScreen() {
		RavaRavaDataData ret = new RavaRavaDataData("GuiPosition");
		if (frame != null) {
			ret.add(new RavaIntegerData("x",frame.getLocationOnScreen().x));
			ret.add(new RavaIntegerData("y",frame.getLocationOnScreen().y));
			ret.add(new RavaIntegerData("width",frame.getWidth()));
			ret.add(new RavaIntegerData("height",frame.getHeight()));
		}
		ret.add(new RavaStringData("active_tab",tabs.getActiveTabName()));
		return ret;
	}

	public WorkSpace getWorkSpace(String name) {
		return (WorkSpace) tabs.getTabComponent(name);
	}

	/** returns the bookmark of the active workspace */
	public RavaRavaDataData getActiveWorkspaceRRDD()
	{
		// Assumes an active tab exists; the cast and getBookmark run on it directly.
		JComponent jc = tabs.getActiveTab();
		WorkSpace ws = (WorkSpace) jc;
		RavaRavaDataData ret = ws.getBookmark();
		ret.setName("Auric Bookmark");
		return ret;
	}

	/**
	 * Writes one layout per tab, named by the current tab title and keeping original_name, which
	 * the constructor later uses to check rights and to find the default layout. It also stores
	 * side search, divider, panel sizes, side view sizes and search result settings.
	 */
	public RavaRavaDataData getRRDDWorkspaces() {
		RavaRavaDataData ret = new RavaRavaDataData("Workspaces");
		JComponent[] jca = tabs.getTabs();

		for (int i=0;i<jca.length;i++) {
			WorkSpace ws = (WorkSpace) jca[i];
			RavaRavaDataData wsLayout = (RavaRavaDataData) ws.getRRDDLayout().getFullCopy();
			wsLayout.setName(tabs.getName(i));
			wsLayout.setAttribute("original_name",ws.getOriginalName());
			wsLayout.add(new RavaBooleanData("SideSearch",ws.isSideSearch()));
			wsLayout.add(new RavaIntegerData("DividerLocation",ws.getDividerLocation()));
			wsLayout.add(new RavaStringData("PanelSizes",ws.getPanelSizes()));
			wsLayout.add(ws.getSideViewSizes());
			wsLayout.add(ws.getSearchResultConfiguration());
			ret.add(wsLayout);
		}
		return ret;
	}

	public RavaRavaDataData getObjectCardRRDD() {
		return objectCardRRDD;
	}

	public void log(String s)
	{
		System.out.println( "[MainFrame] " + s);
	}

	/**
	 * Reads font, small and medium font size and dpi from the configuration and writes them into
	 * the look-and-feel's static fields. Each number that fails to parse is printed and skipped,
	 * so the previous value stays. The force_dpi property replaces any configured dpi with a fixed
	 * value. A missing or rejected font falls back to the current font name, and update applies
	 * the result.
	 */
	private void useAttributes(RavaRavaDataData rrdd) {
		String font = rrdd.getSearchValue("font");
		String smallFontSize = rrdd.getSearchValue("small_font_size");
		String dpi = rrdd.getSearchValue("dpi");

		if (this.application.uif.getProperty("force_dpi") != null) {
			dpi = "69";
		}

		if (dpi != null) {
			try {
				Evo9LNF.DPI_FACTOR = Integer.parseInt(dpi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (smallFontSize != null) {
			try {
				Evo9LNF.sFontSize = Integer.parseInt(smallFontSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String mediumFontSize = rrdd.getSearchValue("medium_font_size");
		if (mediumFontSize != null) {
			try {
				Evo9LNF.mFontSize = Integer.parseInt(mediumFontSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (font == null || !Evo9LNF.trySetFont(font)) {
			Evo9LNF.trySetFont(Evo9LNF.currentFontName);
		}

		Evo9LNF.update();

		System.out.println("wanted font ='" + font+"'");
		System.out.println("font: " + Evo9LNF.currentFontName);
	}

	/**
	 * Parses the stored UserGuiState XML and fills the fields the constructor checks for null;
	 * children missing from the stored state leave their field null, so defaults are used. Quick
	 * access and application bookmark state are handed to their classes. Any failure is printed
	 * and the defaults are used.
	 */
	public void readWorkSpaces() {
		try {
			String xml = application.uif.getProperty("UserGuiState");
			if (xml != null) {
				RavaRavaDataData rrddRoot = getRRDD(xml);
				gridViewRRDD = (RavaRavaDataData) rrddRoot.get("GridViews");
				workspacesRRDD =  (RavaRavaDataData) rrddRoot.get("Workspaces");
				objectCardRRDD = (RavaRavaDataData) rrddRoot.get("ObjectCard");

				confRRDD = (RavaRavaDataData) rrddRoot.get("Conf");
				myLocation = (RavaRavaDataData) rrddRoot.get("GuiPosition");
				RavaRavaDataData quickAccessRRDD = (RavaRavaDataData) rrddRoot.get("QuickAccess");
				if (quickAccessRRDD != null) {
					QuickAccessToolbar.setRRDD(quickAccessRRDD);
				}

				Application.ApplicationBookmarkable.setBookmark((RavaRavaDataData) rrddRoot.get("ApplicationBookmark"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the current GUI state as XML in UserGuiState; the constructor reads it back through
	 * readWorkSpaces.
	 */
	public void saveWorkSpaces() {
		try { 
			String xml = ""+getXML(getGUIState());
			application.uif.setProperty("UserGuiState",xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getActiveWorkspaceName() {
		return tabs.getActiveTabName();
	}

	public WorkSpace getActiveWorkSpace() {
		return (WorkSpace) tabs.getTabComponent(getActiveWorkspaceName());
	}

	public void showOptions() {
		new OptionsFrame(
			application);
	}

	public void showAbout() {
		UserAbout.showAbout(application);
	}

	public void triggerTabNameEditor(String name)
	{
		tabs.triggerTabNameEditor(name);
	}

	public void saveDocument(DocumentData dd)
		throws Exception
	{
		RavaEncodedString res = getXML(dd,null);

		wcc.saveXML(dd.docKey, res.getUTF8String());
	}

	public DocumentData loadDocument(int docKey)
		throws Exception
	{
		String xml = wcc.loadXML(docKey);
		return xml == null ? null : getDocumentData(xml,null);
	}

	public void deleteDocument(int docKey)
		throws Exception
	{
		wcc.deleteXML(docKey);
	}

	public boolean isMetaEdited(int dockey) {
		return wcc.isMetaChanged(dockey);
	}

	/**
	 * Starts at 1000x750 at the origin, or, when the screen size is known, at three quarters of
	 * the screen, centred: 1920x1080 gives 1440x810 at 240,135. Each saved value then overrides
	 * its own default; a missing value or a null tree throws inside its try and is ignored.
	 */
	private void setGUIPosition(RavaRavaDataData rrdd) {
		int width = 1000;
		int height = 750;
		int xlocation = 0;
		int ylocation = 0;

		Dimension d = null;
		try {
			d = Toolkit.getDefaultToolkit().getScreenSize();
			width = d.width * 3 / 4;
			height = d.height * 3 / 4;
			xlocation = (d.width - width) / 2; 
			ylocation = (d.height - height) / 2; 

		} catch (Exception e) {
 		}
		
		try {
			width = ((RavaIntegerData) 
				rrdd.get("width")).getIntValue();
		} catch (Exception e) {
		} try {
			height = ((RavaIntegerData) 
				rrdd.get("height")).getIntValue();
		} catch (Exception e) {
		}
		
		try {
			xlocation = ((RavaIntegerData)
				rrdd.get("x")).getIntValue();
		} catch (Exception e) {
		}
		try {
			ylocation = ((RavaIntegerData)
				rrdd.get("y")).getIntValue();
		} catch (Exception e) {
		}

		// Negative positions are raised to 0, then the frame is pushed back on screen: x=800 with
		// width 1440 on a 1920 screen is moved to 480; a width larger than the screen is cut to
		// the screen width at x=0.
		if (xlocation < 0) xlocation = 0;
		if (ylocation < 0) ylocation = 0;
		
		// keep the frame on the screen
		if (d != null) {
			if (xlocation + width > d.getWidth()) {
				if (width < d.getWidth()) {
					xlocation = (int) d.getWidth() - width;
				} else {
					xlocation = 0;
					width = (int) d.getWidth();
				}
			}
			if (ylocation + height > d.getHeight()) {
				if (height < d.getHeight()) {
					ylocation = (int) d.getHeight() - height;
				} else {
					ylocation = 0;
					height = (int) d.getHeight();
				}
			}
		}

		if (frame != null) {
			frame.setLocationNoFix(new Point(xlocation,ylocation));
			frame.setSize(new Dimension(width,height));
		}


		// The saved active tab is restored after the frame is sized.
		String activeTab = rrdd != null ? rrdd.getSearchValue("active_tab"): null;
		if (activeTab != null) {
			tabs.setActiveTab(activeTab);
		}
	}

	/**
	 * No groups attribute means everyone may use the workspace; otherwise membership in any listed
	 * group is enough, and an empty list gives false.
	 */
	public boolean evaluateGroups(String s) {
		if (s == null) {
			return true;
		} else {
			String[] sa = StringList.stringToArray(s);
			for (int i=0;i<sa.length;i++) {
				if (application.isGroup(sa[i])) {
					return true;
				}
			}
			return false;
		}
	}

	/** 
	HighLightedTextProvider
	returns text which is selected in list. 
	which text? -- the text of the active workspace ... 
	*/

	public String getHighLightText() {
		// Returns null when no workspace is active.
		String s = getActiveWorkspaceName();
		WorkSpace ws = (WorkSpace) tabs.getTabComponent(s);
		return ws != null ? ws.getHighLightText() : null;
	}

	public void addHighLightActionListener(ActionListener al) {
		String s = getActiveWorkspaceName();
		WorkSpace ws = (WorkSpace) tabs.getTabComponent(s);
		if (ws != null) ws.addHighLightActionListener(al);
	}

	public String[] getWorkspaceNames() {
		return tabs.geTabNames();
	}

	/**
	 * Exit action run by editsOK. The state is saved first if asked, UserGuiState is cleared when
	 * resetUI is set so the next start uses the default files, and the application then exits.
	 */
	private class MyExitCall implements Callable {
		private boolean saveBefore=false;
		private boolean resetUI = false;

		public MyExitCall(boolean saveBefore, boolean resetUI) {
			this.saveBefore = saveBefore;
			this.resetUI = resetUI;
		}

		public Object call() throws Exception {
			if (saveBefore) {
				saveWorkSpaces();
			}
			if (resetUI) {
				application.uif.setProperty("UserGuiState", null);
			}
			exit();

			return null;
		}
	}

}
