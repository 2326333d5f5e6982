/*
 * Builds a Swing panel that shows, in a tree table with a fixed row-header column, the documents
 * linked to a given document, and lets the user add new links to that list. setRRDD sets the root
 * record and fills its children either from stylesheet link data or from a database search on
 * SeaCri_LinkFrom, then sorts and refreshes the model. Relation events feed addChild and the
 * rrddAdded record set. addChild resolves a link type from the cache entry the constructor
 * registers, and asks the user through a modal dialog when several types remain and none matches.
 * addChild reads the class data that classChanged stores, so classChanged must run before it.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.control.components.LinkTypesProvider;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.WhereUsedPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.RelationEvent;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaDialog;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaSelect;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WhereUsedPanel extends JPanel {
	private ClassData cd;
	private Application app;
	private String searchName = "WhereUsed";
	private String wantedColumn = "SeaCri_DocKey";
	/**
	 * Records gathered by relationUpdated and addToAdded; relationRemoved deletes entries by name
	 * and passes the rest to dfm.updateRules.
	 */
	private RavaRavaDataData rrddAdded = new RavaRavaDataData("Added");
	/**
	 * Static, so the counter is shared by every panel and each link record built in addChild gets
	 * a distinct suffix, e.g. "123_0", then "123_1".
	 */
	private static int iAdd = 0;
	private int iRem = 0;
	private DocFrameMediator dfm;
	private RavaPanel topPanel;
	private WhereUsedPanelTreeTableWrapper wrapper;
	private GridViewPanel gridViewComponent;

	public WhereUsedPanel(final DocFrameMediator dfm) {
		this.dfm = dfm;
		app = dfm.getApplication();
		wrapper = new WhereUsedPanelTreeTableWrapper(app, this);

		// The row-header viewport holds the fixed header table, sized to its maximum so the whole
		// column shows while the main table scrolls sideways.
		JViewport jv = new JViewport();
		jv.setView(wrapper.getHeaderTableComponent());
		jv.setPreferredSize(wrapper.getHeaderTableComponent().getMaximumSize());
		wrapper.initJVSizeListener(jv);
		final JScrollPane rttSP = new JScrollPane(wrapper.getTableComponent());
		rttSP.setRowHeader(jv);
		rttSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		rttSP.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, wrapper.getHeaderTableComponent().getTableHeader());
		// The upper-right corner button opens the frame for adding a bookmark.
		rttSP.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new RavaButton("...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				BookmarksMenu.showAddFrame(WhereUsedPanel.this.app);
			}
		});
		rttSP.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, new RavaButton(">") {
			private int LastScrolled = -1;

			public void actionPerformed(ActionEvent e) {
			}
		});

		// Drops onto the scroll pane are handled by the wrapper's transfer handler.
		rttSP.setTransferHandler(wrapper.getTransferHandler());
		rttSP.setVisible(true);

		// keep the main view scrolled in line with the row header
		rttSP.getRowHeader().addChangeListener(new ChangeListener() {
			// Captured once when the listener is created; it is the viewport of the main table,
			// not of the row header.
			JViewport main = rttSP.getViewport();

			@Override
			public void stateChanged(ChangeEvent ev) {
				Point header_pt = ((JViewport) ev.getSource()).getViewPosition();
				Point main_pt = main.getViewPosition();
				// Only the vertical position is copied, so horizontal scrolling of the main table
				// stays independent. The equality check skips setViewPosition when the two are
				// already aligned.
				if (header_pt.y != main_pt.y) {
					main_pt.y = header_pt.y;
					main.setViewPosition(main_pt);
				}
			}

		});
		if (!isCheckboxEvent()) {
		}

		setLayout(new java.awt.BorderLayout());
		String gridViewName = "GridView_Default";
		// gridViewName keeps "GridView_Default" if any link in the workspace lookup throws. The
		// log calls only report which link was null, and the following dereference then lands in
		// the catch.
		try {
			if(app == null) {
				log("app null");
			}
			if(app.mainFrame == null) {
				log("mainframe null");
			}
			if(app.mainFrame.getActiveWorkSpace() == null) {
				log("get active workspace null");
			}
			gridViewName = app.mainFrame.getActiveWorkSpace().getCurrentGridViewName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The mediator gets the grid view before the filter panel is built, so GridViewPanel
		// starts with the same name.
		wrapper.getTreeTableMediator().setGridView(gridViewName);
		RavaPanel quickAccessAndFilters = new RavaPanel(new BorderLayout());
		quickAccessAndFilters.add(getFilterAndGridViewPanel(gridViewName, app, wrapper), BorderLayout.EAST);

		topPanel = new RavaPanel(new BorderLayout());
		// topPanel is not added to this panel; the enclosing frame fetches it through getTopPanel.
		topPanel.add(quickAccessAndFilters, BorderLayout.CENTER);
		add(rttSP, java.awt.BorderLayout.CENTER);

		// Registers the link-type provider in the application cache only once. addChild looks link
		// types up there under a "fromClass,toClass" key.
		if (!app.cache.available("RelationHandler_LinkType")) {
			app.cache.put("RelationHandler_LinkType", new LinkTypesProvider(app));
		}
	}
	
	public RavaPanel getTopPanel() {
		return topPanel;
	}
	
	private boolean isCheckboxEvent() {
		// True for trigger events 2, 4 or DMSConstants.EVENT_LINK.
		return dfm.config.getTriggerEvent() == 2 || dfm.config.getTriggerEvent() == DMSConstants.EVENT_LINK
				|| dfm.config.getTriggerEvent() == 4;
	}

	public TreeTableMediator getTreeTableMediator() {
		return wrapper.getTreeTableMediator();
	}
	
	/**
	 * Sets the rravadatadata set to the whereused tree
	 */
	public void setRRDD(RavaRavaDataData rrdd, int event, Document d) {
		try {
			wrapper.setRoot(rrdd);
			// docKey stays -1 when DocKey is empty, null or the text "null"; "57" gives 57. Text
			// that is not a number throws, and the catch below swallows it.
			RavaData rd = RRDDSetter.getRavaData(rrdd, "DocKey");
			String sDocKey = rd.getSearchValue();
			int docKey = -1;
			if (sDocKey != null && sDocKey.length() > 0 && !sDocKey.equals("null"))
				docKey = Integer.parseInt(sDocKey);
			// With stylesheet data, events 4 and 2 take their links from the stylesheet. Event 2
			// without stylesheet data adds no children, and every other event queries the
			// database.
			if (dfm.config.DOC_DATA_FROM_XSL && (event == 4 || event == 2)) {
				RRDDSetter.linksFromStylesheet(app, rrdd, event, d, wrapper.getTreeTableMediator(), RRDDSetter.LINK_DIRECTION_PARENT);
			} else if (event != 2) {
				// create "where used ... " search
				RavaRavaDataData sac = new RavaRavaDataData("Criteria");
				sac.setAcceptSameName(true);
				log("No parents from stylesheet. Going for DB");
				// Criteria: rows whose SeaCri_LinkFrom equals this document's key.
				sac.add(new RavaIntegerData("SeaCri_LinkFrom", docKey + ""));

				log("criteria: " + sac);

				// Headers name the returned columns: the document key and class key first, then
				// the mediator's wanted columns.
				RavaRavaDataData sah = new RavaRavaDataData("Headers");
				sah.add(new RavaStringData("SeaCri_DocKey", null));
				sah.add(new RavaIntegerData("SeaCri_ClassKey", -1));
				String[] cols = wrapper.getTreeTableMediator().getWantedColumns();
				for (int i = 0; cols != null && i < cols.length; i++) {
					sah.add(new RavaStringData(cols[i]));
				}

				SearchArguments sa = new SearchArguments(sac, sah);
				RRDDSetter.searchAndAddChildData(app, sa, null, event, wrapper.getTreeTableMediator(),
						RRDDSetter.LINK_DIRECTION_PARENT, d);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sort and refresh run even when filling failed, so the tree still shows the root.
		wrapper.getTreeTableMediator().sort();
		
		wrapper.modelChanged();
	}

	private final RavaPanel getFilterAndGridViewPanel(String initialGridName, Application app, TreeTableWrapper wrapper) {
		// Two stacked rows: the grid-view chooser above the relation filter. Also stores the
		// chooser in gridViewComponent.
		RavaPanel ret = new RavaPanel();
		RavaGridLayout rgl = new RavaGridLayout(2, 1, 0, 0);
		rgl.widthStretch = true;
		rgl.widthOverflow = false;
		ret.setLayout(rgl);
		gridViewComponent = new GridViewPanel(wrapper.getTreeTableMediator(), initialGridName);
		ret.add(gridViewComponent);
		ret.add(new RelationFilterPanel(app, wrapper.getTreeTableMediator()));
		ret.setQuickAccessToolbar(true);

		return ret;
	}

	public void classChanged(ClassData cd) {
		this.cd = cd;
	}

	public static void log(String s) {
		System.out.println("[WhereUsedPanel] " + s);
	}

	public RavaRavaDataData getAdded() {
		if (dfm.config.getTriggerEvent() == 2) {
			wrapper.getTreeTableMediator().getByAttribute("Added", "added", "true");
		}
		// Returns the mediator's rows whose "locked" attribute is "true", collected under the name
		// "Added".
		return wrapper.getTreeTableMediator().getByAttribute("Added", "locked", "true");
	}

	public void addToAdded(RavaRavaDataData rrdd) {
		rrddAdded.add(rrdd);
	}

	public void relationReplaced(RelationEvent evt) {
	}

	public void relationUpdated(RelationEvent evt) {
		RavaRavaDataData rrddChild = evt.getRRDD();
		// Renames the record to its dockey value so that relationRemoved, which removes by name,
		// finds it.
		rrddChild.setName(rrddChild.get("dockey").getSearchValue());
		rrddAdded.add(rrddChild);
	}

	public RavaRavaDataData relationAdded(RelationEvent relEvt) {
		// Returns null either when addChild returns null (dialog cancelled) or after an exception
		// is shown through the message controller, if one exists.
		try {
			RavaRavaDataData ret = addChild(relEvt.getRRDD());

			dfm.updateRules(ret);
			
			return ret;
		} catch (Exception e) {
			if(dfm.getMessageController() != null) {
				dfm.getMessageController().showException(e);
			}
		}

		return null;
	}

	public boolean relationRemoved(RelationEvent relEvt) {
		RavaRavaDataData rrdd = relEvt.getRRDD();
		String name = rrdd.getName();

		// Removal is by record name, then the rules are re-run over the remaining added records;
		// the method always returns true.
		RavaRavaDataData r = (RavaRavaDataData) rrddAdded.remove(name);

		dfm.updateRules(rrddAdded);
		return true;
	}

	public RavaRavaDataData addChild(RavaRavaDataData rrdd) throws Exception {
		// noPermRow is true only when NO_PERM_ROW exists, has a value and reads true.
		boolean noPermRow = false;
		RavaBooleanData rdNoPerm = (RavaBooleanData) rrdd.get("NO_PERM_ROW");
		if (rdNoPerm != null)
			if (rdNoPerm.getSearchValue() != null)
				noPermRow = rdNoPerm.getValue(false);

		// The source class comes from classChanged.
		int classKeyFrom = cd.getKey();

		String sClassKey;
		// A SeaCri_ClassKey of "12" gives classKeyTo 12; a missing or empty value gives -1.
		RavaData rd = rrdd.get("SeaCri_ClassKey");
		if (rd != null && rd.getSearchValue() != null)
			sClassKey = rd.getSearchValue();
		else
			sClassKey = "-1";
		int classKeyTo = Integer.parseInt(sClassKey);

		RavaData rdClassName = rrdd.getLinkData("seacri_classname");
		if (rdClassName == null)
			rdClassName = rrdd.getLinkData("classname");
		String classNameTo = null;
		if (rdClassName != null)
			classNameTo = rdClassName.getSearchValue();
		// At least one of a class key of 0 or more, a target class name or a no-permission row is
		// needed; otherwise error 44012 is thrown.
		if (!(classKeyTo >= 0 || classNameTo != null || noPermRow))
			throw new AuricException(44012, new Exception("can't find classkey or classname"));

		log("ClassKeyFrom " + classKeyFrom + " classKeyTo " + classKeyTo);
		// Class keys 5 and 12 look up "5,12". No types found throws 60102 with "DocID.DocRev -
		// DocDescr" as the message argument.
		LinkType plt[] = (LinkType[]) app.cache.get("RelationHandler_LinkType", classKeyFrom + "," + classKeyTo);
		if (plt == null || plt.length == 0) {
			String s = rrdd.get("DocID") + "." + rrdd.get("DocRev") + " - " + rrdd.get("DocDescr");
			throw new AuricException(60102, new String[] { s });
		}

		int linkClassKey = -1;
		String linkClassName = "";

		// The link's own class key comes from SeaCri_ClassKey, falling back to ClassKey only while
		// it is still -1.
		if (rrdd.getLinkData("SeaCri_ClassKey") != null)
			linkClassKey = Integer.parseInt(rrdd.getLinkData("SeaCri_ClassKey").getSearchValue());
		
		if (linkClassKey == -1) {
			if(rrdd.getLinkData("ClassKey") != null)
				linkClassKey = Integer.parseInt(rrdd.getLinkData("ClassKey").getSearchValue());
		}

		if (rrdd.getLinkData("SeaCri_ClassName") != null)
			linkClassName = rrdd.getLinkData("SeaCri_ClassName").getSearchValue();

		// When both are present, ClassName overrides SeaCri_ClassName.
		if (rrdd.getLinkData("ClassName") != null)
			linkClassName = rrdd.getLinkData("ClassName").getSearchValue();

		// Key -1001 and no-permission rows skip link-type selection and keep their key as it is.
		if (linkClassKey != -1001 && !noPermRow) {
			log("Looking for key: " + linkClassKey + " or name " + classNameTo + " or link class name " + linkClassName);
			if (plt.length > 1) {
				LinkType lt = null;
				for (int x = 0; x < plt.length; x++) {
					// The first candidate matching the target class name, the link class key or
					// the link class name wins.
					if (plt[x].getName().equals(classNameTo) || plt[x].getKey() == linkClassKey || plt[x].getName().equals(linkClassName)) {
						lt = plt[x];
						log("Found " + lt.getName());
						break;
					} else
						log("No match with key:" + plt[x].getKey() + " or name " + plt[x].getName());
				}

				if (lt == null) {
					// ambiguous link type: let the user choose
					LinkTypeDialog ltd = new LinkTypeDialog(null, this, rrdd, plt);
					// The dialog is modal, so setVisible blocks until OK or Cancel hides it.
					ltd.setVisible(true);

					lt = ltd.getLinkType();
				}
				// A cancelled dialog leaves lt null, and the record is then not added.
				if (lt == null)
					return null;
				else
					linkClassKey = lt.getKey();
			} else {
				log("Only one possible link type key:" + plt[0].getKey() + ", name " + plt[0].getName());
				LinkType lt = plt[0];
				linkClassKey = plt[0].getKey();
			}
		}

		// Key -1001 together with NEW_REVISIONS_IN_FOLDER marks the node as locked.
		if (linkClassKey == -1001 && DMSConstants.NEW_REVISIONS_IN_FOLDER) {
			rrdd.setAttribute("node_locked", "true");
		}

		// The link record is named from the record name plus the shared counter, with its URL
		// taken from the linklocation parameter.
		RavaRavaDataData rrddLink = RavaRavaDataData.getUrlInstance(rrdd.getName() + "_" + iAdd++, app.uif.getParameter("linklocation"));
		// Only a record without a link gets the new link with a ClassKey entry. An existing link
		// has the new one appended and receives no ClassKey here.
		if (rrdd.getLink() == null) {
			rrdd.setLink(rrddLink);
			rrddLink.add(new RavaStringData("ClassKey", linkClassKey + ""));
		} else
			rrdd.getLink().append(rrddLink);
		// The "added" mark flags the row as user-added before it goes under the root; searchDone
		// then refreshes the model.
		rrdd.setAttribute("added", "true");

		wrapper.getTreeTableMediator().addChildToRoot(rrdd);
		wrapper.getTreeTableModel().searchDone();
		return rrdd;
	}

	/**
	 * Bookmark functionality
	 */
	public void saveState() {
		// Stores an empty record under the "WhereUsed" bookmark name.
		RavaRavaDataData rrdd = new RavaRavaDataData(searchName);
		Application.ApplicationBookmarkable.addSingleBookmark(searchName, rrdd);
	}

	public void close() {
		
	}

	private RavaPopupMenu createPopupMenu() {
		// A popup with a Lock submenu that holds lock and unlock entries.
		RavaSelect ret = new RavaSelect();
		RavaSelect rsLock = new RavaSelect("GuiButton_Lock");
		rsLock.add(new RavaAction("GuiButton_LockSelected") {
			@Override
			public void actionPerformed(ActionEvent ae) {
			}
		});
		rsLock.add(new RavaAction("GuiButton_UnlockSelected") {
			@Override
			public void actionPerformed(ActionEvent ae) {
			}
		});

		ret.add(rsLock);

		return ret.getPopupMenuInstance();
	}

	public String getHighLightText() {
		return "";
	}
	
	/**
	 * Modal picker over the candidate link types. getLinkType returns the chosen type, or null
	 * after Cancel or closing the window.
	 */
	private class LinkTypeDialog extends RavaDialog implements ActionListener
	{
	LinkType[]			linkTypes;
	JList				lstLinkType;
	LinkType			linkType;

	public LinkTypeDialog(JFrame frame, JComponent parent, RavaRavaDataData object, LinkType[] linkTypes)
	{
		super(frame, "DocDat_TitleSelectLinkType", true);

		this.linkTypes = linkTypes;


		// The list model reads linkTypes directly, so list indexes equal array indexes in
		// actionPerformed.
		lstLinkType = new JList(new LinkTypeListModel());


		JPanel	messagePanel = new JPanel();

		messagePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		messagePanel.setLayout(new GridLayout(0, 1));
		messagePanel.add(new RavaLabel ("DocDat_MsgAmbiguousLinkType"));
		messagePanel.add(new RavaLabel ("DocDat_MsgSelectLinkType"));


		JPanel	linkTypePanel = new JPanel();

		linkTypePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		linkTypePanel.setLayout(new GridLayout());
		linkTypePanel.add(new JScrollPane(lstLinkType));


		RavaButton	btnOk = new RavaButton("GuiBtn_Ok");
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(this);


		RavaButton	btnCancel = new RavaButton("GuiBtn_Cancel");
		btnCancel.setActionCommand("cancel");
		btnCancel.addActionListener(this);
		

		JPanel	buttonsSubPanel = new JPanel();

		buttonsSubPanel.setLayout(new GridLayout());
		buttonsSubPanel.add(btnOk);
		buttonsSubPanel.add(btnCancel);


		JPanel	buttonsPanel = new JPanel();

		buttonsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		buttonsPanel.setLayout(new BorderLayout());
		buttonsPanel.add(buttonsSubPanel, BorderLayout.EAST);


		JPanel	panel1 = new JPanel();

		panel1.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel1.setLayout(new BorderLayout());
		panel1.add(messagePanel, BorderLayout.NORTH);
		panel1.add(linkTypePanel, BorderLayout.CENTER);
		panel1.add(buttonsPanel, BorderLayout.SOUTH);


		getContentPane().add(panel1);

		pack();
		setLocationRelativeTo(parent);
	}

	class LinkTypeListModel extends AbstractListModel
	{
	/**
	 * Size and labels come straight from linkTypes, showing each type by name.
	 */
	public int getSize()
	{
		return linkTypes.length;
	}

	public Object getElementAt(int index)
	{
		return linkTypes[index].getName();
	}

	}	// inner class LinkTypeListModel

	public void actionPerformed(ActionEvent event)
	{
		if(event.getActionCommand().equals("ok"))
		{
			int selectedIndex = lstLinkType.getSelectedIndex();

			// nothing selected: keep the dialog open
			if(selectedIndex < 0)
			{
				return;
			}

			// Cancel never reaches this assignment, so linkType stays null for it.
			linkType = linkTypes[selectedIndex];

			if(linkType == null)
			{
				return;
			}
		}

		// Hiding the modal dialog releases the blocked setVisible call in addChild.
		this.hide();
	}

	public LinkType getLinkType()
	{
		return linkType;
	}

	}	// inner class LinkTypeDialog

}
