/*
 * Builds the search GUI's bookmark menus and moves bookmarks between the registered Bookmarkable
 * components, the layer-4 search and document modules, and the UI property store. A bookmark is a
 * RavaRavaDataData tree with one child per component, named by that component's bookmark name.
 * getBookmark collects these children and setBookmark hands each one back to the component with
 * the matching name. Saving or updating converts the tree to XML through the document module,
 * writes it to a temporary file, asks for metadata in an UpdateFrame and then runs a
 * TriggerLauncher operation. Open menus are rebuilt on demand from a server search for stored
 * bookmark documents, plus an in-memory history held in searchHistory and searchHistoryNames.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.SearchableField;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.search.Bookmarkable;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.components.UpdateFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaMenu;
import com.sytaza.util.gui.RavaMultiComboBox;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaSelectProvider;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class BookmarksMenu implements RavaSelectProvider {
	/**
	 * Components that contribute to and receive bookmarks; registration order is the order of
	 * their sections in getBookmark.
	 */
	private Vector vBookmarkables;
	/**
	 * Top menu built once by getRS and then reused.
	 */
	private RavaSelect rs;
	private Application app;
	/**
	 * Maps a history name to a full copy of the bookmark captured by addSearchHistory; its keys
	 * are the same strings held in searchHistoryNames.
	 */
	private Hashtable searchHistory = new Hashtable();
	/**
	 * History names in recency order, oldest first; readers walk it backwards so the newest entry
	 * comes first.
	 */
	private Vector searchHistoryNames = new Vector();
	/**
	 * Menu listeners of the dynamic open menus made by createOpenRS(); updateListeners fires
	 * menuSelected on each one to make it rebuild.
	 */
	private Vector listeners=new Vector();

	public BookmarksMenu(Application app) {
		vBookmarkables=new Vector();
		this.app=app;
	}

	public void add(Bookmarkable b) {
		vBookmarkables.add(b);
	}

	public void remove(Bookmarkable b) {
		vBookmarkables.remove(b);
	}

	/**
	 * Synchronized so that concurrent first calls create only one menu.
	 */
	public synchronized RavaSelect getRS() {
		if(rs==null) {
			rs=createRS();
		}

		return rs;
	}

	/**
	 * The top menu holds the open, save and update submenus, then the show, save-state, refresh
	 * and add-fields actions, in that order.
	 */
	private RavaSelect createRS() {
		RavaSelect rs=new RavaSelect("SeaMen_BookmarksMenu");
		rs.add(createOpenRS());
		rs.add(createSaveRS());
		rs.add(createUpdateRS());
		rs.add(createShow());
		rs.add(createSaveState());
		// Refresh rebuilds every dynamic open menu registered in listeners by simulating a menu
		// selection.
		rs.add(new RavaAction("SeaMen_RefreshBookmarks") {
			public void actionPerformed(ActionEvent e) {
				updateListeners();
			}
		});
		rs.add(getShowAddFrameAction());
		return rs;
	}

	/**
	 * Provider callback for the dynamic open menu, run again on each rebuild. The UI parameter
	 * bookmarksearch is a semicolon list of "label:criteria" or bare criteria entries. For
	 * example, "Mine:x;y" gives a submenu "Mine" with criteria parsed from "x" and a submenu "y"
	 * with criteria "y".
	 */
	public RavaSelect get() {
		RavaSelect rs=new RavaSelect("SeaMen_BookmarksOpenMenu");
		String bs=app.uif.getParameter("bookmarksearch");
		if(bs!=null) {
			StringTokenizer tok=new StringTokenizer(bs,";");
			int i=0;
			while(tok.hasMoreTokens()) {
				String s=tok.nextToken();
				int idx=s.indexOf(':');
				String label;
				RavaRavaDataData criteria;
				// Only the first colon splits the label from the criteria, so any later colons
				// stay in the criteria text.
				if(idx>=0) {
					label=s.substring(0,idx);
					criteria=RavaRavaDataData.getUrlInstance("Criteria",s.substring(idx+1));
				} else {
					label=s;
					criteria=RavaRavaDataData.getUrlInstance("Criteria", s);
				}
				RavaSelect rsLoop=new RavaSelect(label);
				rsLoop.noAction=true;
				log("label: "+label+" criteria: "+criteria);
				createOpenRS(rsLoop, criteria, true, null, true);
				rs.add(rsLoop);
				i++;
			}
		} else {
			// Without the parameter, one flat list is built whose only criterion is the bookmark
			// class added by createOpenRS.
			RavaRavaDataData criteria=new RavaRavaDataData("criteria");
			createOpenRS(rs, criteria, true, null, true);
		}
		return rs;
	}

	private RavaSelect createOpenRS() {
		RavaSelect rs=new RavaSelect("SeaMen_BookmarksOpenMenu");
		// Registers this object as the menu's provider and keeps the returned listener so a
		// refresh can trigger a rebuild.
		javax.swing.event.MenuListener ml=rs.setDynamic(this);
		listeners.add(ml);
		return rs;
	}

	private void updateListeners() {
		for(int i=0;i<listeners.size();i++) {
			((javax.swing.event.MenuListener)listeners.get(i)).menuSelected(null);
		}
	}

	/**
	 * Builds an open menu whose entries run a search on sc instead of loading the bookmark into
	 * the components (open is false), with Custom_Pikahaku set to "true" in the criteria.
	 */
	private RavaSelect createOpenSearchRS(SearchController sc) {
		RavaSelect rs=new RavaSelect("SeaMen_BookmarksOpenMenu");
		RavaRavaDataData criteria=new RavaRavaDataData("criteria");
		criteria.add(new RavaStringData("Custom_Pikahaku", "true"));
		return createOpenRS(rs, criteria, false, sc, true);
	}

	/**
	 * Fills rs with a history submenu at the top, then one entry per stored bookmark document
	 * found by the search. The class-name criterion is added to the caller's criteria object
	 * itself. open loads the chosen bookmark into the components, a non-null sc runs its search,
	 * and clear empties sc first.
	 */
	public RavaSelect createOpenRS(RavaSelect rs, RavaRavaDataData criteria, final boolean open, final SearchController sc, final boolean clear) {
		RavaSelect rsH=new RavaSelect("SeaMen_SearchHistory");
		rsH.setTop(true);
		// Final copies captured by the anonymous provider below.
		final boolean openF=open;
		final SearchController scF=sc;
		final boolean clearF=clear;
		// Placeholder entry shown until the dynamic provider supplies the history list.
		rsH.add(new RavaAction("wait...") {
		});
		rsH.setDynamic(new RavaSelectProvider() {
			public RavaSelect get() {
				RavaSelect rs=new RavaSelect("dynamic");
				// Walks the names from the end so the most recent search comes first; inDB false
				// makes the entry apply the stored tree directly.
				for(int i=searchHistoryNames.size()-1;i>=0;i--) {
					String name=(String)searchHistoryNames.elementAt(i);
					RavaRavaDataData rrdd=(RavaRavaDataData)searchHistory.get(name);
					rs.add(new RavaSelect(new OpenBookmarkRavaAction(rrdd, openF, scF, clearF, false)));
				}
				return rs;
			}
		});
		rs.add(rsH);
		
		criteria.add(new RavaStringData("SeaCri_ClassName", "Auric Bookmark"));
		// OpenBookmarkRavaAction reads SeaCri_DocKey and getName reads SeaCri_DocDescr from each
		// result row.
		RavaRavaDataData resultHeader=new RavaRavaDataData("header");
		resultHeader.add(new RavaStringData("SeaCri_DocKey"));
		resultHeader.add(new RavaStringData("SeaCri_DocID"));
		resultHeader.add(new RavaStringData("SeaCri_DocDescr"));
		
		SearchArguments sa=new SearchArguments(criteria, resultHeader);
		sa.singleCall=true;
		sa.setExtraEvent(DMSConstants.EVENT_USE);
		
		try {
			RMIEnumerationInterface sr = app.layer.layer4.getSearchModule().doSearch(app.session, sa);
			while(sr.hasMoreElements()) {
				RavaRavaDataData row=(RavaRavaDataData)sr.nextElement();
				rs.add(new RavaSelect(new OpenBookmarkRavaAction(row, open, sc, clear, true)));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		rs.sort();
		return rs;
	}

	/**
	 * Adds one entry per document ID in the comma-separated DefaultBookmark property, labelled
	 * with that document's type name. Choosing it saves the current bookmark using that document
	 * as the template. For "A,B" there are up to two entries; an ID whose lookup returns null or
	 * throws gets no entry.
	 */
	private RavaSelect createSaveRS() {
		RavaSelect rs=new RavaSelect("SeaMen_BookmarksSaveMenu");
		String bookmarkStyles=app.uif.getProperty("DefaultBookmark");
		if(bookmarkStyles==null) return rs;
		String saBS[]=bookmarkStyles.split(",");
		for(int i=0;i<saBS.length;i++) {
			try {
				String bookmark=saBS[i];
				DocumentData dd=app.layer.layer4.getDocumentModule().getDocumentData(app.session, bookmark, null, DMSConstants.EVENT_USE);
				if(dd!=null) {
					String name=StringList.arrayToString(dd.typeName);
					rs.add(new RavaSelect(new RavaAction(name) {
						// The work runs on a thread named BookmarkUpdater, so the event handler
						// returns at once and getBookmark is read on that thread.
						public void actionPerformed(final ActionEvent e) {
							(new Thread("BookmarkUpdater") {
								public void run() {
									actionPerformedThread();
								}
							}).start();
						}
						public void actionPerformedThread() {
							saveBookmark(app, bookmark, getBookmark());
						}
					}));
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		return rs;
	}

	/**
	 * Stores rrddBM as a new document. It converts the tree to XML, writes it to a temp file in
	 * the server-reported temp directory and loads the template document named by bookmark. It
	 * then attaches the file, collects metadata from an UpdateFrame and runs operation event 2.
	 * Any exception is shown to the user with code 55000.
	 */
	public static void saveBookmark(Application app, String bookmark, RavaRavaDataData rrddBM) {
		try {
			RavaEncodedString s=getXML(app, rrddBM);

			File tmpDir=new File(app.layer.layer4.getPropertyModule().getTmpDir(app.session));
			File f=File.createTempFile("auric_bookmark", ".xml", tmpDir);

			if (!f.exists()) f.createNewFile();
			// The temp file is removed when the JVM exits, so it only has to last until the
			// operation has read it.
			f.deleteOnExit();

			FileOutputStream fw=new FileOutputStream(f);
			// On a write failure the stream is closed before the exception is rethrown; on success
			// it is closed just after.
			try {
				s.output(fw);
			} catch(Exception e2) {
				fw.close();
				throw e2;
			}
			fw.close();

			// A null bookmark falls back to the DefaultBookmark property value as the template ID.
			if(bookmark==null) {
				bookmark=app.uif.getProperty("DefaultBookmark");
			}

			log("bookmark stored to tmp file '"+f+"'");

			DocumentData dd=app.layer.layer4.getDocumentModule().getDocumentData(app.session, bookmark, null, DMSConstants.EVENT_USE);

			// The template's own content is cleared and the temp file becomes the document's
			// client file.
			dd.clearTemplate();
			dd.setClientFile(""+f);

			UpdateFrame uf=new UpdateFrame("SeaMen_MultiUpdate", "SystemBookmark_BookmarkUpdater", app, -1, 5);
			uf.setSize(400, 600);
			uf.setVisible(true);
			DocumentData fromUI=uf.getDD();

			// A null result from the frame means the user cancelled, and nothing is stored.
			if(fromUI!=null) {
				dd.copyDocumentData(fromUI, false);
				dd.setFileLocation(1);

				log("bookmark object metadata modified "+fromUI);
				OperationArguments opArgs=new OperationArguments();
				// updateBookmark uses these same flags, adds ignoreLockRequirements and
				// useOldValues, and runs event 5 instead of 2.
				opArgs.longTransaction=true;
				opArgs.useDefaultValues=true;
				opArgs.defaultDialogAnswer=new Boolean(true);
				TriggerLauncher tl=new TriggerLauncher(app);
				opArgs.event=2;
				tl.doOperation(new DocumentData[] { dd }, opArgs);

				log("bookmark saved");
			} else
				log("bookmark cancelled");
		} catch(Exception exc) {
			app.messages.show(new AuricException(55000, exc));
			exc.printStackTrace();
		}
	}

	/**
	 * Lists stored bookmark documents with the same search as createOpenRS, but with no caller
	 * criteria and no history. Choosing one overwrites that document with the current bookmark.
	 */
	private RavaSelect createUpdateRS() {
		RavaSelect rs=new RavaSelect("SeaMen_BookmarksUpdateMenu");
		RavaRavaDataData criteria=new RavaRavaDataData("criteria");
		criteria.add(new RavaStringData("SeaCri_ClassName", "Auric Bookmark"));

		RavaRavaDataData resultHeader=new RavaRavaDataData("header");
		resultHeader.add(new RavaStringData("SeaCri_DocKey"));
		resultHeader.add(new RavaStringData("SeaCri_DocID"));
		resultHeader.add(new RavaStringData("SeaCri_DocDescr"));

		SearchArguments sa=new SearchArguments(criteria, resultHeader);
		sa.singleCall=true;
		sa.setExtraEvent(DMSConstants.EVENT_USE);

		try {
			RMIEnumerationInterface sr = app.layer.layer4.getSearchModule().doSearch(app.session, sa);
			while(sr.hasMoreElements()) {
				RavaRavaDataData row=(RavaRavaDataData)sr.nextElement();
				rs.add(new RavaSelect(new UpdateBookmarkRavaAction(row)));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		rs.sort();
		return rs;
	}

	/**
	 * Prints only when DMSConstants.debug is set.
	 */
	private static void log(String s) {
		if (DMSConstants.debug) System.out.println("[BookmarksMenu] "+s);
	}

	/**
	 * Label for a bookmark. An in-memory tree (inDB false) uses the text of its BasicSearch
	 * section, which is also the history key. A search row uses its SeaCri_DocDescr value, and
	 * "Bookmark" is the default.
	 */
	private static String getName(RavaRavaDataData rrddBM, boolean inDB) {
		String name="Bookmark";
		if (!inDB) name=rrddBM.findRavaRavaDataData("BasicSearch").toString(true, true, true);
		else if(rrddBM!=null&&rrddBM.get("SeaCri_DocDescr")!=null) {
			name=rrddBM.get("SeaCri_DocDescr").getSearchValue();
		}
		return name;
	}

	/**
	 * Menu entry that applies a bookmark. For a search row (inDB true) it parses the document key
	 * and fetches the full tree by key. A history entry uses its stored tree as is.
	 */
	public class OpenBookmarkRavaAction extends RavaAction {
		RavaRavaDataData rrddBM;
		boolean open;
		SearchController sc;
		boolean clear;
		boolean inDB;
		public OpenBookmarkRavaAction(RavaRavaDataData rrddBM, boolean open, SearchController sc, boolean clear, boolean inDB) {
			super(BookmarksMenu.getName(rrddBM, inDB));
			this.rrddBM=rrddBM;
			this.open=open;
			this.sc=sc;
			this.clear=clear;
			this.inDB=inDB;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				if(inDB) {
					int docKey=Integer.parseInt(rrddBM.get("SeaCri_DocKey").getSearchValue());
					if(open) {
						// getRRDD(docKey) runs here and again inside getSAA, so the document is
						// fetched twice when both open and sc apply.
						setBookmark(getRRDD(docKey));
					}
					if(sc!=null) { // if search is needed
						searchBookmark(getSAA(docKey, "BasicSearch"), sc, clear);
					}
				} else {
					if(open) {
						setBookmark(rrddBM);
					}
					if(sc!=null) { // if search is needed
						searchBookmark(rrddBM.findRavaRavaDataData("BasicSearch").getSearchCriteria(), sc, clear);
					}
				}
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Menu entry that overwrites a stored bookmark document, labelled with the row's
	 * SeaCri_DocDescr value.
	 */
	public class UpdateBookmarkRavaAction extends RavaAction {
		RavaRavaDataData rrddBM;
		public UpdateBookmarkRavaAction(RavaRavaDataData rrddBM) {
			super(rrddBM.get("SeaCri_DocDescr").getSearchValue());
			this.rrddBM=rrddBM;
		}

		/**
		 * Runs on its own thread, like the save entries.
		 */
		public void actionPerformed(final ActionEvent e) {
			(new Thread("BookmarkUpdater") {
				public void run() {
					actionPerformedThread();
				}
			}).start();
		}

		public void actionPerformedThread() {
			try {
				// A non-numeric key throws NumberFormatException, which is only printed.
				int docKey=Integer.parseInt(rrddBM.get("SeaCri_DocKey").getSearchValue());
				updateBookmark(app, docKey, getBookmark());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the content of the existing document docKey with rrddBM. The XML temp-file steps
	 * match saveBookmark, but it starts from a new DocumentData for the key rather than a
	 * template. The outer try only prints errors raised while the inner failure is being reported.
	 */
	public static void updateBookmark(Application app, int docKey, RavaRavaDataData rrddBM) {
		try {
		try {
			RavaEncodedString s=getXML(app, rrddBM);

			File tmpDir=new File(app.layer.layer4.getPropertyModule().getTmpDir(app.session));
			File f=File.createTempFile("auric_bookmark", ".xml", tmpDir);

			if (!f.exists()) f.createNewFile();
			f.deleteOnExit();

			FileOutputStream fw=new FileOutputStream(f);
			try {
				s.output(fw);
			} catch(Exception e2) {
				fw.close();
				throw e2;
			}
			fw.close();
			log("bookmark stored to tmp file '"+f+"'");
			DocumentData dd=new DocumentData(docKey);
			dd.setClientFile(""+f);
			dd.files.checkFilenames(null);

			UpdateFrame uf=new UpdateFrame("SeaMen_MultiUpdate", "SystemBookmark_BookmarkUpdater", app, docKey, 5);
			// The frame is placed at RavaMenu.lastPoint, the last recorded menu location.
			if(RavaMenu.lastPoint!=null) {
				Point p=RavaMenu.lastPoint;
				uf.setLocation(p.x, p.y);
				uf.setVisible(true);
			}
			DocumentData fromUI=uf.getDD();

			if(fromUI!=null) {
				dd.copyDocumentData(fromUI, false);
				dd.setFileLocation(1);

				log("bookmark dd: "+dd.toDebug());
				OperationArguments opArgs=new OperationArguments();
				opArgs.ignoreLockRequirements=true;
				opArgs.longTransaction=true;
				opArgs.useDefaultValues=true;
				opArgs.useOldValues=true;
				opArgs.defaultDialogAnswer=new Boolean(true);
				TriggerLauncher tl=new TriggerLauncher(app);
				opArgs.event=5;
				tl.doOperation(new DocumentData[] { dd }, opArgs);

				log("bookmark saved");
			}
		} catch(Exception exc) {
			app.messages.show(new AuricException(55000, exc));
			exc.printStackTrace();
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null lookup result is silently ignored here, while the overload below throws on null.
	 */
	public void setBookmark(int docKey) throws Exception {
		RavaRavaDataData rrdd=getRRDD(docKey);
		if(rrdd!=null) setBookmark(rrdd);
	}
	
	/**
	 * Each non-null registered component receives the child whose name equals its getBookmarkName.
	 * A component with no matching child keeps its current state, and any matching child must be a
	 * RavaRavaDataData or the cast fails.
	 */
	public void setBookmark(RavaRavaDataData rrdd) throws Exception {
		if(rrdd==null) throw new Exception("Tried to set null valued bookmark");
		for(int i=0;i<vBookmarkables.size();i++) {
			Bookmarkable b=(Bookmarkable)vBookmarkables.elementAt(i);
			if(b!=null) {
				RavaRavaDataData rrddB=(RavaRavaDataData)rrdd.get(b.getBookmarkName());
				if(rrddB!=null) {
					b.setBookmark(rrddB);
				}
			}
		}
	}

	/**
	 * Runs in a thread with no relation view.
	 */
	public void searchBookmark(String[][] saa, SearchController sc, boolean clear) throws Exception {
		searchBookmark(saa, sc, clear, true, null);
	}

	/**
	 * Runs saa on sc with relationView (null allowed) set for this search only. The previous view
	 * and ignoreRelationViewInResult are restored in finally, even when startSearching throws.
	 */
	public void searchBookmark(String[][] saa, SearchController sc, boolean clear, boolean inThread, String relationView) throws Exception {
		if(saa==null) throw new Exception("Tried to set null valued bookmark");
		if(clear) sc.clear();
		String rv=sc.getRelationView();
		sc.setRelationView(relationView);
		sc.ignoreRelationViewInResult=true;
		try {
			sc.startSearching(inThread, saa);
		} finally {
			sc.setRelationView(rv);
			sc.ignoreRelationViewInResult=false;
		}
	}


	/**
	 * Inverse of setBookmark: each child is renamed to its component's bookmark name so that
	 * setBookmark can find it again.
	 */
	public RavaRavaDataData getBookmark() {
		RavaRavaDataData rrdd=new RavaRavaDataData("Auric Bookmark");
		for(int i=0;i<vBookmarkables.size();i++) {
			Bookmarkable b=(Bookmarkable)vBookmarkables.elementAt(i);
			RavaRavaDataData rrddB=b.getBookmark();
			rrddB.setName(b.getBookmarkName());
			rrdd.add(rrddB);
		}
		return rrdd;
	}

	public RavaRavaDataData getRRDD(int docKey) {
		return getRRDD(app, docKey);
	}

	/**
	 * Turns the BasicSearch section of a stored bookmark into search criteria.
	 */
	private String[][] getSAA(int docKey, String name) {
		return getRRDD(docKey).findRavaRavaDataData(name).getSearchCriteria(true);
	}

	private RavaEncodedString getXML(RavaRavaDataData rrdd) {
		return getXML(app, rrdd);
	}

	/**
	 * Converts the tree with XML_2 parameters and the bookmark_finalizer style sheet. On failure
	 * it prints the error and returns null.
	 */
	private static RavaEncodedString getXML(Application app, RavaRavaDataData rrdd) {
		try {
			ConversionSource cs=ConversionSource.getRavaDataInstance(rrdd);
			ConversionParameters cp=new ConversionParameters(ConversionParameters.XML_2);
			cp.setEvent(DMSConstants.EVENT_USE);
			cp.setStyleSheetName("bookmark_finalizer");
			ConversionDestination cd=app.layer.layer4.getDocumentModule().convert(app.session, cs, cp);
			return (RavaEncodedString)cd.getData();
		} catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	public static RavaRavaDataData getRRDD(Application app, int docKey) {
		return DocumentController.getRRDD(app, docKey);
	}

	public static RavaRavaDataData getRRDDByID(Application app, String docID) {
		return DocumentController.getRRDD(app, docID);
	}

	/**
	 * Shows the current bookmark's XML in an info message and also prints it to standard output
	 * between marker lines.
	 */
	private RavaAction createShow() {
		return new RavaAction("SeaMen_ShowBookmark") {
			public void actionPerformed(ActionEvent e) {
				String s=getXML(getBookmark()).toString();
				app.messages.showInfoMessage(s);
				System.out.println("-----x-m-l-----");
				System.out.println(s);
				System.out.println("-----l-m-x-----");
			}
		};
	}

	private RavaAction createSaveState() {
		return new RavaAction("SeaMen_SaveState") {
			public void actionPerformed(ActionEvent e) {
				saveState();
			}
		};
	}

	/**
	 * Each call makes a new dynamic open menu, registered in listeners so refresh covers it;
	 * update() fills it right away.
	 */
	public Component getSidePanel(boolean horizontal) {
		RavaSelect rs=createOpenRS();
		rs.update();
		return rs.getContainerInstance(horizontal);
	}

	public RavaAction getShowAddFrameAction() {
		return new RavaAction("GuiAct_AddFields") {
			public void actionPerformed(ActionEvent e) {
				try {
					showAddFrame(app);
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
		};
	}

	/**
	 * Gathers criteria names from allowed custom fields, searchable columns and viewable columns,
	 * leaving out type 11 from the first two. Names without a Custom_ or SeaCri_ prefix get
	 * SeaCri_, then duplicates are removed. For example, "DocID" becomes "SeaCri_DocID" and
	 * "Custom_X" stays as it is. On error a message is shown and no popup opens.
	 */
	public static void showAddFrame(Application app) {
		SearchField[] sfa;
		String[] sa;
		Vector v=new Vector();
		try {
			sfa=app.layer.layer4.getSearchModule().getAllowedSearchableCustomFields(app.session);
			if(sfa!=null) for(int x=0;x<sfa.length;x++)
				if(sfa[x].getSearchType()!=11) v.add(sfa[x].getUiName());
			
			SearchableField[] fields=app.layer.layer4.getSearchModule().getSearchableColumns(app.session);
			if(fields!=null) for(int y=0;y<fields.length;y++)
				if(fields[y].columnType!=11) v.add(fields[y].columnName);

			String[] viewables=app.layer.layer4.getSearchModule().getViewableColumnNames(app.session);
			if(viewables!=null) for(int x=0;x<viewables.length;x++)
				v.add(viewables[x]);
			
			v.add("SeaCri_TypeTree");
			v.add("SeaCri_TypeDescr");
			// Both spellings are removed before prefixing, since a bare "AnySearch" would
			// otherwise become "SeaCri_AnySearch"; Vector.remove drops only the first occurrence.
			v.remove("SeaCri_AnySearch");
			v.remove("AnySearch");
			sa=new String[v.size()];
			for(int i=0;i<sa.length;i++) {
				sa[i]=v.get(i)+"";
				if(!sa[i].startsWith("Custom_") &&
					!sa[i].startsWith("SeaCri_")) sa[i]="SeaCri_"+sa[i];
			}
			sa=StringArrayTools.removeDuplicates(sa, true);
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Search criteria column selector error: "+e.getMessage());
			app.messages.show(new AuricException(55000, e));
			return;
		}

		RavaMultiComboBox rmcb=new RavaMultiComboBox("GuiFra_AddCriteria", sa, false, true, true, "Custom_", true);
		rmcb.ask=false;
		rmcb.setPopupDragSource();
		rmcb.showPopup();
	}

	/**
	 * Stored under SavedBookmark, the key loadSavedState(app, null) reads.
	 */
	public void saveState() {
		String s=getXML(getBookmark()).toString();
		app.uif.setProperty("SavedBookmark", s);
	}

	/**
	 * Stored under SavedBookmark_<name>; loadSavedState(String) adds a WorkSpace_ prefix, so that
	 * pair round-trips only for names of the form "WorkSpace_x".
	 */
	public void saveState(String name) {
		String s=getXML(app, getBookmark()).toString();
		app.uif.setProperty("SavedBookmark_"+name, s);
	}

	public static void saveState(Application app, RavaRavaDataData bookmark, String name) {
		String s=getXML(app, bookmark).toString();
		app.uif.setProperty("SavedBookmark_"+name, s);
	}

	/**
	 * Default TreeSearchFrame section: four column entries, each with integer value 130.
	 */
	public static RavaRavaDataData getDefaultTreeSearchBookmark() {
		RavaRavaDataData ret=new RavaRavaDataData("TreeSearchFrame");
		ret.add(new RavaIntegerData(DMSConstants.SEARCH_GUI_NAME[0], 130));
		ret.add(new RavaIntegerData("SeaCri_DocRev", 130));
		ret.add(new RavaIntegerData("SeaCri_DocDescr", 130));
		ret.add(new RavaIntegerData("SeaCri_ClassName", 130));

		return ret;
	}

	public static RavaRavaDataData getDefaultTreeTableBookmark() {
		RavaRavaDataData ret=new RavaRavaDataData("SearchResults");
		ret.add(new RavaStringData("GridViewName", "Default"));

		return ret;
	}

	/**
	 * Fallback when no saved state exists: a BasicSearch section with three panels plus the
	 * default SearchResults and TreeSearchFrame sections. Panel 2 holds the standard criteria with
	 * SeaCri_LastRev preset to true, and Panel 3 is marked custom.
	 */
	public static RavaRavaDataData getDefaultBookmark() {
		RavaRavaDataData rrdd=new RavaRavaDataData("Auric Bookmark");
		RavaRavaDataData rrddSC=new RavaRavaDataData("BasicSearch");
		RavaRavaDataData rrddPanel1=new RavaRavaDataData("Panel 1");
		RavaRavaDataData rrddPanel2=new RavaRavaDataData("Panel 2");
		RavaRavaDataData rrddPanel3=new RavaRavaDataData("Panel 3");
		rrddSC.add(rrddPanel1);
		rrddSC.add(rrddPanel2);
		rrddSC.add(rrddPanel3);

		rrddPanel1.add(new RavaTreeData("SeaCri_TypeDescr"));
		rrddPanel2.add(new RavaStringData("SeaCri_DocID"));
		rrddPanel2.add(new RavaStringData("SeaCri_DocDescr"));
		rrddPanel2.add(new RavaListData("SeaCri_Author"));
		rrddPanel2.add(new RavaListData("SeaCri_StatusDescription"));
		rrddPanel2.add(new RavaListData("SeaCri_FmtDescr"));
		rrddPanel2.add(new RavaListData("SeaCri_CheckOutBy"));
		rrddPanel2.add(new RavaStringData("SeaCri_AnyField"));
		rrddPanel2.add(new RavaBooleanData("SeaCri_LastRev", Boolean.TRUE));
		rrddPanel2.add(new RavaDateData("SeaCri_ChangedDate"));
		rrddPanel3.setAttribute("custom", "true");

		rrdd.add(rrddSC);

		rrdd.add(getDefaultTreeTableBookmark());
		rrdd.add(getDefaultTreeSearchBookmark());

		return rrdd;
	}

	public void loadSavedState() {
		log("load bookmark...");
		try {
			setBookmark(loadSavedState(app, null));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void loadSavedState(String workSpaceName) {
		log("load bookmark...");
		try {
			setBookmark(loadSavedState(app, "WorkSpace_"+workSpaceName));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null saveName reads SavedBookmark and "x" reads SavedBookmark_x. A missing property yields
	 * the default bookmark, while XML that fails to convert yields null, which setBookmark rejects
	 * with an exception.
	 */
	public static RavaRavaDataData loadSavedState(Application app, String saveName) {
		if(saveName==null) saveName="SavedBookmark";
		else saveName="SavedBookmark_"+saveName;
		String s=app.uif.getProperty(saveName);
		if(s!=null) {
			return getRRDD(app, s);
		}
		log("Bookmark doesn't exist. Loading default");
		return getDefaultBookmark();
	}
	
	public void loadDefault() {
	}

	private RavaRavaDataData getRRDD(String xml) {
		return getRRDD(app, xml);
	}
	
	/**
	 * Reverse of getXML, converting with RAVA_DATA_BOOKMARK parameters.
	 */
	private static RavaRavaDataData getRRDD(Application app, String xml) {
		try {
			ConversionSource cs=ConversionSource.getXmlInstance(xml);
			ConversionParameters cp=new ConversionParameters(ConversionParameters.RAVA_DATA_BOOKMARK);
			cp.setEvent(DMSConstants.EVENT_USE);
	
			ConversionDestination cd=app.layer.layer4.getDocumentModule().convert(app.session, cs, cp);
			return (RavaRavaDataData)cd.getData();
		} catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Records the current bookmark under its getName label. A new name stores a full copy; an
	 * existing name only moves to the end as most recent and keeps its earlier copy.
	 */
	public void addSearchHistory() {
		RavaRavaDataData rrdd=getBookmark();
		String name=getName(rrdd, false);
		if(searchHistoryNames.indexOf(name)<0) {
			searchHistoryNames.add(name);
			searchHistory.put(name, rrdd.getFullCopy());
		} else {
			searchHistoryNames.remove(name);
			searchHistoryNames.add(name);
		}
	}

	public void dumpSearchHistory() {
		// Walks from newest to oldest and logs only each entry's index.
		for(int i=searchHistoryNames.size()-1;i>=0;i--) {
			String name=(String)searchHistoryNames.elementAt(i);
			RavaRavaDataData rrdd=(RavaRavaDataData)searchHistory.get(name);
			log("history#"+i+" ");
		}
	}
}
