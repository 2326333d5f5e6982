/*
 * Wraps a RavaSwapList so a user can move named entries of a RavaRavaDataData between an available
 * side and a selected side, keeping the caller's selection object in step. The constructor moves
 * each preselected name out of the source list, builds the name arrays and attaches a renderer
 * that shows translated names. Every add, remove or reorder in the swap list calls
 * updateSelection. That method rebuilds the selection from the selected names and passes that same
 * selection object to every registered RRDDSwapListListener.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class RRDDSwapList extends RavaPanel
{
	/**
	 * Caller's source data; the constructor removes each preselected name from it.
	 */
	private RavaRavaDataData list;
	/**
	 * Caller's selection, cleared and refilled in place on every change; it may be null, in which
	 * case nothing is stored but listeners are still notified.
	 */
	private RavaRavaDataData selection;
	private RavaSwapList sl;
	private ArrayList<RRDDSwapListListener> listeners;
	public RRDDSwapList(RavaRavaDataData l, RavaRavaDataData selected, boolean preventEmptySelection)
	{
		list = l;
		selection = selected;
		// Stays empty when selection is null, so the swap list starts with nothing selected.
		Object[] sel = new Object[0];
		if(selection != null)
		{
			sel = new Object[selection.size()];
			Iterator<String> iter = selection.getRavaDataNames();
			int x = 0;
			while(iter.hasNext())
			{
				String s = iter.next();
				sel[x] = s;
				// Removing the name here keeps it from also appearing on the available side built
				// below.
				list.remove(s);
				x++;
			}
		}
		Object[] names = new Object[list.size()];
		for(int i=0; i<list.size(); i++)
		{
			names[i] = list.get(i).getName();
		}
		sl = new RavaSwapList(names, sel, 90, true);
		sl.setPreventEmptySelection(preventEmptySelection);
		sl.setCellRenderer(new MyRRDDSwapListCellRenderer());
		sl.addRavaSwapListListener(new MyRavaSwapListListener(this));
		sl.setOpaque(false);
		this.add(sl);
		// Syncs selection with the swap list's initial state; no listener can be registered yet,
		// so fireEvent returns without notifying anyone.
		updateSelection();
	}
	/**
	 * Rebuilds selection in swap-list order: each selected name is mapped back to its data
	 * instance through RavaDataRenderer, and a name whose lookup throws is skipped without notice.
	 */
	private void updateSelection()
	{
		Vector v = sl.getSelected();
		Enumeration<String> enume = v.elements();
		if(selection != null)
		{
			selection.clear();
		}
		while(selection != null && enume.hasMoreElements())
		{
			try
			{
				RavaDataRenderer.Mapping map = RavaDataRenderer.getMapping(enume.nextElement());
				selection.add(map.getRavaDataInstance());
			}catch(Exception e){}
		}
		fireEvent();
	}
	public void addRRDDSwapListListener(RRDDSwapListListener sll)
	{
		addRRDDSwapListListener(sll, false);
	}
	/**
	 * With fireEvent true the selection is rebuilt at once, and every listener registered so far,
	 * not just the new one, receives columnsChanged.
	 */
	public void addRRDDSwapListListener(RRDDSwapListListener sll, boolean fireEvent)
	{
		if(listeners == null)
		{
			listeners = new ArrayList<RRDDSwapListListener>();
		}
		listeners.add(sll);
		if(fireEvent)
		{
			updateSelection();
		}
	}
	private void fireEvent()
	{
		// The listener list is created on first registration, so null means nobody has registered
		// yet.
		if(listeners == null)
		{
			return;
		}
		Iterator<RRDDSwapListListener> iter = listeners.iterator();
		while(iter.hasNext())
		{
			iter.next().columnsChanged(selection);
		}
	}
	private static class MyRavaSwapListListener implements RavaSwapListListener
	{
		private RRDDSwapList swap;
		public MyRavaSwapListListener(RRDDSwapList swap) { this.swap = swap; }
		/**
		 * Always accepts the addition by returning true, after syncing the selection.
		 */
		public boolean itemsAdded(RavaSwapListEvent event)
		{
			swap.updateSelection();
			return true;
		}
		public void itemsRemoved(RavaSwapListEvent event)
		{
			swap.updateSelection();
		}
		public void itemOrderChanged(RavaSwapListEvent event)
		{
			swap.updateSelection();
		}
	}
	private static class MyRRDDSwapListCellRenderer extends DefaultListCellRenderer
	{
		/**
		 * Values are treated as message keys: a non-null value is translated through Messages
		 * before the default renderer draws it, and null is passed through unchanged.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if(value != null)
			{
				String trans = Messages.get("" + value);
				return super.getListCellRendererComponent(list, trans, index, isSelected, cellHasFocus);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
	/**
	 * Receives the shared selection object itself after every change, so a listener that keeps it
	 * will see later updates too.
	 */
	public static interface RRDDSwapListListener
	{
		void columnsChanged(RavaRavaDataData selection);
	}
}
