/*
 * Builds the document search window: a vertical split pane with the search criteria panel on top
 * and a result tree table below, plus a status bar, a popup menu and a menu bar. Both constructors
 * are private, so none of the code shown creates the frame. The constructor creates the search
 * controller, then the document controller that wraps it. It then links the criteria panel, the
 * result model, the table and the count listener so that searches started in the search controller
 * flow into the table. Many optional features are switched on by configuration parameters read
 * through `application.uif`. Window size, position and divider location are written back to the
 * same properties whenever they change, and `preferencesChanged` reads them to restore the window.
 * As a command listener, the frame reacts to commands addressed to "DefaultSearchFrame" by
 * preselecting criteria and optionally starting a search.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.control.DMSCommand;
import com.sytaza.app.dms.layers.layer5.control.DMSProcess;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.messages.CommandListener;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.StatusBar;
import com.sytaza.app.dms.layers.layer5.gui.document.DocumentControllerTool;
import com.sytaza.app.dms.layers.layer5.gui.help.HelpUtils;
import com.sytaza.app.dms.layers.layer5.gui.plot.PlotRequestSelector;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTable;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.odmaserver.ODMAAction;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.VectorTools;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.language.Messages;
import com.sytaza.util.log.MemoryCleaner;
import com.sytaza.util.model.Favorites;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Acts both as the process that owns the search UI and as a listener that receives DMS commands
 * through `application.messages`.
 */
public class DefaultSearchFrame implements DMSProcess, CommandListener
{
	/**
	 * Obtained from `application.uif.getFrame()` and may be null; in that case geometry restore
	 * and the frame's move and resize listeners are skipped.
	 */
	protected JFrame frame;
	
	/**
	 * Root container: either the panel passed to the constructor or one obtained from
	 * `uif.getPanel(this)`. It holds `uiPanel` in the center and the status bar at the south.
	 */
	protected JPanel panel;
	
    protected DefaultSearchMenuBar dsmb;
	
	protected Application application;
	
	protected DMSProcess process;
	
	/**
	 * Prefix for every persisted UI property of this frame: "SearchMainFrame" normally and
	 * "SearchOdmaFrame" with ODMA buttons, giving keys such as "SearchMainFrameWidth".
	 */
	protected String frameName;
	
	/**
	 * Last known frame geometry; the listeners compare new values with these so that a property is
	 * written only when a value actually changes.
	 */
	protected int xsize;
	protected int ysize;
	protected int xlocation;
	protected int ylocation;
	/**
	 * Divider positions read by `configureJSplitPane`; only `div1` is applied to `uiPanel`.
	 */
	protected int div1;
	protected int div2;
	protected int div3;
	
	/**
	 * Top side holds the criteria panel, possibly wrapped together with the bookmark side panel;
	 * bottom side holds the result table panel.
	 */
	protected JSplitPane uiPanel;
	
	public StatusBar sb;
	
	protected SearchController sc;
	protected DocumentController dc;
	protected ObjectDataPanel odp;
	
	/**
	 * Both are reassigned each time the copy-URL action runs.
	 */
	public Clipboard clipboard;
	public StringBuffer sbuff;

	public int selrow;
	
	/**
	 * Selects `frameName` and is passed to `setMenuBar` in `updateContainer`.
	 */
	private boolean odma = false;
	
	/**
	 * Result tree table shared by the popup actions, the document controller key providers, the
	 * bookmarks and the status bar.
	 */
	protected RavaTreeTable rtt;
	
	private static boolean debug = false;
	
	public DocumentController getDocumentController()
	{
		return dc;
	}
	
	public JFrame getFrame()
	{
		return frame;
	}

	/**
	 * Plain search window: no ODMA buttons, no ODMA action and a panel obtained from the UI
	 * factory.
	 */
	private DefaultSearchFrame(Application app)
	{
		this(app, false, null, null);
	}
	
