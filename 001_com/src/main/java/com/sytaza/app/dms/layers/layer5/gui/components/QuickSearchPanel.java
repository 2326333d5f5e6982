/*
 * Finds rows in the wrapped tree table whose cell text contains the typed text, ignoring case,
 * then selects the found row and scrolls to it. Typing two or more characters searches forward
 * starting at the current row, Next starts at the row after it and Previous searches backward,
 * each wrapping round the table. A selected row replaces lastMatch as the starting point, and
 * registered listeners get an ActionEvent after each search, including ones that found nothing.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.gui.lnf.Evo9LNF;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class QuickSearchPanel
		extends RavaPanel
{
	/**
	 * Row of the last hit, reset to 0 when a search finds nothing, so the next search starts at
	 * the top unless a row is selected.
	 */
	private int lastMatch = 0;
	private JTextField rtf;
	/**
	 * Used as a set: listeners are keys with null values, so adding one twice keeps a single
	 * entry.
	 */
	private final Map listeners = Collections.synchronizedMap(
			new HashMap(2));
	private TreeTableWrapper ttw;

	public QuickSearchPanel( TreeTableWrapper ttw )
	{
		this.ttw = ttw;
		RavaGridLayout rtl1 = new RavaGridLayout(1, 1, 4, 5);
		rtl1.addHeight = false;
		rtl1.heightStretch = false;
		rtl1.widthStretch = false;
		setLayout(rtl1);
		super.setQuickAccessToolbar(true);
		RavaLabel rl = new RavaLabel("GuiTxt_QuickSearch");
		rtf = new RavaTextField(15);
		rtf.setPreferredSize(new Dimension(100, rl.getPreferredSize().height + 3));

		RavaButton next = new RavaButton("GuiBtn_Next");
		next.setPreferredSize(new Dimension(32, rl.getPreferredSize().height + 3));
		next.setLink(true);
		next.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				// Next and Previous need one character, while the caret listener waits for two,
				// the same threshold getCriteria uses.
				if (rtf.getText() != null && rtf.getText().length() > 0) {
					int match = searchNext(rtf.getText(), true);
					updateComponent(match);
				}
			}
		});

		RavaButton prev = new RavaButton("GuiBtn_Previous");
		prev.setPreferredSize(new Dimension(32, rl.getPreferredSize().height + 3));
		prev.setLink(true);
		prev.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				if (rtf.getText() != null && rtf.getText().length() > 0) {
					int match = searchPrevious(rtf.getText());
					updateComponent(match);
				}
			}
		});

		RavaButton close = new RavaButton("GuiBtn_QuickSearchClose");
		close.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				setVisible(false);
			}
		});

		rtf.addCaretListener(new CaretListener()
		{
			@Override
			public void caretUpdate( CaretEvent ce )
			{
				// Text shorter than two characters still notifies listeners, with -1 resetting
				// lastMatch.
				int match = -1;
				if (rtf.getText() != null && rtf.getText().length() > 1)
					match = searchNext(rtf.getText(), false);
				updateComponent(match);
			}
		});

		this.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown( ComponentEvent e )
			{
				rtf.requestFocus();
			}
		});

		close.setInMenuBar(true);
		rl.setFont(Evo9LNF.sFont);
		add(rl);
		add(rtf);
		add(prev);
		add(next);
		setVisible(true);
	}

	private void updateComponent( int match )
	{
		if (match >= 0) {
			doScroll(match);
			lastMatch = match;
		}
		else
			lastMatch = 0;
		notifyListeners();
	}

	/**
	 * With 10 rows and row 4 selected, advance scans 5 to 9 and then 0 to 3, never testing row 4;
	 * without advance the scan is 4 to 9 and then 0 to 3. If lastMatch lies past the last row,
	 * only the second loop runs, over the whole table.
	 */
	private int searchNext( String criteria, boolean advance )
	{
		int[] ia = ttw.getSelectedRowIndices();
		if (ia != null && ia.length > 0)
			lastMatch = ia[0];

		for (int x = lastMatch + (advance ? 1 : 0); x < ttw.getRowCount(); x++)
			if (matchNode(x, criteria))
				return x;
		for (int x = 0; x < Math.min(lastMatch, ttw.getRowCount()); x++)
			if (matchNode(x, criteria))
				return x;
		return -1;
	}

	/**
	 * With 10 rows and row 4 selected, rows 3 down to 0 are tested, then 9 down to 5; row 4 itself
	 * is not tested.
	 */
	private int searchPrevious( String criteria )
	{
		int[] ia = ttw.getSelectedRowIndices();
		if (ia != null && ia.length > 0)
			lastMatch = ia[0];

		for (int x = Math.min(lastMatch, ttw.getRowCount()) - 1; x >= 0; x--)
			if (matchNode(x, criteria))
				return x;
		for (int x = ttw.getRowCount() - 1; x > lastMatch; x--)
			if (matchNode(x, criteria))
				return x;
		return -1;
	}

	/**
	 * A row matches when any column's text contains the criteria; RavaData cells use the wrapper's
	 * rendered text, other cells their string form, and null cells are skipped.
	 */
	private boolean matchNode( int row, String criteria )
	{
		for (int x = 0; x < ttw.getColumnCount(); x++) {
			Object o = ttw.getValueAt(row, x);
			if (o != null) {
				String renderedValue = null;
				if (RavaData.class.isAssignableFrom(o.getClass())) {
					RavaData rd = (RavaData) o;
					renderedValue = ttw.getRenderedValue(rd);
				}
				else
					renderedValue = o + "";

				if (renderedValue != null)
					if (renderedValue.toLowerCase().indexOf(criteria.toLowerCase()) >= 0) {
						return true;
					}
			}
		}
		return false;
	}

	/**
	 * Replaces the selection with this single row and scrolls to the rectangle of its column 1
	 * cell.
	 */
	public void doScroll( int row )
	{
		Rectangle rect = ttw.getCellRect(row, 1, true);
		ttw.clearSelection();
		ttw.setSelectedRows(new RavaRavaDataData[] {ttw.getRow(row)});
		ttw.scrollToVisible(rect);
	}

	public String getCriteria()
	{
		return rtf.getText() != null && rtf.getText().length() > 1
				? rtf.getText()
				: null;
	}

	public void addActionListener( ActionListener al )
	{
		listeners.put(al, null);
	}

	public void removeActionListener( ActionListener al )
	{
		listeners.remove(al);
	}

	private void notifyListeners()
	{
		Iterator iker = listeners.keySet().iterator();
		ActionEvent ae = new ActionEvent(this, 0
				, "Quick Search Criteria Changed");
		while (iker.hasNext())
			((ActionListener) iker.next()).actionPerformed(ae);
	}
}
