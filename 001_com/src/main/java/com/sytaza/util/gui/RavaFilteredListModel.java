/*
 * Presents a filtered view of another ListModel. Only the source elements the filter accepts
 * appear, or all of them when the filter is null, and they keep their source order. items holds
 * the visible elements, and positions maps each source row to its index in items or to -1. The
 * listener installed on the source sends added, removed and changed intervals to the incremental
 * update methods. Each update ends by firing the matching event to this model's own listeners, so
 * views only ever see filtered indices.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaFilter;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class RavaFilteredListModel implements ListModel {
	/**
	 * Accepted source elements in source order; these are the indices that views see.
	 */
	protected Vector items = new Vector();
	/**
	 * Indexed by source row: the row's index in items, or -1 if the row is filtered out. Accepted
	 * entries rise strictly with the row, and the interval updates rely on this. Null while no
	 * source model is set.
	 */
	protected int[] positions = null;
	protected ListModel listModel;

	protected ListDataListener dataListener;
	protected RavaFilter filter;

	protected Vector listeners = new Vector();
	
	public RavaFilteredListModel() {
		this(null, null);
	}
	public RavaFilteredListModel(RavaFilter filter) {
		this(filter, null);
	}
	public RavaFilteredListModel(ListModel listModel) {
		this(null, listModel);
	}
	/**
	 * The filter is stored before setModel so that the first build already applies it.
	 */
	public RavaFilteredListModel(RavaFilter filter, ListModel listModel) {
		dataListener = new ListDataListener() {
			public void intervalAdded(ListDataEvent event) {
				addInterval(event);
			}
			public void intervalRemoved(ListDataEvent event) {
				removeInterval(event);
			}
			public void contentsChanged(ListDataEvent event) {
				changeContents(event);
			}
		};
		this.filter = filter;
		setModel(listModel);
	}
	
	/**
	 * Rebuilds from scratch. Views first get one removal of all old rows, then one addition of all
	 * accepted rows: 5 old items with 3 accepted give INTERVAL_REMOVED 0..4, then INTERVAL_ADDED
	 * 0..2.
	 */
	public void setFilter(RavaFilter filter) {
		this.filter = filter;
		int oldsize = items.size();
		items.removeAllElements();
		if (oldsize > 0) fireListDataEvent(ListDataEvent.INTERVAL_REMOVED, 0, oldsize - 1);
		if (listModel != null) {
			positions = new int[listModel.getSize()];
			for (int i = 0; i < listModel.getSize(); i++) {
				if (filter == null || filter.accept(listModel.getElementAt(i))) {
					items.add(listModel.getElementAt(i));
					positions[i] = items.size() - 1;
				} else {
					positions[i] = -1;
				}
			}
		} else {
			positions = null;
		}
		int newsize = items.size();
		if (newsize > 0) fireListDataEvent(ListDataEvent.INTERVAL_ADDED, 0, newsize - 1);
	}
	
	public void setModel(ListModel listModel) {
		// Detaches from the previous source so that its later events no longer reach this model.
		if (this.listModel != null) this.listModel.removeListDataListener(dataListener);
		this.listModel = listModel;
		int oldsize = items.size();
		items.removeAllElements();
		if (oldsize > 0) fireListDataEvent(ListDataEvent.INTERVAL_REMOVED, 0, oldsize - 1);
		if (listModel != null) {
			positions = new int[listModel.getSize()];
			for (int i = 0; i < listModel.getSize(); i++) {
				if (filter == null || filter.accept(listModel.getElementAt(i))) {
					items.add(listModel.getElementAt(i));
					positions[i] = items.size() - 1;
				} else {
					positions[i] = -1;
				}
			}
			// Listening starts only once positions matches the new source's rows.
			listModel.addListDataListener(dataListener);
		} else {
			positions = null;
		}
		int newsize = items.size();
		if (newsize > 0) fireListDataEvent(ListDataEvent.INTERVAL_ADDED, 0, newsize - 1);
	}
	

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.elementAt(index);
	}
	
	public void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	public void removeListDataListener(ListDataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Inserts the accepted rows of the source's new interval into items as one contiguous block
	 * and widens positions by the interval length. Expects the source to already hold the new rows
	 * while positions still describes the old ones.
	 */
	protected void addInterval(ListDataEvent event) {
		int i0 = event.getIndex0();
		int i1 = event.getIndex1();
		if (i1 < i0) { 
			int temp = i0; i0 = i1; i1 = temp;
		}

		int index = -1;
		Vector newitems = new Vector();
		int numitems = i1 - i0 + 1;
		int[] newpositions = new int[positions.length + numitems];
		for (int i = 0; i < i0; i++) newpositions[i] = positions[i];
		for (int i = i0; i <= i1; i++) {
			if (filter != null && !filter.accept(listModel.getElementAt(i))) {
				newpositions[i] = -1;
			} else {
				// The block goes before the first accepted old row at or after i0, or is appended
				// if there is none. For example, positions [0,-1,1] with two accepted rows
				// inserted at 1 give index 1 and new positions [0,1,2,-1,3].
				if (index == -1) {
					index = items.size();
					for (int j = i0; j < positions.length; j++) {
						if (positions[j] != -1) {
							index = positions[j];
							break;
						}
					}
				}
				newpositions[i] = index + newitems.size();
				newitems.add(listModel.getElementAt(i));
			}
		}
		
		int numadded = newitems.size();
		// Old rows from i0 on move down by numitems in the source and by numadded in items.
		for (int i = i1 + 1; i < newpositions.length; i++) {
			if (positions[i - numitems] != -1) {
				newpositions[i] = positions[i - numitems] + numadded;
			} else {
				newpositions[i] = -1;
			}
		}
		positions = newpositions;
		
		if (numadded > 0) {
			items.addAll(index, newitems);
			fireListDataEvent(ListDataEvent.INTERVAL_ADDED, index, index + newitems.size() - 1);
		}
	}

	/**
	 * Because accepted positions rise with the row, the removed source rows map to one contiguous
	 * run index0..index1 of items, which is dropped and reported as a single event.
	 */
	protected void removeInterval(ListDataEvent event) {
		int i0 = event.getIndex0();
		int i1 = event.getIndex1();
		if (i1 < i0) { 
			int temp = i0; i0 = i1; i1 = temp;
		}

		int index0 = -1;
		int index1 = -1;
		int numitems = i1 - i0 + 1;
		int[] newpositions = new int[positions.length - numitems];
		for (int i = 0; i < i0; i++) newpositions[i] = positions[i];
		for (int i = i0; i <= i1; i++) {
			if (positions[i] != -1) {
				if (index0 == -1) {
					index0 = positions[i];
				}
				index1 = positions[i];
			}
		}
		
		int numremoved = (index0 == -1) ? 0 : index1 - index0 + 1;
		// Each survivor comes from numitems rows further on and slides back by numremoved. For
		// example, positions [0,1,-1,2] with rows 0..1 removed give [-1,0].
		for (int i = i0; i < newpositions.length; i++) {
			if (positions[i + numitems] != -1) {
				newpositions[i] = positions[i + numitems] - numremoved;
			} else {
				newpositions[i] = -1;
			}
		}
		positions = newpositions;
		
		
		if (numremoved > 0) {
			for (int i = index0; i <= index1; i++) {
				// Always removes at index0, because each removal shifts the later elements down.
				items.removeElementAt(index0);
			}
			fireListDataEvent(ListDataEvent.INTERVAL_REMOVED, index0, index1);
		}
	}

	/**
	 * Re-tests each changed row against the filter. A newly accepted row is inserted before the
	 * next accepted row, a newly rejected row is removed, and a still-accepted row is replaced in
	 * place. One CONTENTS_CHANGED event then spans the touched items, and setFilter afterwards
	 * rebuilds the whole view with its own removal and addition events.
	 */
	protected void changeContents(ListDataEvent event) {
		int i0 = event.getIndex0();
		int i1 = event.getIndex1();
		if (i1 < i0) { 
			int temp = i0; i0 = i1; i1 = temp;
		}

		int index0 = -1;
		int index1 = -1;

		// Rows past the end of positions are skipped, so an event range larger than the known rows
		// cannot overrun the array.
		for (int i = i0; i <= i1 && i < positions.length; i++) {
			int pos = positions[i];
			Object item = listModel.getElementAt(i);
			boolean accept = (filter == null) ? true : filter.accept(item);
			if (pos == -1) {
				if (accept) {
					// not in our list yet, need to insert
					int index = -1;
					for (int j = i + 1; j < positions.length; j++) {
						if (positions[j] != -1) {
							index = positions[j];
							break;
						}
					}
					if (index == -1) index = items.size();
					positions[i] = index;
					for (int j = i + 1; j < positions.length; j++) {
						if (positions[j] != -1) positions[j]++;
					}
					if (index < items.size()) {
						items.insertElementAt(item, index);
					} else {
						items.add(item);
					}
					if (index0 == -1) index0 = index;
					index1 = index;
				}
			} else if (!accept) {
				positions[i] = -1;
				for (int j = i + 1; j < positions.length; j++) {
					if (positions[j] != -1) positions[j]--;
				}
				items.removeElementAt(pos);
				if (index0 == -1) index0 = pos;
				// A removal shifts every later item, so the reported range runs to the end of
				// items.
				index1 = items.size() - 1;
			} else {
				items.setElementAt(item, pos);
				if (index0 == -1) index0 = pos;
				if (pos >  index1) index1 = pos;
			}
			
		}
		
		if (index0 != -1 && index1 != -1) {
			// Clamps the end to the current last item, since removals can leave index1 past it.
			if (i1 >= positions.length) {
				index1 = items.size() - 1;
			} else if (index1 >= items.size()) {
				index1 = items.size() - 1;
			}
			fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, index0, index1);
		}
		
		setFilter(filter);
	}
	
	protected void fireListDataEvent(int type, int index) {
        fireListDataEvent(type, index, index);
    }
	
	protected void fireListDataEvent(int type, int index0, int index1) {
        ListDataEvent event = new ListDataEvent(this, type, index0, index1);
        fireListDataEvent(event);
    }
	
	/**
	 * Listeners are called in the order they were added; an event of any other type reaches none
	 * of them.
	 */
	protected void fireListDataEvent(ListDataEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = (ListDataListener)listeners.elementAt(i);
			switch (event.getType()) {
				case ListDataEvent.CONTENTS_CHANGED : listener.contentsChanged(event); break;
				case ListDataEvent.INTERVAL_ADDED : listener.intervalAdded(event); break;
				case ListDataEvent.INTERVAL_REMOVED : listener.intervalRemoved(event); break;
			}
		}		
	}

}
