/*
 * Runs the admin panel for revision definitions: a searchable list of definitions and an editor
 * for the selected one, with a preview of the version series it produces. Each user action goes
 * through a handler that calls RevisionAdmin2. Only on success does the handler update the cached
 * fields and call refresh(), which reads the selection's settings back into the controls and
 * rebuilds the preview. The revisionName, incType, allowExternal, firstBlank and nextRevisionKey
 * fields are shared by the handlers, refresh() and the inner list models. The inModify and
 * inSelect flags stop changes made by code from being written back by the listeners.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.RevisionAdmin2;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DocumentListenerAdapter;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Event;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Listener;
import com.sytaza.util.RavaFilter;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaSortedListModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solrivex.logic.revision.CustomVersionSequence;
import solrivex.logic.revision.DoubleVersionSequence;
import solrivex.logic.revision.RevisionArguments;
import solrivex.logic.revision.VersionSequence;

public class RevisionsPanel extends RavaItemPanel {
	private StatusBarInterface statusBar;
	private AdminController adminController;
	private RevisionAdmin2 revisionAdmin2;
	private JTextField tfRevName;
	private RavaCheckBox cbAllowExternal;
	private RavaCheckBox cbFirstBlank;
	private RavaRadioButton rbIncrementTypes[];
	private JComboBox jcbNextRevision;
	private JPanel seriesPanel;
	private JList revisionList;
	private RavaButton btnShowCustomEditor;
	
	private RavaCheckBox tglAutoRev;
	private RevisionListFilter revisionListFilter;
	private FilteredRevisionListModel revisionListModel;
	private RevisionSeriesListModel revisionSeriesListModel;
	/**
	 * Settings of the selected definition, as last read by refresh() or stored after a successful
	 * change; revisionName is null when nothing is selected.
	 */
	private String revisionName;
	private int incType;
	private boolean allowExternal;
	private boolean firstBlank;
	private int nextRevisionKey;
	/**
	 * inModify is set while a user edit is being written to RevisionAdmin2, and inSelect while
	 * code fills the controls. Listeners check them so one change does not start another.
	 */
	private boolean inModify = false;
	private boolean inSelect = false;
	
	private static final String BLANK = "<BLANK>";
	
	/**
	 * Static, so every panel in the JVM draws placeholder names from one counter.
	 */
	private static int SEQUENCE = 0;
	
	public RevisionsPanel(AdminController adminController, StatusBarInterface 
			statusBar) {
		// The second argument is six plus the number of increment types, which matches the add
		// calls below: four fields, one radio button per increment type, the series panel and the
		// editor button.
		super(null, 6 + RevisionArguments.INCREMENT_LABELS.length, 559,  200, null, "AdmBtn_");
		this.adminController = adminController;
		this.statusBar = statusBar;
		revisionAdmin2 = adminController.getRevisionAdmin2();
		revisionListFilter = new RevisionListFilter();
		// The list shows a chain of models: the live RevisionAdmin2 view, then a filter for the
		// search text, then sorting.
		revisionListModel = new FilteredRevisionListModel(new RevisionListModel());
		listItems.setModel(new RavaSortedListModel(revisionListModel));
		revisionSeriesListModel = new RevisionSeriesListModel();
		tfRevName = new JTextField();
		cbAllowExternal = new RavaCheckBox("");
		cbFirstBlank = new RavaCheckBox("");
		rbIncrementTypes = new RavaRadioButton[RevisionArguments.INCREMENT_LABELS.length];
		btnShowCustomEditor = new RavaButton("GuiBtn_EditCustomSeries");
		
		ButtonGroup bg = new ButtonGroup();
		
		for (int x = 0; x < rbIncrementTypes.length; x++) {
			rbIncrementTypes[x] = new RavaRadioButton("GuiLbl_IncType_" + RevisionArguments.INCREMENT_LABELS[x],false);
			bg.add(rbIncrementTypes[x]);
			
			// A final copy of the loop index, so each button's listener passes its own increment
			// type.
			final int inc = x; 
			rbIncrementTypes[x].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectIncrementType(inc);
				}
			});
		}
	
		jcbNextRevision = new JComboBox(new NextRevisionComboBoxModel());
		seriesPanel = new JPanel(new BorderLayout());
		revisionList = new JList(revisionSeriesListModel);
		
		
		add("AdmLbl_RevDefName", tfRevName);
		add("AdmLbl_AllowExternalRevision", cbAllowExternal);
		add("AdmTyR_TglFirstRevisionBlank", cbFirstBlank);
		add("AdmLbL_NextLevelRevision", jcbNextRevision);
		
		for (int x = 0; x < rbIncrementTypes.length; x++) {
			if (x == 0)
				add("AdmTyR_LblIncrementType", rbIncrementTypes[x]);
			else
				add(rbIncrementTypes[x]);
		}
		
		seriesPanel.add(revisionList, BorderLayout.CENTER);
		add("AdmLbl_RevisionSeries", seriesPanel);
		add(btnShowCustomEditor);
		
		listItems.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Runs only when the selection has settled, and not during an edit or another
				// selection. Otherwise setSelectedValue in setRevisionName would call refresh() in
				// the middle of a keystroke.
				if (!e.getValueIsAdjusting())
					if (!inModify && !inSelect) {
						inSelect = true;
						selectRevision();
						inSelect = false;
					}
			}
		});
	
		tfRevName.getDocument().addDocumentListener(new DocumentListenerAdapter() {
			public void documentChanged(DocumentEvent e) {
				// Every keystroke renames the definition. Text set by refresh() is skipped,
				// because inSelect is true then.
				if (!inSelect) {
					inModify = true;
					setRevisionName();
					inModify = false;
				}
			}
		});
		
		addSearchListener(new DocumentListener() {
			private void doIt(DocumentEvent e) {
				// Clears the selection and calls selectRevision() before applying the filter.
				// revisionName becomes null, so the editor is reset before the visible list
				// changes.
				listItems.clearSelection();
				selectRevision();
				revisionListFilter.setFilter(getSearchString());
				revisionListModel.setFilter(revisionListFilter);			
			}
			
			public void insertUpdate(DocumentEvent e) {
				doIt(e);
			}
			
			public void removeUpdate(DocumentEvent e) {
				doIt(e);
			}
			
			public void changedUpdate(DocumentEvent e) {
				doIt(e);
			}			
		});
		
		addAddListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRevision();
			}
		});

		addRemoveListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeRevision();
			}
		});
		
		cbAllowExternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAllowExternal(cbAllowExternal.isSelected());
			}
		});
		
		cbFirstBlank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFirstBlank(cbFirstBlank.isSelected());
			}
		});
		
		
		jcbNextRevision.addItemListener(new ItemListener() {
		
			public void itemStateChanged(ItemEvent e) {
				
				// setSelectedItem calls in refresh() also fire this listener; the inSelect check
				// stops them from being written back as a user choice.
				if (!inModify && !inSelect) {
					inModify = true;
					setNextRevision();
					inModify = false;
				}
			}
		});
		
		btnShowCustomEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSeriesEditorPanel();
			}
		});
		
		
		validate();
	}
	
	private void addRevision() {
		// The first name tried is in angle brackets; retries use the plain form with the next
		// counter value.
		String name = "<RevDef_" + SEQUENCE++ + ">";
		int attempts = 0;
		
		// Up to ten names are tried. If the first succeeds, attempts ends at 1. If all ten fail,
		// the last loop test raises it to 11, which the check below catches.
		while (attempts++ < 10) {
			if (revisionAdmin2.createRevision(this, name)) {
				break;
			} else {
				name = "RevDef_" + SEQUENCE++;
			}
		}
		
		// After 10 failed attempts no revision was created, so nothing is logged or selected.
		if (attempts > 10)
			return;
		log("Added revision " + name);
		// Selecting the new name fires the selection listener, which loads it through
		// selectRevision() and refresh().
		listItems.setSelectedValue(name, true);
		statusBar.setStatus();
		tfRevName.requestFocus();
		tfRevName.selectAll();
	}

	private void removeRevision() {
		if (!revisionAdmin2.deleteRevision(this, revisionName)) {
			int error = revisionAdmin2.getLastError();
			// Error code 4 gets its own in-use message; any other failure gets the generic
			// message.
			switch (error) {
				case 4:
					statusBar.setStatus(3, "AdmMsg_RevisionInUse");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToRemoveRevision");
			}
		} else {
			refresh();
			statusBar.setStatus();
		}
	}

	private void selectRevision() {
		// Null when the selection was cleared, and refresh() then resets every control to its
		// default.
		revisionName = (String) listItems.getSelectedValue();		
		refresh();
		statusBar.setStatus();
	}

	private void selectIncrementType(int newIncType) {
		// Clicking the button that is already selected makes no call to RevisionAdmin2.
		if (newIncType == incType)
			return;
		
		if (!revisionAdmin2.setIncType(this, revisionName, newIncType)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetIncrementType");
		} else {
			incType = newIncType;
			
			refresh();
			statusBar.setStatus();
		}
	}
	
	private void setAllowExternal(boolean allow) {
		// Unchanged values are ignored. Otherwise the change goes to RevisionAdmin2 and the cache
		// and controls are updated only if it succeeds. setFirstBlank follows the same pattern.
		if (allow == allowExternal)
			return;
		
		if (!revisionAdmin2.setAllowExternalRevisions(this, revisionName, allow)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetAllowExternals");
		} else {
			allowExternal = allow;
			
			refresh();
			statusBar.setStatus();
		}			
	}
	
	private void setFirstBlank(boolean firstBlank) {
		if (firstBlank == this.firstBlank)
			return;

		if (!revisionAdmin2.setFirstBlank(this, revisionName, firstBlank)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetFirstBlank");
		} else {
			this.firstBlank = firstBlank;
			
			refresh();
			statusBar.setStatus();
		}			
	}
	
	private void setRevisionName() {
		if (revisionName == null)
			return;

		String newName = tfRevName.getText();

		// The old name comes from revisionName, so after each successful keystroke the next rename
		// starts from the name just stored.
		if (!revisionAdmin2.renameRevision(this, revisionName, newName)) {
			switch (revisionAdmin2.getLastError()) {
				case RevisionAdmin2.REVISION_NAME_EXISTS:
					statusBar.setStatus(3, "AdmMsg_RevisionAlreadyExists");
					break;
				case RevisionAdmin2.INVALID_REVISION_NAME:
					statusBar.setStatus(3, "AdmMsg_InvalidRevisionName");
					break;
				case RevisionAdmin2.REVISION_DOES_NOT_EXIST:
					statusBar.setStatus(3, "AdmMsg_RevisionDoesNotExist");
					break;					
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToSetTriggerName");
			}
		} else {
			revisionName = newName;
			// Runs while inModify is true, so the selection listener does not call refresh() and
			// overwrite the text field being typed in.
			listItems.setSelectedValue(newName, true);
			
			statusBar.setStatus();
		}
	}
	
	public void setNextRevision() {
		if (revisionName == null)
			return;
		
		// The chosen item is one of the strings from NextRevisionComboBoxModel, which lists
		// getAllRevisions(revisionName).
		String nextRev = (String) jcbNextRevision.getSelectedItem();
	
		if (!revisionAdmin2.setNextRevision(this, revisionName, nextRev)) {
			switch (revisionAdmin2.getLastError()) {
				case RevisionAdmin2.REVISION_DOES_NOT_EXIST:
					statusBar.setStatus(3, "AdmMsg_RevisionDoesNotExist");
					break;
				case RevisionAdmin2.REFERENCE_TO_SELF:
					statusBar.setStatus(3, "AdmMsg_RevisionReferenceToSelf");
					break;
				case RevisionAdmin2.REVISION_LOOP:
					statusBar.setStatus(3, "AdmMsg_RevisionLoop");
					break;
			}
		} else {
			// refresh() then reads all cached settings again from RevisionAdmin2, nextRevisionKey
			// included.
			nextRevisionKey = revisionAdmin2.getNextRevisionKey(nextRev);
			
			refresh();
			statusBar.setStatus();
		}		
	}

	/**
	 * Called by the custom series editor frame opened below. The series is stored for the selected
	 * definition and the preview is rebuilt.
	 */
	public void setCustomSeries(Vector series) {
		revisionAdmin2.setCustomSeries(this, revisionName, series);
		refresh();
	}

	
	public void refresh() {
		if (revisionName == null) {
			tfRevName.setText("");
			cbAllowExternal.setSelected(false);
			cbFirstBlank.setSelected(false);
			rbIncrementTypes[0].setSelected(true);
			btnShowCustomEditor.setEnabled(false);
			jcbNextRevision.setSelectedIndex(0);
		} else {
			// Each setting is read again from RevisionAdmin2, so the panel shows the stored state
			// even after a failed or outside change.
			incType = revisionAdmin2.getIncType(revisionName);
			allowExternal = revisionAdmin2.getAllowExternal(revisionName);
			firstBlank = revisionAdmin2.getFirstBlank(revisionName);
			nextRevisionKey = revisionAdmin2.getNextRevisionKey(revisionName);
			
			// inSelect covers only the text field, the check boxes and the combo box, because
			// those are the controls whose listeners would write back.
			inSelect = true;
			tfRevName.setText(revisionName);
			cbAllowExternal.setSelected(allowExternal);
			cbFirstBlank.setSelected(firstBlank);

			log("Next rev key of " + revisionName + " " + nextRevisionKey);
			// A key of zero or less means there is no next level, so the first combo entry is
			// shown.
			if (nextRevisionKey <= 0) {
				jcbNextRevision.setSelectedIndex(0);
			} else {
				log("Next revision name " + revisionAdmin2.getRevisionName(nextRevisionKey));
				jcbNextRevision.setSelectedItem(revisionAdmin2.getRevisionName(nextRevisionKey));
			}
			inSelect = false;
			
			// incType is used as an index into the radio buttons, so it must lie within
			// INCREMENT_LABELS. Type 3 is the only one with a custom series, and only then is the
			// editor button enabled.
			rbIncrementTypes[incType].setSelected(true);
			btnShowCustomEditor.setEnabled(incType == 3);
						
			updateSeriesList();
		}						
	}
 	
	private void updateSeriesList() {
		revisionSeriesListModel.setValues(revisionAdmin2.getRevKey(revisionName));
	}
	
	
	private void fillCustomSeries(VersionSequence vs) {
		int revKey = vs.getRevisionArguments().revkey;
		Vector v = revisionAdmin2.getCustomSeries(revKey);
		// A null vector leaves the sequence empty. The cast needs vs to be a
		// CustomVersionSequence, and the callers pass one only when the increment type is 3.
		for (int x = 0; v != null && x < v.size(); x++) {
			((CustomVersionSequence) vs).addValue(v.get(x));
		}
	}
	
	private void showSeriesEditorPanel() {
		new CustomRevisionEditorFrame(revisionAdmin2, this, revisionName);
	}

	/**
	 * A live view of RevisionAdmin2's definitions: size and elements are read on each call, and
	 * RevisionAdmin2's events become list data events for a single index. A selection is reported
	 * as changed contents.
	 */
	private class RevisionListModel implements ListModel {
		private Vector listeners;
		public RevisionListModel() {
			listeners = new Vector();
			revisionAdmin2.addRevisionAdmin2Listener(new RevisionAdmin2Listener() {

				public void revisionAdded(RevisionAdmin2Event event) {
					fireEvent(ListDataEvent.INTERVAL_ADDED, event.getIndex());
				}

				public void revisionRemoved(RevisionAdmin2Event event) {
					fireEvent(ListDataEvent.INTERVAL_REMOVED, event.getIndex());
				}

				public void revisionChanged(RevisionAdmin2Event event) {
					fireEvent(ListDataEvent.CONTENTS_CHANGED, event.getIndex());
				}

				public void revisionSelected(RevisionAdmin2Event event) {
					fireEvent(ListDataEvent.CONTENTS_CHANGED, event.getIndex());
				}
				
			});
		}

		public void fireEvent(int type, int indexStart, int indexEnd) {
			ListDataEvent lde = new ListDataEvent(this, type, indexStart, indexEnd);
			fireListDataEvent(lde);
		}

		public void fireEvent(int type, int index) {
			ListDataEvent lde = new ListDataEvent(this, type, index, index);
			fireListDataEvent(lde);
		}

		public int getSize() {
			return revisionAdmin2.getRevisionCount();
		}

		public Object getElementAt(int index) {
			return revisionAdmin2.getRevisionAt(index);
		}

		public void addListDataListener(ListDataListener listener) {
			listeners.add(listener);
		}

		public void removeListDataListener(ListDataListener listener) {
			listeners.remove(listener);
		}
		
		private void fireListDataEvent(int type, int index) {
			fireListDataEvent(type, index, index);
		}
		
		private void fireListDataEvent(int type, int index0, int index1) {
			ListDataEvent event = new ListDataEvent(this, type, index0, index1);
			fireListDataEvent(event);			
		}
		
		private void fireListDataEvent(ListDataEvent event) {
			// Delivers the event to each listener according to its type; events of any other type
			// reach no one.
			for (int i = 0; i < listeners.size(); i++) {
				ListDataListener listener = (ListDataListener) listeners.elementAt(i);
				switch (event.getType()) {
					case ListDataEvent.CONTENTS_CHANGED:
						listener.contentsChanged(event);
						break;
					case ListDataEvent.INTERVAL_ADDED:
						listener.intervalAdded(event);
						break;
					case ListDataEvent.INTERVAL_REMOVED:
						listener.intervalRemoved(event);
				}
			}
		}

	}
	
	private class FilteredRevisionListModel extends RavaFilteredListModel {
	
		public FilteredRevisionListModel(ListModel listModel) {
			super(listModel);
		}
		
		/**
		 * Each added entry of the original list is appended to the end of items, whatever the
		 * filter says. Its new items index is recorded at the next slot of positions. For example,
		 * with three positions and two items, one addition stores 2 in positions[3] and fires an
		 * add at index 2.
		 */
		protected void addInterval(ListDataEvent event) {
			//The interval was added to the original list,
			//append its entries to the filtered list
			int i0 = event.getIndex0();
			int i1 = event.getIndex1();
			
			// Swapped so the loop runs from low to high whichever order the event gives.
			if (i1 < i0) {
				//swap range
				int i = i0;
				i0 = i1;
				i1 = i;
			}
			
			for (int i = i0; i <= i1; i++) {
			
				int[] newpositions = new int[positions.length + 1];
				
				for (int j = 0; j < positions.length; j++)
					newpositions[j] = positions[j];
				
				items.addElement(listModel.getElementAt(i));
				newpositions[positions.length] = items.size()-1;                
				positions = newpositions;
				
				fireListDataEvent(ListDataEvent.INTERVAL_ADDED, items.size()-1, items.size()-1);
			}			
		}
		
		protected void changeContents(ListDataEvent event) {
			//Update the filtered items whose original entries changed
			int i0 = event.getIndex0();
			int i1 = event.getIndex1();
			
			if (i1 < i0) {
				//swap range
				int i = i0;
				i0 = i1;
				i1 = i;
			}			
			
			for (int i = i0; i <= i1; i++) {
				// positions maps an original index to its index in items, with -1 for entries that
				// are filtered out; only entries that are visible are replaced and reported.
				if (positions[i] > -1) {
					items.setElementAt(listModel.getElementAt(i), positions[i]);
					fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, positions[i], positions[i]);
				}
			}			
		}
	
	}
	
	private class RevisionListFilter implements RavaFilter {
	
		private String filter;
		
		public boolean accept(Object o) {
			// Null or empty search text accepts every entry.
			if (filter == null || filter.equals(""))
				return true;
		
			String s = (String) o;
			
			// The filter was lowercased in setFilter, so the match ignores case. For example, the
			// search "Rev" is stored as "rev" and accepts "MyRevision".
			if (s.toLowerCase().indexOf(filter) >= 0)
				return true;
			else
				return false;			
		}
		
		public void setFilter(String filter) {
			this.filter = (filter != null) ? filter.toLowerCase() : null;
		}
		
	}
	
	public void log(String s) {
		System.out.println("[RevisionsPanel] " + s);
	}
	
	private class NextRevisionComboBoxModel implements ComboBoxModel {
		private Object selectedItem;
		private Vector listeners;
		
		public NextRevisionComboBoxModel() {
			listeners = new Vector();
		}
		
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
			// A selection change is reported as changed contents with index -1.
			fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, -1);
		}
		
		public Object getSelectedItem() {
			return selectedItem;
		}

		public int getSize() {
			// The choices depend on the selected definition and are asked for again on each call,
			// so they follow changes to RevisionAdmin2 without any event.
			return revisionAdmin2.getAllRevisions(revisionName).length;
		}

		public Object getElementAt(int index) {
			return revisionAdmin2.getAllRevisions(revisionName)[index];
		}
		
		private void fireListDataEvent(int type, int index) {
			ListDataEvent lsd = new ListDataEvent(this, type, index, index);
			
			for (int x = 0; listeners != null && x < listeners.size(); x++) {
				if (type == ListDataEvent.INTERVAL_ADDED)
					((ListDataListener) listeners.get(x)).intervalAdded(lsd);
				else if (type == ListDataEvent.INTERVAL_REMOVED)
					((ListDataListener) listeners.get(x)).intervalRemoved(lsd);
				else if (type == ListDataEvent.CONTENTS_CHANGED)
					((ListDataListener) listeners.get(x)).contentsChanged(lsd);
			}
		}
		
		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}
	
		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}
		
	}

		
	private class RevisionSeriesListModel extends DefaultListModel {
		public RevisionSeriesListModel() {
		
		}

		/**
		 * Rebuilds the preview from the cached settings, so refresh() must read them before
		 * calling this. Up to eleven values are shown: the first value, then ten next values.
		 */
		public void setValues(int revKey) {

			try {
					
				removeAllElements();			
				RevisionArguments ra = new RevisionArguments();
				ra.revkey = revKey;
				ra.incrementType = incType;
				ra.firstRevisionBlank = firstBlank;
				ra.nextRevKey = nextRevisionKey;
				VersionSequence vs;
				
				// With a next level, the two levels are combined into a DoubleVersionSequence, and
				// each custom level (type 3) is filled with its stored series.
				if (nextRevisionKey > 0) {
					RevisionArguments ra2 = new RevisionArguments();
					String nextLevelName = revisionAdmin2.getRevisionName(nextRevisionKey);
					
					ra2.revkey = nextRevisionKey;
					ra2.incrementType = revisionAdmin2.getIncType(nextLevelName);
					ra2.firstRevisionBlank = revisionAdmin2.getFirstBlank(nextLevelName);
					
					VersionSequence tmp1 = VersionSequence.getInstance(ra);
					VersionSequence tmp2 = VersionSequence.getInstance(ra2);
					
					//If a level requires a custom sequence
					// then populate it
					if (ra.incrementType == 3)
						fillCustomSeries(tmp1);
					
					if (ra2.incrementType == 3)
						fillCustomSeries(tmp2);
										
					vs = new DoubleVersionSequence(tmp1, tmp2);
				} else {
					vs = VersionSequence.getInstance(ra);
					
					if (ra.incrementType == 3)
						fillCustomSeries(vs);
				}			
				
				String next = null;
				String current = vs.getFirst();
				
				// An empty or null first value is shown as the BLANK marker, so the row stays
				// visible.
				if (current == null || current.length() == 0)
					addElement(BLANK);
				else
					addElement(current);
				
				try {
					// For x = 3 and 7 the step argument is 1, for the other eight steps it is 2,
					// and each result becomes the base for the next call.
					for (int x = 0; x < 10; x++) {
						if (x % 4 == 3) 
							next = vs.getNext(current, 1);           
						else
							next = vs.getNext(current, 2);
						
						addElement(next);
						current = next;
					}
				} catch (Exception e) {
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reports the whole list as changed after the rebuild, even if building stopped early
			// on an exception.
			fireContentsChanged(this, 0, size()-1);
		}

	}
}
