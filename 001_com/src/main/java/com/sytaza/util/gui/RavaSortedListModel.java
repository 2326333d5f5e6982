/*
 * Keeps a sorted copy of another ListModel and mirrors its changes. The vector model holds the
 * elements ordered by a locale Collator applied to toString(), while items keeps them in source
 * order so that source indices in remove and change events can find the old element. The source's
 * events reach addInterval, removeInterval and changeContents, which update both vectors and fire
 * events using indices in the sorted view.
 */
package com.sytaza.util.gui;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class provides a means of creating a model for a JList
 * that always maintains sorted order.
 */
public class RavaSortedListModel extends AbstractListModel {
	/**
	 * Sorted elements, served by getSize and getElementAt.
	 */
	protected Vector model = new Vector();
	/**
	 * Source-order copy, kept at the same length as model.
	 */
	protected Vector items = new Vector();
	protected Comparator comparator = new MyComparator();
	protected ListModel listModel;
	protected ListDataListener dataListener = new ListDataListener() {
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

	public RavaSortedListModel() {
		this(null);
	}

	public RavaSortedListModel(ListModel listModel) {
		setDataModel(listModel);
	}

	/**
	 * Detaches from the old source, then copies and sorts the new one. If the sizes differ, a
	 * removal of the old rows and an addition of the new rows fire, each only when non-empty;
	 * otherwise a contents change fires when non-empty.
	 */
	public void setDataModel(ListModel listModel) {
		int oldSize = getSize();
		int newSize = listModel == null ? 0 : listModel.getSize();

		if (this.listModel != null) {
			this.listModel.removeListDataListener(dataListener);
		}

		model.clear();
		items.clear();

		if (oldSize != 0 && newSize != oldSize) {
			this.fireIntervalRemoved(this, 0, oldSize - 1);
		}

		this.listModel = listModel;

		if (listModel != null) {
			for (int i = 0; i < listModel.getSize(); i++) {
				model.add(listModel.getElementAt(i));
				items.add(listModel.getElementAt(i));
			}

			Collections.sort(model, comparator);
			listModel.addListDataListener(dataListener);
		}

		if (newSize != 0) {
			if (newSize != oldSize) {
				this.fireIntervalAdded(this, 0, newSize - 1);
			} else {
				this.fireContentsChanged(this, 0, oldSize - 1);
			}
		}
	}

	public int getSize() {
		return model.size();
	}

	public Object getElementAt(int index) {
		return model.elementAt(index);
	}

	/**
	 * binarySearch returns -(insertion point)-1 when the item is absent, so -3 becomes index 2.
	 * For a range, the elements are appended and the whole list re-sorted, firing an addition if
	 * the list was empty and otherwise a change over every row.
	 */
	protected void addInterval(ListDataEvent event) {
		if (event.getIndex0() == event.getIndex1()) {
			Object item = listModel.getElementAt(event.getIndex0());
			int index = Collections.binarySearch(model, item, comparator);

			if (index < 0) {
				index = (-index) - 1;
			}

			model.insertElementAt(item, index);
			items.insertElementAt(item, event.getIndex0());
			fireIntervalAdded(this, index, index);
		} else {
			int oldSize = getSize();

			for (int i = event.getIndex0(); i <= event.getIndex1(); i++) {
				model.add(listModel.getElementAt(i));
				// Inserting at source index i keeps items aligned with the source.
				items.insertElementAt(listModel.getElementAt(i), i);
			}

			Collections.sort(model, comparator);

			if (oldSize == 0) {
				fireIntervalAdded(this, 0, getSize() - 1);
			} else {
				fireContentsChanged(this, 0, getSize() - 1);
			}
		}
	}

	/**
	 * The source element is found through items, and its sorted position through model.indexOf,
	 * which uses equals.
	 */
	protected void removeInterval(ListDataEvent event) {
		if (event.getIndex0() == event.getIndex1()) {
			Object item = items.elementAt(event.getIndex0());
			int index = model.indexOf(item);
			model.remove(index);
			items.remove(event.getIndex0());
			fireIntervalRemoved(this, index, index);
		} else {
			int oldSize = getSize();

			for (int i = event.getIndex0(); i <= event.getIndex1(); i++) {
				// Always index0, because each removal shifts the rest of items left.
				model.remove(items.elementAt(event.getIndex0()));
				items.remove(event.getIndex0());
			}

			Collections.sort(model, comparator);

			if (getSize() == 0) {
				fireIntervalRemoved(this, 0, oldSize - 1);
			} else {
				fireContentsChanged(this, 0, getSize());
			}
		}
	}

	/**
	 * newIndex is found while the old item is still in model, so oldIndex and oldIndex+1 both mean
	 * the item stays where it is. For example, with old at 2 and newIndex 5, inserting first and
	 * then removing leaves the item at 4, and rows 2 to 5 are reported.
	 */
	protected void changeContents(ListDataEvent event) {
		if (event.getIndex0() == event.getIndex1()) {
			Object oldItem = items.elementAt(event.getIndex0());
			Object newItem = listModel.getElementAt(event.getIndex0());
			int oldIndex = model.indexOf(oldItem);
			int newIndex = Collections.binarySearch(model, newItem, comparator);

			if (newIndex < 0) {
				newIndex = (-newIndex) - 1;
			}

			items.setElementAt(newItem, event.getIndex0());

			if (newIndex == oldIndex || newIndex == oldIndex + 1) {
				model.setElementAt(newItem, oldIndex);
				fireContentsChanged(this, oldIndex, oldIndex);
			} else if (newIndex < oldIndex) {
				// Removing before inserting is safe here because the removal lies above newIndex
				// and does not shift it.
				model.remove(oldIndex);
				model.insertElementAt(newItem, newIndex);
				fireContentsChanged(this, newIndex, oldIndex);
			} else if (newIndex > oldIndex) {
				model.insertElementAt(newItem, newIndex);
				model.remove(oldIndex);
				fireContentsChanged(this, oldIndex, newIndex);
			}
		} else {
			for (int i = event.getIndex0(); i <= event.getIndex1(); i++) {
				model.remove(items.elementAt(Math.min(i, listModel.getSize())));

				if (i < listModel.getSize()) {
					model.add(listModel.getElementAt(i));
					items.setElementAt(listModel.getElementAt(i), i);
				} else {
					items.remove(listModel.getSize());
				}
			}

			Collections.sort(model, comparator);
			fireContentsChanged(this, 0, getSize());
		}
	}

	/**
	 * Compares toString() values with the default-locale Collator; a null element throws.
	 */
	private class MyComparator implements Comparator {
		private Comparator comparator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			return comparator.compare(o1.toString(), o2.toString());
		}
	}
}
