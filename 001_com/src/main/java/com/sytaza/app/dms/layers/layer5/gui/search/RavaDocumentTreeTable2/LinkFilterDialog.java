package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.search.StatusInfoProvider;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * Action showing a dialog in which link types can be selected to filter the result tree
 * of the mediator.
 */
public class LinkFilterDialog extends RavaAction implements StatusInfoProvider {
	
	// ------------------------------------------------------------------
	// declarations --------------------------------------------------
	// ------------------------------------------------------------------
	
	private RavaFrame frame;
	private RavaButton btnOK;
	private RavaButton btnCancel;
	/**
	 * app, lt and listInited are static and shared by all dialogs, so the link types are loaded
	 * once for every instance.
	 */
	private static Application app;
	private JPanel panelList;
	private JPanel panelButtons;
	private JPanel panelMain;
	private JList list;
	private static boolean listInited = false;
	private static LinkType[] lt;
	/**
	 * Holds the selection as it was when the frame was last shown; Cancel restores it.
	 */
	private int[] cache;
	private JPanel infoPanel;
	private RavaLabel infoLabel;
	private String infoMessage = "GuiInfo_LinkFilterCount";
	private RavaButton myButton;
	private TreeTableMediator mediator;
	
	// ------------------------------------------------------------------
	// initialisation -----------------------------------------------
	// ------------------------------------------------------------------
	
	/**
	 * Creates the dialog without button and mediator.
	 * @param title title of panel maybe not visible
	 * @param app reference to current application
	 */
	public LinkFilterDialog(String title, Application app) {
		this(title, app, null, null);
	}
	
	/**
	 * Use this constructor if panel should be set for the toolbar 
	 * @param title title of panel maybe not visible
	 * @param app reference to current application
	 * @param myButton button associated with panel
	 * @param mediator mediator to which is panel for
	 */
	public LinkFilterDialog(String title, Application app, RavaButton myButton, TreeTableMediator mediator) {
		super(title);
		this.mediator = mediator;
		// Only the first non-null application passed to any instance is kept. Later arguments are
		// ignored.
		if (this.app == null) {
			this.app = app;
		}
		this.myButton = myButton;
		// RavaFrame's deactivate is overridden so that it does nothing for this frame.
		frame = new RavaFrame(title, false) {
			protected void deactivate() {
			}
		};
		panelMain = new JPanel(new BorderLayout());
		panelList = new JPanel(new BorderLayout());
		panelButtons = new JPanel(new RavaGridLayout(2,1));
		
		btnOK = new RavaButton("GuiBtn_Ok");
		btnCancel = new RavaButton("GuiBtn_Cancel");
		infoLabel = new RavaLabel(infoMessage);
		
		
		initListeners();
		// Must run before the JList is built, because the list takes the lt array as its contents.
		initListValues();		
		
		list = new JList(lt != null ? lt : new LinkType[0]);
		list.setCellRenderer(new LinkTypeRenderer());
		panelList.add(new JScrollPane(list), BorderLayout.CENTER);
		
		panelButtons.add(btnOK);
		panelButtons.add(btnCancel);
		
		panelMain.add(panelList, BorderLayout.CENTER);
		panelMain.add(panelButtons, BorderLayout.SOUTH);
		
		frame.getContentPane().add(panelMain);
		frame.setVisible(false);
		
		// Restores the saved bounds of the frame. Reading them requires app to be set.
		loadState();
		
		// The initial selection comes from the mediator's stored filter keys. This also sets the
		// count label and the button text.
		parseFiltersToList(mediator != null ? mediator.getClassFilterKeys() : null);
		// Keeps the selection in step when another mediator changes this mediator's current grid
		// view.
		GridView.addListener(new MyGridViewListener());
	}
	
	// ---------------------------------------------------------------
	// gui action ------------------------------------------------
	// ---------------------------------------------------------------
	
