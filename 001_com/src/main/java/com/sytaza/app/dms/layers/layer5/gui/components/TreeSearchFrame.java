/*
 * Shows search results in a tree table inside a frame, from which the user picks rows to add as
 * children of the panel set through setWhereUsedPanel. A SearchController takes its criteria from
 * a fixed provider built from the constructor's criteria string. It sends its results to the tree
 * table mediator, which also serves as the doc key provider and holds the bookmark state. The
 * table is split into a header part, used as the row header, and a main part, and their vertical
 * scroll positions are kept equal. Window bounds and the bookmark are restored on construction and
 * saved when OK is pressed.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.search.Bookmarkable;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchCriteriaProvider;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.DocumentCountListener;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchControllerTool;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.model.Favorites;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TreeSearchFrame extends RavaFrame implements Bookmarkable {

	private final Application application;
	private JPanel buttonPanel;
	private SearchController sc;
	private SearchControllerTool sct;
	private BookmarksMenu bm;
	private DocumentCountListener cl;

	private WhereUsedPanel rhp;
	private Favorites favorites;
	/**
	 * Read from the use_favorites parameter in the constructor; when it is false, favorites is
	 * never created.
	 */
	private boolean useFavorites = true;
	private TreeTableWrapper wrapper;

	/**
	 * These bounds are static, so every instance shares them. initState overwrites them from local
	 * properties before each frame is placed and sized.
	 */
	private static int LOCATION_X = 0;
	private static int LOCATION_Y = 0;
	private static int WIDTH = 0;
	private static int HEIGHT = 0;

	public TreeSearchFrame(Application app, String criterias) {
		super("GuiLbl_TreeSearch", true);
		application = app;

		// The bookmark is read before the table exists and applied to the mediator after the views
		// are wired.
		RavaRavaDataData bookmark = BookmarksMenu.loadSavedState(application, this.getBookmarkName());
		wrapper = new TreeTableWrapper(app);

		// The table is split into two objects: the header table is
		// shown as the row header of a ScrollPane and the rest of the
		// table as its main view. Each change in the row header view
		// is applied to the main view as well.

		// Create left header JTable view
		JViewport jv = new JViewport();
		jv.setView(wrapper.getHeaderTableComponent());
		jv.setPreferredSize(wrapper.getHeaderTableComponent().getMaximumSize());
		wrapper.initJVSizeListener(jv);

		// Create a ScrollPane based on right JTable
		final JScrollPane rttSP = new JScrollPane(wrapper.getTableComponent());
		rttSP.setRowHeader(jv);
		rttSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// The header table's column header fills the upper-left corner, above the row header.
		rttSP.setCorner(JScrollPane.UPPER_LEFT_CORNER, wrapper.getHeaderTableComponent().getTableHeader());

		// Keep the vertical positions of both views in sync
		rttSP.getRowHeader().addChangeListener(new ChangeListener() {
			final JViewport main = rttSP.getViewport();
			public void stateChanged(ChangeEvent ev) {
				Point header_pt = ((JViewport) ev.getSource()).getViewPosition();
				Point main_pt = main.getViewPosition();
				// Only the main view's y is copied, so its horizontal position is kept. The check
				// skips setting a position the view already has.
				if (header_pt.y != main_pt.y) {
					main_pt.y = header_pt.y;
					main.setViewPosition(main_pt);
				}
			}
		});

		// Restore Bookmark
		wrapper.getTreeTableMediator().setBookmark(bookmark);

		// Search
		bm = new BookmarksMenu(app);
		sc = new SearchController(app);
		sct = new SearchControllerTool(app, sc, bm);
		cl = new DocumentCountListener();
		cl.addSearchControllerTool(sct);
		sc.setMonitor(cl);

		// The criteria from the constructor string are fixed for the frame's lifetime, and this
		// provider's clear does nothing.
		sc.addSearchCriteriaProvider(new MySearchCriteriaProvider(criterias));

		sc.addSearchResultConsumer(wrapper.getTreeTableMediator());
		sc.addDocKeyProvider(wrapper.getTreeTableMediator());

		useFavorites = DMSConstants.getBoolean(app.uif.getParameter("use_favorites"),  false);
		if (useFavorites) { initFavorites(); }

		// Create button panel
		buttonPanel = new JPanel(new GridLayout(1, 0));
		if (useFavorites) {
			buttonPanel.add(new RavaButton("GuiBtn_SearchFavorites") {
				public void actionPerformed(ActionEvent ae) {
					String[] favorites = Favorites.parse(application.uif.getLocalProperty("tree_search_favorites"));
					int[] keys;

					if (favorites != null) {
						keys = new int[favorites.length];
						for (int x=0; x < favorites.length; x++) {
							keys[x] = Integer.parseInt(favorites[x]);
						}
					}
				}
			});
		}
		buttonPanel.add(new RavaButton("GuiBtn_SearchAll") {
			public void actionPerformed(ActionEvent ae) {
				sct.search();
			}
		});
		buttonPanel.add(new RavaButton("GuiBtn_OK") {
			public void actionPerformed(ActionEvent ae) {
				// A null result means no selection. Each selected row is added to rhp and, when
				// favorites are on, recorded by its string form. An exception stops the loop at
				// the failing row, but state is still saved and the frame is still hidden.
				RavaRavaDataData[] rrdd = wrapper.getSelectedRows();
				if (rrdd != null) {
					try {
						for (int x=0; x < rrdd.length; x++) {
							rhp.addChild(rrdd[x]);
							if (useFavorites) { favorites.add("" + rrdd[x]); }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					log("No selected RRDDs");
				}
				// saveState reads getLocationOnScreen, which needs the frame to be showing, so it
				// runs before the frame is hidden.
				saveState();
				setHidden(true);
			}
		});
		buttonPanel.add(new RavaButton("GuiBtn_Cancel") {
			public void actionPerformed(ActionEvent ae) {
				setHidden(true);
			}
		});
		JPanel rttPanel = new JPanel (new BorderLayout());
		rttPanel.add(rttSP, BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(rttPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// initState must run before setLocation and setSize, which use the static bounds it sets.
		// The defaults are 0,0 and 400 by 300.
		initState();
		setLocation(LOCATION_X, LOCATION_Y);
		setSize(new Dimension(WIDTH, HEIGHT));
	}

	private void initState() {
		// A stored value that is not numeric makes parseInt throw a NumberFormatException out of
		// the constructor.
		LOCATION_X = Integer.parseInt(application.uif.getLocalProperty("treesearch_location_x", "0"));
		LOCATION_Y = Integer.parseInt(application.uif.getLocalProperty("treesearch_location_y", "0"));
		WIDTH = Integer.parseInt(application.uif.getLocalProperty("treesearch_width", "400"));
		HEIGHT = Integer.parseInt(application.uif.getLocalProperty("treesearch_height", "300"));
	}

	private void saveState() {
		application.uif.setLocalProperty("treesearch_location_x", "" + getLocationOnScreen().x);
		application.uif.setLocalProperty("treesearch_location_y", "" + getLocationOnScreen().y);
		application.uif.setLocalProperty("treesearch_width", "" + getWidth());
		application.uif.setLocalProperty("treesearch_height", "" + getHeight());

		// The mediator's bookmark is wrapped under the frame's bookmark name inside a container
		// and passed to BookmarksMenu with that same name.
		RavaRavaDataData bookmark = new RavaRavaDataData("Auric bookmark");
		bookmark.add(new RavaRavaDataData(getBookmarkName(), wrapper.getTreeTableMediator().getBookmark()));
		bm.saveState(application, bookmark, getBookmarkName());
	}

	private void initFavorites() {
		if (!useFavorites) { return; }
		favorites = new Favorites();
		favorites.read(application.uif.getLocalProperty("tree_search_favorites"));
	}

	/**
	 * Inverts the flag: setHidden(true) hides the frame and setHidden(false) shows it.
	 */
	public void setHidden(boolean b) {
		setVisible(!b);
	}

	/**
	 * Implementation of {@link Bookmarkable Bookmarkable}
	 * interface for creating and storing bookmarks in
	 * BookmarksMenu.
	 */

	public RavaRavaDataData getBookmark() {
		return wrapper.getTreeTableMediator().getBookmark();
	}

	public String getBookmarkName() {
		// Constant name under which this frame's bookmark state is saved and loaded.
		return "TreeSearchFrame";
	}

	public void setBookmark(RavaRavaDataData bookmark) {
		wrapper.getTreeTableMediator().setBookmark(bookmark);
	}

	public void setWhereUsedPanel(WhereUsedPanel panel) {
		this.rhp = panel;
	}

	private static void log(String s) {
		if (DMSConstants.debug) {
			System.out.println("[TreeSearchFrame] " + s);
		}
	}

	private class MySearchCriteriaProvider implements SearchCriteriaProvider {
		private String[] columns;
		private Object[] criterias;

		/**
		 * Parses "col=value" pairs separated by commas; for example, "type=2, name=x" gives
		 * columns [type, name] and criterias ["2", "x"] as trimmed strings. Every entry needs an
		 * "=", or s[1] throws ArrayIndexOutOfBoundsException. A null string leaves both arrays
		 * null.
		 */
		public MySearchCriteriaProvider(String criteria) {
			if (criteria != null) {
				String[] tmp = criteria.split(",");
				this.columns = new String[tmp != null ? tmp.length : 0];
				this.criterias = new Object[tmp != null ? tmp.length : 0];

				for (int x = 0; x < tmp.length; x++) {
					String[] s = tmp[x].split("=");
					columns[x] = s[0].trim();
					criterias[x] = s[1].trim();
					TreeSearchFrame.log(columns[x] + " => " + criterias[x]);
				}
			} else {
				TreeSearchFrame.log("Can't search possible parents with no criterias");
			}
		}

		public String[] getColumns() { return columns; }
		public Object[] getCriterias() { return criterias; }
		public void clear() { }
		/**
		 * All criteria are combined with AND.
		 */
		public boolean isAnd() { return true; }
		public void typeChanged(TypeEvent te) { }
	}
}