	private DefaultSearchFrame(Application app, boolean odmaButtons, ODMAAction odmaAction, JPanel panel)
	{
		RavaSplash.setProgress(5, "GuiLbl_InitUI");
		// The value of the "titleprefix" parameter goes into a static field on `DMSFrame`, so
		// every frame sees it; a fixed default is used when the parameter is absent.
		DMSFrame.titlePrefix = app.uif.getParameter("titleprefix", "SOLRIVEX -");
		
		odma = odmaButtons;
		frameName = !odma ? "SearchMainFrame" : "SearchOdmaFrame";
		
		if(debug) System.out.println("[SEACH FRAME] initialize");
		if(debug) System.out.println("[SEACH FRAME] starting to initialize non gui");
		
		application = app;
		final Application fappi = app;
		
		// The search controller must exist first because the document controller is constructed
		// with it.
		sc = new SearchController(application);
		dc = new DocumentController(application, sc);
		
		if(debug) System.out.println("[SEACH FRAME] set visible");
		
		// A caller-supplied panel takes precedence; otherwise the UI factory supplies one for this
		// process.
		if(panel == null) panel = application.uif.getPanel(this);
		this.panel = panel;
		
		application.waitMe(this);
		
		if(debug) System.out.println("[SEACH FRAME] starting to initialize gui");

		panel.setLayout(new BorderLayout());
		uiPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		uiPanel.setOneTouchExpandable(true);
		
		RavaSplash.setProgress(7, "GuiLbl_InitBookmarks");
		if(debug) System.out.println("[SEACH FRAME] initializing criteria");
		
		
		// One bookmarks menu is shared by the criteria tool, the criteria panel, the document tool
		// and the menu bar; the criteria panel and the table are registered with it further down.
		final BookmarksMenu bm = new BookmarksMenu(app);
		
		final SearchControllerTool sct = new SearchControllerTool(app, sc, bm);
		odp = new ObjectDataPanel(application, 1, false, sct, bm);
		// The criteria panel becomes a source of search criteria for the controller.
		sc.addSearchCriteriaProvider(odp);
		
		
		// Only the presence of each parameter is tested; its value is never read. Each one turns a
		// static flag on for the whole application.
		if(application.uif.getParameter("suffle") != null) Messages.mess = true;
		if(application.uif.getParameter("suffle2") != null) Messages.mess2 = true;
		
		if(application.uif.getParameter("label_dancer") != null) RavaLabel.dancer = true;
		
		// Comma-separated, case-insensitive names. For example "latestrevision,sessioninfo" sets
		// `SHOW_LATEST_REV` and `SHOW_SESSION_INFO`. Unknown names are only logged, and only when
		// debug output is on.
		if(application.uif.getParameter("status_bar_info") != null)
		{
			String infos = application.uif.getParameter("status_bar_info");
			String[] info = StringList.stringToArray(infos, ',');
			
			for(int x=0; x<info.length; x++)
			{
				if(info[x].equalsIgnoreCase("latestrevision")) StatusBar.SHOW_LATEST_REV = true;
				else if(info[x].equalsIgnoreCase("relationfilters")) StatusBar.SHOW_RELATION_FILTERS = true;
				else if(info[x].equalsIgnoreCase("sessioninfo")) StatusBar.SHOW_SESSION_INFO = true;
				else log("Unknown statusbar info " + info[x]);
			}
		}
		
		// Initial top component; the bookmark side panel setup below may replace it with a wrapper
		// panel.
		uiPanel.setTopComponent(odp);
		
		
		if(application.uif.getParameter("Hangover") != null) RavaButton.isHangOver = true;
		
		RavaSplash.setProgress(10, "GuiLbl_InitMenusAndResultDisplay");
		if(debug) System.out.println("[SEACH FRAME] initializing popups");
		
		
		DocumentControllerTool dct = new DocumentControllerTool(dc, app, odmaAction, bm);
		RavaSelect rs = dct.getRavaSelect();
		
		if(debug) System.out.println("[SEACH FRAME] initializing result");
		
		// Each colour property is an "r,g,b" text turned into a `Color` by `fixColor`. The results
		// go into static renderer fields, so they affect every table that uses that renderer.
		String s = app.uif.getProperty("TableColorAdded", "50,250,50");
		RavaDataTableCellRenderer.colorGreen = fixColor(s);
		
		s = app.uif.getProperty("TableColorRemoved", "250,150,150");
		RavaDataTableCellRenderer.colorRed = fixColor(s);
		
		s = app.uif.getProperty("TableColorModified", "250,250,50");
		RavaDataTableCellRenderer.colorYellow = fixColor(s);
		
		RavaRavaDataDataTreeTableModel rrddttm;
		
		RavaSplash.setProgress(12, "GuiLbl_InitTreeTableModel");
		
		rrddttm = new RavaRavaDataDataTreeTableModel(new Object(), application, true);
		
		RavaSplash.setProgress(14, "GuiLbl_InitFilters");
		
		// The list names filters. Each name N is looked up as property "SEARCH_RESULT_FILTER_N",
		// whose value is split at "=". For example, list "A" with SEARCH_RESULT_FILTER_A =
		// "state=open" leads to `addRavaDataFilter("state", "open")`.
		String filterList = app.uif.getProperty("SEARCH_RESULT_FILTER_LIST");
		if(filterList != null)
		{
			System.out.println("[DefaultSearchFrame] Filter list " + filterList);
			String[] filterNames = StringList.stringToArray(filterList);
			
			for(int x=0; x<filterNames.length; x++)
			{
				String s2 = app.uif.getProperty("SEARCH_RESULT_FILTER_" + filterNames[x]);
				String[] s3 = s2.split("=");
				
				System.out.println("[DefaultSearchFrame] filter " + s3[0] + "=" + s3[1]);
				rrddttm.addRavaDataFilter(s3[0], s3[1]);
			}
		}
		else System.out.println("[DefaultSearchFrame] No configured result filters");
		
		RavaSplash.setProgress(15, "GuiLbl_InitTreeTable");
		
		// The model and the table reference each other, so the table is handed back to the model
		// right after construction.
		rtt = new RavaTreeTable(rrddttm, application, false, false);
		rrddttm.setTable(rtt);
		
		// Registers the table in a static lookup under the key "SR".
		RavaTreeTable.addToTreeTableHash("SR", rtt);
		
		RavaSplash.setProgress(20, "GuiLbl_InitPlotMenu");
		if(debug) System.out.println("[SEARCH FRAME] initializing plot menu");

		try
		{
			// The report entry is added only when the "list_report" parameter is present; any
			// failure is swallowed and printed only in debug mode.
			if(application.uif.getParameter("list_report") != null)
			{
				rs.add(dct.getReportAction(rtt));
			}
		}
		catch(Exception e)
		{
			if(debug) e.printStackTrace();
		}
		
		try
		{
			// The plot submenu is offered only when the server returns at least one printer or
			// fold row.
			String[][] folds = application.layer.layer4.getDocumentModule().getPlotPrintersAndFolds(application.session);

			if(folds != null && folds.length != 0)
			{
				rs.add(new RavaSelect(PlotRequestSelector.getRavaAction(app, rtt)));
			}
		}
		catch(Exception e)
		{
			if(debug) e.printStackTrace();
		}

		RavaSplash.setProgress(22, "GuiLbl_InitMenuComponents");
		if(debug) System.out.println("[SEARCH FRAME] initializing copy to clipboard menu option");

		try
		{
			// Lock submenu: lock or unlock the selected rows, or refresh the locked ones.
			final RavaSelect rsLock = new RavaSelect("GuiButton_Lock");

			rsLock.add(new RavaAction("GuiButton_LockSelected")
					{
						public void actionPerformed(ActionEvent a)
						{
							rtt.lockSelection(true);
						}
					});
			rsLock.add(new RavaAction("GuiButton_UnlockSelected")
					{
						public void actionPerformed(ActionEvent a)
						{
							rtt.lockSelection(false);
						}
					});
			rsLock.addSeparator();
			rsLock.add(new RavaAction("GuiBtn_UpdateLocked")
					{
						public void actionPerformed(ActionEvent a)
						{
							rtt.updateLocked();
						}
					});

			rs.add(rsLock);
			rs.addSeparator();

			rs.add(new RavaAction("GuiBtn_SearchFavorites")
					{
						public void actionPerformed(ActionEvent a)
						{
							showFav();
						}
					});

			try
			{
				final RavaSelect rsComp = new RavaSelect("GuiBtn_CompareTo");

				// Starts with a "wait..." placeholder. Each time the menu opens it is rebuilt from
				// a server search for every revision ("*") of the selected document's id.
				final RavaSelect rsCompSameId = new RavaSelect("GuiBtn_CompareToSameId");
				rsCompSameId.add(new RavaAction("wait..."));
				rsCompSameId.setMenuListener(new MenuListener()
						{
					public void menuCanceled(MenuEvent e)
					{
					}

					public void menuDeselected(MenuEvent e)
					{
					}

					public void menuSelected(MenuEvent e)
					{
						rsCompSameId.removeAll();
						// The selection is captured when the menu opens, so a chosen entry diffs
						// against that row even if the table selection changes before the click.
						final RavaRavaDataData left = rtt.getSelectedID();
						final int[] nodeHashes = rtt.getSelectedNodeIdentifiers();
						
						// With no selection the menu is left empty, because `removeAll` already
						// ran, and it is not refreshed.
						if(left == null) return;

						String id = "" + left.get("SeaCri_DocId");

						RavaRavaDataData sac = new RavaRavaDataData("Criteria");
						sac.add(new RavaStringData("SeaCri_DocId", id));
						sac.add(new RavaStringData("SeaCri_DocRev", "*"));

						RavaRavaDataData sah = new RavaRavaDataData("Headers");
						sah.add(new RavaStringData("SeaCri_DocKey", null));
						sah.add(new RavaStringData("SeaCri_DocRev", null));
						sah.add(new RavaStringData("SeaCri_RevDescr", null));
						sah.add(new RavaStringData("SeaCri_RevDate", null));

						SearchArguments sa = new SearchArguments(sac, sah);

						try
						{
							// Each hit becomes an entry labelled "id, revision, description";
							// choosing it diffs the hit's document key against the captured row
							// and then refreshes the captured nodes.
							RMIEnumerationInterface rmie = fappi.layer.layer4.getSearchModule().doSearch(fappi.session, sa);

							while(rmie.hasMoreElements())
							{
								final RavaRavaDataData data = (RavaRavaDataData) rmie.nextElement();
								rsCompSameId.add(new RavaAction(id + ", " + data.get("SeaCri_DocRev") + ", " + data.get("SeaCri_RevDescr"))
										{
									public void actionPerformed(ActionEvent a)
									{
										try
										{
											SearchAdapter.setDiff(fappi, ((RavaIntegerData) data.get("SeaCri_DocKey")).getIntValue(), left, -1, null, null, null);

											rtt.updateSelectedNodesChildren(nodeHashes);
											rtt.repaintAll();
										}
										catch(Exception exe2)
										{
											exe2.printStackTrace();
										}
									}
										});
							}
						}
						catch(RemoteException ex)
						{
							ex.printStackTrace();
						}
						catch(AuricException ex)
						{
							ex.printStackTrace();
						}
						// Rebuilds the visible menu after its entries were replaced.
						rsCompSameId.refreshMenuInstance();
					}
						});

				// Same pattern as the same-id menu, but the id is first passed through
				// `getMeaningful(..., true)`, and the search is limited by `SeaCri_LastRev` =
				// "true".
				final RavaSelect rsCompMatchingId = new RavaSelect("GuiBtn_CompareToMatchingId");

				rsCompMatchingId.add(new RavaAction("wait..."));
				rsCompMatchingId.setMenuListener(new MenuListener()
						{
					public void menuCanceled(MenuEvent e)
					{
					}

					public void menuDeselected(MenuEvent e)
					{
					}

					public void menuSelected(MenuEvent e)
					{
						rsCompMatchingId.removeAll();
						final RavaRavaDataData left = rtt.getSelectedID();
						final int[] nodeHashes = rtt.getSelectedNodeIdentifiers();
						
						if(left == null) return;

						String id = SearchAdapter.getMeaningful("" + left.get("SeaCri_DocId"), true);
						
						
						RavaRavaDataData sac = new RavaRavaDataData("Criteria");
						sac.add(new RavaStringData("SeaCri_DocId", id));
						sac.add(new RavaStringData("SeaCri_LastRev", "true"));

						RavaRavaDataData sah = new RavaRavaDataData("Headers");
						sah.add(new RavaStringData("SeaCri_DocId", null));
						sah.add(new RavaStringData("SeaCri_DocKey", null));
						sah.add(new RavaStringData("SeaCri_DocRev", null));
						sah.add(new RavaStringData("SeaCri_DocDescr", null));

						SearchArguments sa = new SearchArguments(sac, sah);

						try
						{
							RMIEnumerationInterface rmie = fappi.layer.layer4.getSearchModule().doSearch(fappi.session, sa);

							while(rmie.hasMoreElements())
							{
								final RavaRavaDataData data = (RavaRavaDataData) rmie.nextElement();
								rsCompMatchingId.add(new RavaAction(data.get("SeaCri_DocId") + ", " + data.get("SeaCri_DocRev") + ", " + data.get("SeaCri_DocDescr"))
										{
									public void actionPerformed(ActionEvent a)
									{
										try
										{
											SearchAdapter.setDiff(fappi, ((RavaIntegerData) data.get("SeaCri_DocKey")).getIntValue(), left, -1, null, null, null);

											rtt.updateSelectedNodesChildren(nodeHashes);
											rtt.repaintAll();
										}
										catch(Exception exe2)
										{
											exe2.printStackTrace();
										}
									}
										});
							}
						}
						catch(RemoteException ex)
						{
							ex.printStackTrace();
						}
						catch(AuricException ex)
						{
							ex.printStackTrace();
						}
						rsCompMatchingId.refreshMenuInstance();
					}
						});

				// Clears the diff data on every selected row, then refreshes the selected keys so
				// the table drops the diff colouring.
				RavaAction ra2 = new RavaAction("GuiAct_DiffClear")
						{
					public void actionPerformed(ActionEvent a)
					{
						try
						{
							RavaRavaDataData[] rrdd = rtt.getSelectedRRDDs();

							for(int i=0; i<rrdd.length; i++)
							{
								SearchAdapter.clearDiff(rrdd[i]);
							}

							rtt.updateSelectedKeys();
							rtt.repaintAll();
						}
						catch(Exception exe2)
						{
							exe2.printStackTrace();
						}
					}
						};

				// Requires exactly two selected rows; with any other count an error message is
				// shown and nothing changes.
				RavaAction ra3 = new RavaAction("GuiAct_DiffTwo")
						{
					public void actionPerformed(ActionEvent a)
					{
						try
						{
							RavaRavaDataData[] rrdd = rtt.getSelectedRRDDs();
							int[] nodeHashes = rtt.getSelectedNodeIdentifiers();

							if(rrdd.length != 2)
							{
								fappi.messages.showErrorMessage("GuiTxt_Select2Objects");
								return;
							}

							log("First: " + rrdd[0].dump());
							log("Second: " + rrdd[1].dump());

							// The diff is set in both directions: the first row against the second
							// row's key, then the second against the first row's key.
							int key = ((RavaIntegerData) rrdd[1].get("SeaCri_DocKey")).getIntValue();
							SearchAdapter.setDiff(fappi, key, rrdd[0], -1, null, null, null);
							key = ((RavaIntegerData) rrdd[0].get("SeaCri_DocKey")).getIntValue();
							SearchAdapter.setDiff(fappi, key, rrdd[1], -1, null, null, null);

							rtt.updateSelectedNodesChildren(nodeHashes);
							rtt.treeDidChange();
							rtt.repaintAll();
						}
						catch(Exception exe2)
						{
							exe2.printStackTrace();
						}
					}
						};

						// Submenu order: compare two, matching id, same id, clear.
						rsComp.add(ra3);
						rsComp.add(rsCompMatchingId);
						rsComp.add(rsCompSameId);
						rsComp.add(ra2);

						rs.add(rsComp);
			}
			catch(Exception exe)
			{
				exe.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Comma-separated labels of popup entries to leave out of the plain popup; without the
		// parameter the vector is empty and both popups show the same entries.
		Vector hiddenItems = null;
		if(application.uif.getParameter("hidden_menu_items") != null)
		{
			String infos =  application.uif.getParameter("hidden_menu_items");
			String[] info = StringList.stringToArray(infos,',');

			hiddenItems = VectorTools.objectArrayToVector(info);
		}
		else hiddenItems = new Vector();

		// Ctrl-click shows the full popup menu, a plain click the one without hidden items
		final RavaPopupMenu rpm = rs.getPopupMenuInstance(hiddenItems);
		final RavaPopupMenu rpmFull = rs.getPopupMenuInstance();
		
		// The result model receives the rows of every search run by the controller.
		sc.addSearchResultConsumer(rrddttm);

		// The count listener serves three roles: its component sits in the status bar, it is the
		// controller's monitor, and it also listens to counts from the result model.
		DocumentCountListener cl = new DocumentCountListener();
		cl.addSearchControllerTool(sct);
		
		sb = new StatusBar(app);
		
		sb.add(cl.getJComponent());

		sc.setMonitor(cl);

		// Both press and release are forwarded, so the popup opens whichever of the two events the
		// platform uses as the popup trigger. The Ctrl key chooses the full menu on each event.
		rtt.addMouseListener(new MouseAdapter()
				{
			public void mousePressed(MouseEvent me)
			{
				if(me.isControlDown())
				{
					rpmFull.getPopupListener().mousePressed(me);
				}
				else
				{
					rpm.getPopupListener().mousePressed(me);
				}
			}
			public void mouseReleased(MouseEvent me)
			{
				if(me.isControlDown())
				{
					rpmFull.getPopupListener().mouseReleased(me);
				}
				else
				{
					rpm.getPopupListener().mouseReleased(me);
				}
			}
				});

		// The table supplies the document and link keys that the controllers act on, and info
		// providers for the status bar.
		dc.setDocKeyProvider(rtt);
		dc.addLinkKeyProvider(rtt);
		sc.addDocKeyProvider(rtt.getAllKeys());
		sb.addInfoProvider(rtt.getInfoProviders());
		
		// Only when "sessioninfo" was listed in "status_bar_info"; a failure is logged and the
		// window is built without it.
		if(StatusBar.SHOW_SESSION_INFO)
		{
			try
			{
				sb.addInfoProvider(new StatusBarSessionInfo(application.getSessionInformation()));
			}
			catch(Exception e)
			{
				log("Failed to add session info provider to status bar");
				e.printStackTrace();
			}
		}
		
		
		
		RavaSplash.setProgress(25, "GuiLbl_InitPanels");
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane(rtt);
		rtt.setJPanel(tablePanel);
		tablePanel.add(jsp, BorderLayout.CENTER);
		// The panel takes the table's drop target, so drops anywhere in the result area reach the
		// table.
		tablePanel.setDropTarget(rtt.getDropTarget());
		uiPanel.setBottomComponent(tablePanel);
		
		RavaSplash.setProgress(28, "GuiLbl_InitBookmarks");

		if(debug) System.out.println("[SEACH FRAME] initializing menu");


		// The criteria panel and the table are registered before the menu bar is built and before
		// the bookmark state below is applied.
		bm.add(odp);
		bm.add(rtt);

		dsmb = new DefaultSearchMenuBar(app, dct, bm);
		
		// Default "west". "none" keeps the criteria panel alone. "north" and "south" request a
		// horizontal side panel. Any value other than east, north or south puts it at the west,
		// and a null side panel also leaves the criteria panel alone.
		String bmSidePanel = app.uif.getParameter("bookmark_buttons", "west");
		if(bmSidePanel.equalsIgnoreCase("none"))
		{
			uiPanel.setTopComponent(odp);
		}
		else
		{
			boolean horizontal = bmSidePanel.equalsIgnoreCase("north") || bmSidePanel.equalsIgnoreCase("south");
			Component sidePanel = bm.getSidePanel(horizontal);
			
			if(sidePanel != null)
			{
				JPanel jpUpper = new JPanel();
				jpUpper.setLayout(new BorderLayout());

				if(bmSidePanel.equalsIgnoreCase("east"))
				{
					jpUpper.add(sidePanel, BorderLayout.EAST);
				}
				else if(bmSidePanel.equalsIgnoreCase("north"))
				{
					jpUpper.add(sidePanel, BorderLayout.NORTH);
				}
				else if(bmSidePanel.equalsIgnoreCase("south"))
				{
					jpUpper.add(sidePanel, BorderLayout.SOUTH);
				}				
				else
				{
					jpUpper.add(sidePanel, BorderLayout.WEST);
				}

				jpUpper.add(odp, BorderLayout.CENTER);
				uiPanel.setTopComponent(jpUpper);
			}
			else uiPanel.setTopComponent(odp);
		}

		RavaSplash.setProgress(55, "GuiLbl_InitButtons");
		if(debug) System.out.println("[SEACH FRAME] initializing buttons");


		// Constructed only for its effect on the menu bar; the instance is not kept.
		new HelpUtils(app, dsmb); 

		boolean editor = false;
		try
		{
			editor = application.layer.layer4.isEditorSession(application.session);
		}
		catch(Exception e1)
		{
			
		}
		
		// The quick search panel sits below the scrolling table.
		tablePanel.add(rtt.getQuickSearchPanel(jsp), BorderLayout.SOUTH);
		
		try
		{
			if(application.layer.layer4.getPropertyModule().isSetUserPropertyAllowed(application.session, "SearchConditions"))
			{
				RavaSelect rs4 = new RavaSelect();

				rs4.getPopupMenuInstance();
			}
		}
		catch(Exception e1)
		{
			
		}
		
		if(debug) System.out.println("[SEACH FRAME] initializing popups");

		// The count listener also counts what the result model holds.
		rrddttm.addCountListener(cl);
		
		if(debug) System.out.println("[SEACH FRAME] done");
		
		frame = application.uif.getFrame();
		
		// Geometry restore needs a frame; `preferencesChanged` calls methods on it.
		if(frame != null)
		{
			preferencesChanged();
		}
		
		// Must follow the creation of `uiPanel` and reads `frameName`, set at the start of the
		// constructor.
		configureJSplitPane();

		RavaSplash.setProgress(70, "GuiLbl_InitPreselection");

		// A "dmsquery" parameter that yields a command replaces the saved state. Its criteria
		// become a "BasicSearch" inside a "Bookmark", together with the "TreeTable" entry from the
		// saved state or from the default bookmark.
		DMSCommand comm = DMSCommand.getInstance(application.uif.getParameter("dmsquery"));

		if(comm != null)
		{
			try
			{
				RavaRavaDataData bs = new RavaRavaDataData("BasicSearch");
				bs.add(comm.getSearchCriteriaRRDD());

				RavaRavaDataData b = new RavaRavaDataData("Bookmark");
				b.add(bs);

				RavaRavaDataData tt = BookmarksMenu.loadSavedState(app, null);
				if (tt == null)
				{
					tt = BookmarksMenu.getDefaultTreeTableBookmark();
				}

				log("Adding to bookmark:\n" + tt.dump());
				b.add(tt.get("TreeTable"));

				System.out.println("[SEACH FRAME] dmsquery rrdd=" + comm.getSearchCriteriaRRDD());
				bm.setBookmark(b);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			// Without a command, the previously saved bookmark state is restored.
			bm.loadSavedState();
		}

		// Waits two seconds before the automatic search; an interrupted sleep is ignored and the
		// search still starts.
		if(comm != null && comm.shouldStartSearch())
		{
			try
			{
				Sleeper.sleep(2000L);
			}
			catch(Exception e1)
			{

			}
			sc.startSearching(); // autosearch
		}

		// Both this frame and the table receive commands; `commandSet` here handles only commands
		// named after `getListenerName`.
		if(application.messages != null)
		{
			application.messages.addCommandListener(this);
			application.messages.addCommandListener(rtt);
		}
		
		panel.add(uiPanel, BorderLayout.CENTER);
		panel.add(sb, BorderLayout.SOUTH);
		
		// Installs the menu bar and refreshes the container once the panel is fully assembled.
		updateContainer();
		
		RavaSplash.setProgress(95, "GuiLbl_InitFrameSizeAndPosition");
		
		if(frame != null)
		{

			// Saves width, height and position separately, each only when it differs from the
			// stored field; any exception is ignored so that resizing never fails.
			frame.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					try
					{
						int x = e.getComponent().getSize().width;
						if(x != xsize)
						{
							application.uif.setProperty(frameName + "Width", "" + x);
							xsize = x;
						}
					}
					catch(Exception e1)
					{
					}

					try
					{
						int y = e.getComponent().getSize().height;
						if(y != ysize)
						{
							application.uif.setProperty(frameName + "Height", "" + y);
							ysize = y;
						}
					}
					catch(Exception e1)
					{
					}
				}

				public void componentMoved(ComponentEvent e)
				{
					try
					{
						int x = e.getComponent().getLocation().x;
						if(x != xlocation)
						{
							application.uif.setProperty(frameName + "XLocation", "" + x);
							xlocation = x;
						}
					}
					catch(Exception e1)
					{
					}

					try
					{
						int y = e.getComponent().getLocation().y;
						if(y != ylocation)
						{
							application.uif.setProperty(frameName + "YLocation", "" + y);
							ylocation = y;
						}
					}
					catch(Exception e1)
					{
					}
				}
			});
		}
		// A divider move resizes the top component, so its resize events are used to save the
		// divider location. `loc` starts at 0, so the first event always writes the value.
		uiPanel.getTopComponent().addComponentListener(new ComponentAdapter()
		{
			int loc = 0;
			
			public void componentResized(ComponentEvent e)
			{
				try
				{
					int l = uiPanel.getDividerLocation();
					if(l != loc)
					{
						application.uif.setProperty(frameName + "Divider", "" + l);
						loc = l;
					}
				}
				catch(Exception e1)
				{
				}
			}
		});
		
		// With "force_gc" true, a background thread prints hashtable debug data, runs the memory
		// cleaner and dumps memory every 10 seconds, for as long as the thread runs.
		if(DMSConstants.getBoolean(app.uif.getProperty("force_gc"), false))
		{
			new Thread()
			{
				public void run()
				{
					while(true)
					{
						try
						{
							Sleeper.sleep(10000);
							System.out.println("");
							System.out.print(RavaHashtable.getDebug());
							MemoryCleaner.clean();
							MemoryCleaner.dumpMem();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
		
		RavaSplash.setProgress(100, "GuiLbl_Done");
	}
	
	/**
	 * Labels and criteria are parallel arrays from getSearchCriterias. Only criteria other than
	 * "*" are copied; the first one copied is preceded by "?", the others by "&".
	 */
	public RavaAction getCopyUrlAction()
	{
		return new RavaAction(Messages.get("GuiButton_CopyToClipboard"))
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				sbuff = new StringBuffer();
	
				// Row 0 holds the labels and row 1 the matching criteria. For example, labels
				// {"Id","Rev"} with criteria {"A1","*"} copy "?search+Id=A1".
				String[][] saa = sc.getSearchCriterias();
				String[] labels = saa[0];
				String[] criterias = saa[1];
	
				for(int t=0; t<labels.length; t++)
				{
					if(criterias[t] != null && criterias[t].length() > 0 && !criterias[t].equals("*"))
					{
						if(sbuff.length() > 0)
						{
							sbuff.append("&");
						}
						else
						{
							sbuff.append("?");
						}
						sbuff.append("search+" + labels[t] + "=" + criterias[t]);
					}
				}
				StringSelection data = new StringSelection(sbuff.toString());
				// The selection object is also passed as clipboard owner.
				clipboard.setContents(data, data);
			}
		};
	}
	
	/**
	 * Commands named anything other than "DefaultSearchFrame" are ignored. For a match, the
	 * command applies its preselection, names the bookmark if it has a search name, and may start
	 * a search.
	 */
	public void commandSet(DMSCommand comm)
	{
		if(comm.getName() != null && comm.getName().equals(getListenerName()))
		{
			comm.preSelected(application);
			
			String searchName = comm.getSearchCriteriaName(application);
			
			if(searchName != null)
			{
				odp.setBookmarkName(searchName);
			}
			
			if(comm != null && comm.shouldStartSearch())
			{
				sc.startSearching();
			}
		}
	}
	
	public String getListenerName()
	{
		return "DefaultSearchFrame";
	}
	
	public Application getApplication()
	{
		return application;
	}
	
	/**
	 * The ODMA flag is passed along so the UI factory can tell which frame variant owns the menu
	 * bar.
	 */
	public void updateContainer()
	{
		application.uif.setMenuBar(dsmb, odma);
		application.uif.update();
	}
	
	/**
	 * Starts from 1000x750 at 0,0, then from three quarters of the screen, centered; for example,
	 * a 1920x1080 screen gives 1440x810 at 240,135. Each stored property then overrides its own
	 * value, and missing or unparsable values keep the earlier one.
	 */
	public void preferencesChanged()
	{
		xsize = 1000;
		ysize = 750;
		xlocation = 0;
		ylocation = 0;
		
		Dimension d = null;
		try
		{
			d = Toolkit.getDefaultToolkit().getScreenSize();
			xsize = d.width * 3 / 4;
			ysize = d.height * 3 / 4;
			xlocation = (d.width - xsize) / 2;
			ylocation = (d.height - ysize) / 2;
		}
		catch(Exception e1)
		{
		}

		try
		{
			xsize = Integer.parseInt(application.uif.getProperty(frameName + "Width"));
		}
		catch(Exception e1)
		{
		}

		try
		{
			ysize = Integer.parseInt(application.uif.getProperty(frameName + "Height"));
		}
		catch(Exception e1)
		{
		}

		try
		{
			xlocation = Integer.parseInt(application.uif.getProperty(frameName + "XLocation"));
		}
		catch(Exception e1)
		{
		}

		try
		{
			ylocation = Integer.parseInt(application.uif.getProperty(frameName + "YLocation"));
		}
		catch(Exception e1)
		{
		}
		
		// Pulls the frame back on screen. Example on a 1920 wide screen: stored width 1800 at x
		// 400 ends at 2200, so x becomes 120; a stored width of 2000 gives x 0 and width 1920.
		if(d != null)
		{
			if(xlocation + xsize > d.getWidth())
			{
				log("Frame width+location exceeds desktop width");
				if(xsize < d.getWidth())
				{
					log("Fits to screen, moving to left");
					xlocation = ((int) d.getWidth()) - xsize;
				}
				else
				{
					log("Doesn't fit to screen. Diminishing width");
					xlocation = 0;
					xsize = (int) d.getWidth();
				}
			}
			
			if(ylocation + ysize > d.getHeight())
			{
				log("Frame height+location exceeds desktop height");
				if(ysize < d.getHeight())
				{
					log("Fits to screen, moving up");
					ylocation = ((int) d.getHeight()) - ysize;
				}
				else
				{
					log("Doesn't fit to screen. Diminishing height");
					ylocation = 0;
					ysize = (int) d.getHeight();
				}
			}
		}
		
		// Requires a non-null frame; the constructor calls this only when `frame` is set.
		frame.setLocation(new Point(xlocation, ylocation));
		frame.setSize(new Dimension(xsize, ysize));
	}
	
	public JComponent getInfoComponent()
	{
		JPanel ret = new JPanel();
		ret.setLayout(new BorderLayout());
		ret.add(new JLabel("DMS"));
		return ret;
	}
	
	/**
	 * `div1` comes from a UI property with default 200; `div2` and `div3` come from server user
	 * properties with default 300. A parse or lookup failure keeps the default.
	 */
	private void configureJSplitPane()
	{
		div1 = 200;
		div2 = 300;
		div3 = 300;
		try
		{
			div1 = Integer.parseInt(application.uif.getProperty(frameName + "Divider"));
		}
		catch(Exception e)
		{
		}

		try
		{
			div2 = Integer.parseInt(application.layer.layer4.getPropertyModule().getUserProperty(application.session, frameName + "Divider2"));
		}
		catch(Exception e)
		{
		}

		try
		{
			div3 = Integer.parseInt(application.layer.layer4.getPropertyModule().getUserProperty(application.session, frameName + "Divider3"));
		}
		catch(Exception e)
		{
		}
		uiPanel.setDividerLocation(div1);
	}
	
	/**
	 * Writes fixed "SearchMainFrame…" keys whatever `frameName` is. Width and height, or x and y,
	 * are written together whenever either one changes.
	 */
	public class MyComponentListener implements ComponentListener
	{
		public void componentResized(ComponentEvent e)
		{
			try
			{
				int x = e.getComponent().getSize().width;
				int y = e.getComponent().getSize().height;

				if(x == xsize && y == ysize)
				{
					return;
				}

				application.uif.setProperty("SearchMainFrameWidth", "" + x);
				application.uif.setProperty("SearchMainFrameHeight", "" + y);

				xsize = x;
				ysize = y;
			}
			catch(Exception e1)
			{
			}
		}

		public void componentMoved(ComponentEvent e)
		{
			try
			{
				int x = e.getComponent().getLocation().x;
				int y = e.getComponent().getLocation().y;
				
				if(x == xlocation && y == ylocation)
				{
					return;
				}

				application.uif.setProperty("SearchMainFrameXLocation", "" + x);
				application.uif.setProperty("SearchMainFrameYLocation", "" + y);

				xlocation = x;
				ylocation = y;
			}
			catch(Exception e1)
			{
			}
		}

		public void componentShown(ComponentEvent e)
		{
		}

		public void componentHidden(ComponentEvent e)
		{
		}
	}
	
	/**
	 * Expects at least three integer parts, as in "250,150,150", which becomes
	 * `Color(250,150,150)`. Too few parts, non-numbers or values outside 0–255 throw inside the
	 * try; the trace is printed and the fallback colour (150,150,250) is returned.
	 */
	private Color fixColor(String s)
	{
		String[] sa = StringList.stringToArray(s);
		
		try
		{
			return new Color(Integer.parseInt(sa[0]), Integer.parseInt(sa[1]), Integer.parseInt(sa[2]));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return new Color(150, 150, 250);
	}
	
	private void log(String s)
	{
		// Output appears only when the global `DMSConstants.debug` flag is set, independently of
		// this class's `debug` field.
		if(DMSConstants.debug) System.out.println("[DefaultSearchFrame] " + s);
	}
	
	/**
	 * Reads the locally stored "search_frame_used_objects" list, turns each entry into an integer
	 * document key and makes the table show those keys. A null parse result leaves the table
	 * unchanged.
	 */
	public void showFav()
	{
		String[] favorites = Favorites.parse(application.uif.getLocalProperty("search_frame_used_objects"));
		
		if(favorites != null)
		{
			int[] keys = new int[favorites.length];
			
			for(int x=0; x<favorites.length; x++)
			{
				keys[x] = Integer.parseInt(favorites[x]);
			}
			
			rtt.updateKeys(keys);
		}
	}
	
}