	private static void initListValues() {
		// The link types are loaded only once. A failed load, or a missing app, leaves listInited
		// false so the next call tries again.
		if(!listInited) {
			try {
				if(app != null) {
					LocalLayer5 layer = app.layer;
					lt = layer.layer4.getDocumentModule().getPossibleLinkTypes(app.session, -1, -1);
					listInited = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				listInited = false;
			}
		} 
	}
		
	/*
	 * Shows the list panel in its own frame.
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Retries the load, then records the selection before the user edits it, so that Cancel
		// can restore it.
		this.initListValues();
		if (lt != null && list.getModel().getSize() != lt.length) {
			list.setListData(lt);
		}
		cache = getFilterKeys();
		frame.setVisible(true);
	}
	
	/**
	 * Register listeners for gui interactions.
	 */
	private void initListeners() {
		//on cancel restore the selection cached when the frame was shown
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If cache is null, setFilterKeys clears the whole selection. The frame bounds are
				// saved on Cancel as well.
				setFilterKeys(cache);
				saveState();
				frame.setVisible(false);
			}
		});
		
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log("OK");
				// First pushes the selection to the mediator. The same keys are then reapplied to
				// the list, which refreshes the count label and the button text.
				populateFilterKeys();
				setFilterKeys(getFilterKeys());
				saveState();
				frame.setVisible(false);
			}
		});
		
		infoLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mousse) {
				// Clicking the info label opens the dialog the same way the action does.
				actionPerformed(new ActionEvent(mousse.getSource(), 0, ""));
			}
		});
	}
	
	// --------------------------------------------------------------------
	// private methods ----------------------------------------------
	// --------------------------------------------------------------------
	
	/**
	 * Returns a copy of the currently selected keys of the list.
	 */
		public int[] getFilterKeys() {
			if(list == null) return null;
			// getSelectedValues returns an empty array when nothing is selected, so in that case
			// the result is an empty array, not null.
			Object[] o = list.getSelectedValues();
			if(o == null) return null;
			int[] ret = new int[o.length];
			LinkType tmp;
			for(int x=0;x<o.length;x++) {
				tmp = (LinkType)o[x];
				ret[x] = tmp.getKey();
			}
			return ret;
		}
	
		/**
		 * Sets the list to given keys. int[] = null will do "unselect all".
		 * @param keys int array containing keys for LinkTypes that are to be selected.
		 */
		public void setFilterKeys(int keys[]) {
			// A null or empty key array clears the selection and shows a count of 0.
			if(list == null || keys == null || keys.length < 1 ) {
				if(list!=null) {
					list.getSelectionModel().clearSelection();
				} 
				setKeyCountToInfo(0);
				return;
			}
			
			ListModel model = list.getModel();
			list.getSelectionModel().clearSelection();
			LinkType temp;
			// Keys that match no list entry are ignored, but the count shows keys.length. For
			// example, keys {3, 7, 99} with no entry for 99 select 2 rows while the label shows 3.
			for(int x=0;x<model.getSize();x++) {
				temp = (LinkType)model.getElementAt(x);
				for(int y=0;y<keys.length;y++) {
					if(keys[y] == temp.getKey()) {
						list.addSelectionInterval(x,x);
						break;
					}
				}
			}
			
			setKeyCountToInfo(keys.length);
		}
		
		/**
		 * Saves the state of the frame in the user interface properties.
		 */
		private void saveState() {
			// The bounds are stored as strings and parsed back by loadState.
			new Thread() {
				public void run() {
					app.uif.setProperty("LinkFilterDialog_width", ""+frame.getWidth());
					app.uif.setProperty("LinkFilterDialog_height", ""+frame.getHeight());
					app.uif.setProperty("LinkFilterDialog_x", ""+frame.getLocation().x);
					app.uif.setProperty("LinkFilterDialog_y", ""+frame.getLocation().y);
				}
			}.start();
		}
		
		/**
		 * Loads the state of the frame from the user interface properties.
		 */
		private void loadState() {
			int width,height,x,y;
			try {
				// The defaults are a 180 x 400 frame at (10, 10). If any value fails to parse,
				// setBounds is skipped and the frame keeps its initial bounds.
				width = Integer.parseInt(app.uif.getProperty("LinkFilterDialog_width", "180"));
				height = Integer.parseInt(app.uif.getProperty("LinkFilterDialog_height", "400"));
				x = Integer.parseInt(app.uif.getProperty("LinkFilterDialog_x", "10"));
				y = Integer.parseInt(app.uif.getProperty("LinkFilterDialog_y", "10"));
				Dimension d = new Dimension(width, height);
				frame.setBounds(x, y, width, height);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Puts 'keys' into info panel, if keys is 0 (zero) button will be disabled.
		 */
		private void setKeyCountToInfo(int keys) {
			boolean old = infoLabel.isEnabled();
			// A count of 0 disables the label and switches the button to the inactive text key.
			// Any positive count enables the label and switches to the active key.
			if(keys>0) {
				infoLabel.changeText(infoMessage, new String[]{""+keys});
				infoLabel.setEnabled(true);
			} else {
				infoLabel.changeText(infoMessage, new String[]{"0"});
				infoLabel.setEnabled(false);
			}
			infoLabel.firePropertyChange("enabled", old, keys>0);
			infoLabel.repaint();
			if(myButton != null) {
				if(keys>0) {
					myButton.changeText("GuiFra_LinkFiltersActive");
					myButton.setImageText("GuiFra_LinkFiltersActive");
				} else {
					myButton.changeText("GuiFra_LinkFilters");
					myButton.setImageText("GuiFra_LinkFilters");
				}
			} 
		}
		
		/**
		 * Saves selected filters.
		 */
		private void populateFilterKeys() {
			// The name must match the key that gridViewChanged reads. An empty selection still
			// sends an empty set, which clears the mediator's filters.
			RavaRavaDataData rrdd = new RavaRavaDataData("TreeTable_ResultFilters");
			
			//get the selected keys and pass them to the mediator
			int[] i = this.getFilterKeys();
			
			if (i != null && i.length > 0) {
				for(int x=0;x<i.length;x++) {
					// The entries are named "filter 0", "filter 1" and so on, but
					// parseFiltersToList reads them only by position.
					rrdd.add(new RavaIntegerData("filter "+x, i[x]));
				}		
			}
			if (mediator != null) {
				mediator.setClassFilterKeys(rrdd);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.sytaza.app.dms.layers.layer5.control.search.StatusInfoProvider#getInfoComponent()
		 */
		public RavaLabel getInfoComponent() {
			return infoLabel;
		}
		
		
		/**
		 * Logs a string to system out.
		 * @param s the string to be logged
		 */
		private static void log(String s) {
			System.out.println("[LinkFilterDialog] "+s);
		}
		
		/**
		 * @param rrdd RavaData containing RavaIntegerData items for each key representing a linktype to be selected.
		 */
		private void parseFiltersToList(RavaRavaDataData rrdd) {
			// A null or empty set clears the selection. Every entry must be a RavaIntegerData, or
			// the cast below fails.
			if (rrdd == null || rrdd.size() <= 0 ) {
				setFilterKeys(null);
				return;
			}
			
			int keys[] = new int[rrdd.size()];
			
			for(int x=0; x< rrdd.size();x++) {
				keys[x] = ((RavaIntegerData)rrdd.get(x)).getIntValue();
			}
			
			setFilterKeys(keys);
		}
		
		/**
		 *  Internal cell renderer that changes object description according to current language setting.
		 */
		private class LinkTypeRenderer extends DefaultListCellRenderer {
			public LinkTypeRenderer() {}
			
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				String s = Messages.get("LinkFilter_"+((LinkType)value).getName());
				String s2 = "LinkFilter_"+((LinkType)value).getName();
				// A translation that is missing, or that equals its own key, falls back to the raw
				// link type name.
				if(s== null || s.equals(s2)) {
					s = ((LinkType)value).getName();
				} 
				return super.getListCellRendererComponent(list,s,index,isSelected,cellHasFocus);
			}
		}
		
		/**
		 *  Internal Listener for GridView changes. 
		 */
		private class MyGridViewListener implements GridView.GridViewListener {
			public boolean isVisible() {
				// Always reports itself as visible, so GridView only ever calls gridViewChanged on
				// this listener.
				return true;
			}
			
			/**
			 * Is called when gridView has changed.
			 * @param source mediator that caused change
			 * @param name name of grid view
			 */
			public void gridViewChanged(TreeTableMediator source, String name) {
				// Changes made by this dialog's own mediator are ignored, as are changes without a
				// source and changes to any view other than the mediator's current one (compared
				// case-insensitively).
				if (source == null || mediator == null || source.equals(mediator) || !name.equalsIgnoreCase(mediator.getCurrentGridViewName())) {
					return;
				}
				
				RavaRavaDataData rd = (RavaRavaDataData)GridView.getGridView(name).get("TreeTable_ResultFilters");
				
				parseFiltersToList(rd);
			}
			
			/**
			 * Is called when a grid view has changed while the listener is not visible.
			 */
			public void setUpdateNeeded() {
				//do nothing ...
			}
		}
}
