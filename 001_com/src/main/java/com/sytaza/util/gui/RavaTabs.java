/*
 * Builds a tab widget from Swing panels: a header strip (tab buttons in the centre, tool links to
 * the east) sits above a CardLayout area that holds one card per tab. Each inner Tab owns a button
 * and a card panel, and the card is registered under the tab's first name, so renaming changes
 * only the label text. Activation goes through setActiveTab, which moves the selection, shows the
 * card, keeps selectedIndex and the isActive flags in step, and then fires change and action
 * listeners. A background thread polls each tab's content once a second and copies any TabExtra
 * text into its button.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.lnf.Evo9LNF;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solrivex.util.Timer;

public class RavaTabs extends RavaPanel
{
	private RavaPanel tPanel;
	private RavaPanel cPanel;
	private RavaPanel largePanel;
	private RavaPanel tabsPanel;
	private RavaPanel toolsPanel;
	private int selectedIndex = 0;
	private boolean silent = false;
	private boolean hasTail = false;
	private boolean editableTabs = false;
	/**
	 * Order matches the order of the buttons in tabsPanel, and selectedIndex indexes into this
	 * list.
	 */
	private Vector tabs = new Vector();
	private Vector listeners = new Vector();
	private Vector actionListeners = new Vector();
	/**
	 * The field initializer starts a polling thread for every instance; it runs until
	 * stopExtraUpdater is called.
	 */
	public MyTabExtraUpdater myTEU = new MyTabExtraUpdater();

	public RavaTabs()
	{

		this.setLayout(new BorderLayout());
		tabsPanel = new RavaPanel();
		tabsPanel.setOpaque(false);

		tPanel = new RavaPanel();
		tPanel.setOpaque(false);
		tPanel.setBorder(new EmptyBorder(0,8,0,0));
		
		RavaGridLayout rtl1 = new RavaGridLayout(1,1,0,0);
		rtl1.heightStretch = false;
		rtl1.widthStretch = false;
		rtl1.addHeight = false;

		tabsPanel.setLayout(rtl1);
		RavaGridLayout rtl2 = new RavaGridLayout(1,1,0,0);
		rtl2.heightStretch = false;
		rtl2.widthStretch = false;
		rtl2.addHeight = false;
		toolsPanel = new RavaPanel();
		toolsPanel.setLayout(rtl2);
		toolsPanel.setOpaque(false);

		setOpaque(true);
		setPanelGroup(true);
		this.setBorder(new EmptyBorder(2,6,6,6));
		
		largePanel = new RavaPanel();
		largePanel.setLayout(new BorderLayout());
		
		cPanel = new RavaPanel();
		cPanel.setLayout(new CardLayout());
		largePanel.add(cPanel,BorderLayout.CENTER);
		
		tPanel.setLayout(new BorderLayout());
		tPanel.add(tabsPanel,BorderLayout.CENTER);
		tPanel.add(toolsPanel,BorderLayout.EAST);
		this.add(tPanel,BorderLayout.NORTH);
		this.add(largePanel,BorderLayout.CENTER);
	}
	
	/**
	 * BorderLayout keeps one component per region, so a later call replaces the earlier common
	 * component shown above the cards.
	 */
	public void addCommon(JComponent c)
	{
		largePanel.add(c,BorderLayout.NORTH);
	}
	
	public String addTab(String tabName, JComponent tabContent, RavaSelect2 rs2,TransferHandler th)
	{
		Tab tab = addTab(tabName, tabContent);	
		tab.setTransferHandler(th);
		rs2.addMenuTo(tab.getButton());
		
		return tab.name;
	}
	/**
	 * When a tab with this name or original name already exists, no new button is made, and
	 * content then refers to the newly added component.
	 */
	public Tab addTab(String tabName, JComponent tabContent)
	{
		Tab tab = getTab(tabName);
		if (tab == null)
		{
			tab = createTab(tabName);		
			tabsPanel.revalidate();
		}
		tab.addContent(tabContent);		
		return tab;
	}
	
	/**
	 * The name must match an existing tab, or getTab returns null and the call throws.
	 */
	public void replaceTab(String tabName, JComponent tabContent)
	{
		Tab tab = getTab(tabName);
		tab.replaceContent(tabContent);
	}
	public JComponent getTabComponent(String name)
	{
		Tab tab = getTab(name);
		if (tab != null) return tab.content;
		else return null; 
	}
	
	public JComponent[] getTabs()
	{
		JComponent[] ret = new JComponent[tabs.size()];
		for (int i=0;i<ret.length;i++)
		{
			ret[i] = ((Tab)tabs.get(i)).content;
		}
		return ret;
	}
	
	public boolean hasTab(String tabName)
	{
		return getTab(tabName) != null;
	}
	
	public String getName(int index)
	{
		return ((Tab)tabs.get(index)).name;
	}
	
	public String[] geTabNames()
	{
		String[] ret = new String[tabs.size()];
		for (int i=0;i<tabs.size();i++)
		{
			ret[i] = getName(i);
		}
		return ret;
	}
	/**
	 * Matching ignores case and checks both the current and the original name, so a renamed tab
	 * can still be found by its first name.
	 */
	private Tab getTab(String tabName)
	{
		for (int i=0;i<tabs.size();i++)
		{
			Tab t =(Tab) tabs.get(i); 
			if (((Tab)tabs.get(i)).originalName.equalsIgnoreCase(tabName)||((Tab)tabs.get(i)).name.equalsIgnoreCase(tabName))			
			{
				return (Tab)tabs.get(i);
			}
		}
		return null;
	}
	
	/**
	 * The name must exist, or the first dereference throws.
	 */
	public void removeTab(String tabName)
	{
		Tab tab = getTab(tabName);
		tab.content = null;
		tab.removeTransferHandler();
		this.tabs.remove(tab);
		tabsPanel.remove(tab.getButton());
		cPanel.remove(tab.getPanel());
		// Selection moves to the entry one below the old index, clamped at 0. The old index is
		// restored first so that setActiveTab sees a change and notifies. Example: tabs A,B,C with
		// 2 selected; removing C picks index 1 (B), and 1≠2 fires the change listeners.
		int previous = selectedIndex;
		selectedIndex--;
		if (selectedIndex < 0) selectedIndex = 0;
		// nothing left to activate
		if (tabs.isEmpty())
		{
			tabsPanel.revalidate();
			return;
		}
		String activatee = getName(selectedIndex);
		selectedIndex = previous;
		setActiveTab(activatee);
			tabsPanel.revalidate();
	}
	
	public void stopExtraUpdater()
	{
		myTEU.timeToDie();
		myTEU = null;
	}
	public void cleanUp()
	{
		tabs.removeAllElements();
		listeners.removeAllElements();
		actionListeners.removeAllElements();
		tabs = null;
		listeners = null;
		actionListeners = null;
	}
	
	private Tab createTab(String tabName)
	{
		Tab tab = new Tab(tabName);
		// The first tab added starts out active, so the widget is never created with nothing
		// shown.
		if (tabs.size() == 0){ tab.getButton().setTabActive(true);	tab.isActive = true;};
		tabs.add(tab);
		// Inserting at the tab's own index keeps the tab buttons together ahead of the tail added
		// through addTailMenu.
		if (hasTail)
		{
			tabsPanel.add(tab.getButton(),tabs.size()-1);
		}
		else
		{
			tabsPanel.add(tab.getButton());		
		}
		return tab;
	}
	
	public void addTailMenu(RavaSelect2 rs2)
	{
		hasTail = true;
		rs2.appendTabs(tabsPanel);
	}		
	
	/**
	 * Wraps c in an opaque bar panel, with an optional centred label underneath.
	 */
	private RavaPanel wrap(String name, JComponent c)
	{
		c.setOpaque(false);
		RavaPanel ret = new RavaPanel();
		ret.setOpaque(true);
		ret.setBar(true);
		ret.setLayout(new BorderLayout());
		ret.add(c,BorderLayout.CENTER);
		if (name != null)
		{
			RavaLabel label = new RavaLabel(name);
			label.setHAlignCenter();
			label.setFont(Evo9LNF.sFont);
			ret.add(label,BorderLayout.SOUTH);
		}
		return ret;
	}

	/**
	 * Only current names match here, not original names. No match falls back to the first tab and
	 * sends no action event. Change listeners fire only when the index changes; action listeners
	 * fire on every match.
	 */
	public void setActiveTab(String name)
	{
		boolean activated = false;
		for (int i=0;i<tabs.size();i++)
		{
			Tab tab = (Tab)tabs.elementAt(i); 
			if (tab.name.equalsIgnoreCase(name)) 
			{
				tab.getButton().setTabActive(true);
				tab.isActive = true;
				CardLayout cl = ((CardLayout)(cPanel.getLayout()));
				// Cards are keyed by originalName, which is why renaming does not break show().
				cl.show(cPanel,tab.originalName);
				if (selectedIndex != i)
				{ 
					selectedIndex = i;
					notifyListeners();
				}
				activated = true;
				
			}
			else
			{
				tab.getButton().setTabActive(false);
			}
		}
		if (!activated) 
		{
			activateFirstTab();
			return;
		}
		// always send event when activated
		notifyActionListeners(new ActionEvent(this,0,"TabActivated"));
		// The loop above only sets button visuals, so the isActive flags of the other tabs are
		// cleared here.
		deactivateRest(name);
		tabsPanel.repaint();
		validate();
	}


	/**
	 * Does nothing visible on an empty list apart from repainting.
	 */
	private void activateFirstTab()
	{
		//activate the first
		for (int i=0;i<tabs.size();i++)
		{
			Tab tab = (Tab)tabs.elementAt(i); 
			if (i==0) 
			{
				tab.getButton().setTabActive(true);
				tab.isActive = true;
				CardLayout cl = ((CardLayout)(cPanel.getLayout()));
				cl.show(cPanel,tab.originalName);
				if (selectedIndex != i)
				{ 
					selectedIndex = i;
					notifyListeners();
				}
			}
			else
			{
				tab.getButton().setTabActive(false);
			}
		}
		tabsPanel.repaint();
		validate();
		
	}
	
	public String getActiveTabName()
	{
		for(int x = 0;x<tabs.size();x++)
		{
			if (((Tab)tabs.get(x)).isActive)
			{
				return ((Tab)tabs.get(x)).name;
			}
		}
		return null;
	}
	
	public void addTools(RavaSelect2 rs2)
	{
		rs2.appendLinks(toolsPanel);
		toolsPanel.repaint();
	}
	
	public void addToolButton(String name)
	{
		addToolButton(new RavaButton(name));
	}

	public void addToolButton(RavaButton button)
	{
		button.setLink(true);
		toolsPanel.add(button);
		toolsPanel.repaint();
	}
	
	public void triggerTabNameEditor(String name)
	{
			Tab tab = getTab(name);
			tab.triggerEditor();
	}
	
	/**
	 * Rejects any name already used as a current or original name, ignoring case, including the
	 * tab's own name.
	 */
	private boolean renameTab(Tab t,String newName)
	{
		Tab check = getTab(newName);
		if (check != null) return false;
		t.name = newName;
		return true;
	}
	
 	private void deactivateRest(String activeTabName)
	{
		//deactivate the rest
	
		for(int x = 0;x<tabs.size();x++)
		{
			if (!((Tab)tabs.get(x)).name.equalsIgnoreCase(activeTabName))
			{
				((Tab)tabs.get(x)).isActive = false;
			}
		}
	}
	
	public JComponent getActiveTab()
	{
		for(int x = 0;x<tabs.size();x++)
		{
			if (((Tab)tabs.get(x)).isActive)
			{
				return ((Tab)tabs.get(x)).getComponent();
			}
		}
		return null;
	}
	
	public void setEditableTabs(boolean b)
	{
		editableTabs = b;
	}
	
	/**
	 * Holds one tab's button, its card panel and the content placed in that card.
	 */
	private class Tab
	{
		private final String originalName;
		public String name;
		private RavaButton button;
		private RavaPanel panel;
		private JComponent content;
		boolean isActive = false;
		public Tab(String tabName)
		{
			originalName = tabName;
			name = tabName;
			button = new RavaButton(name)
			{
				public void actionPerformed(ActionEvent ae)
				{
					// setActiveTab already sets these flags; setting them again here keeps the
					// clicked tab marked active.
					RavaTabs.this.setActiveTab(Tab.this.name);
					Tab.this.isActive = true;
	 				RavaTabs.this.deactivateRest(Tab.this.name);
				}
				
			};
			button.setTab(true);
			button.setBorder(new EmptyBorder(5,10,6,10));
			button.setLabelEditable(true);
			panel = new RavaPanel();
			panel.setName("WS_" + tabName);
			panel.setOpaque(false);
			panel.setLayout(new GridLayout(1,1));
			// The card key is tabName, which equals originalName.
			cPanel.add(panel,tabName);
				
			button.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					// A double click opens the label editor only after setEditableTabs(true).
					if (me.getClickCount() == 2 && editableTabs)
					{
						triggerEditor();
					}
				}
			}
			);
		}
		
		public void addContent(JComponent tabContent)
		{
			content = tabContent;
			panel.add(tabContent);
		}
		
		public void replaceContent(JComponent tabContent)
		{
			// After removeTab sets content to null, this removes null from the panel.
			panel.remove(content);
			content = tabContent;
			panel.add(tabContent);			
		}
		
		public RavaButton getButton()
		{
			return button;
		}
		
		public RavaPanel getPanel()
		{
			return panel;
		}
		
		public JComponent getComponent()
		{
			return content;
		}
		
		/**
		 * When the editor's text field fires (typically on Enter), the rename is tried; if it is
		 * rejected, the button text goes back to the current name.
		 */
		protected void triggerEditor()
		{
			RavaTextField rtf = button.triggerEditor();
			rtf.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							String newName = rtf.getText();
							if (!renameTab(Tab.this,newName))
							{
								button.changeText(name);
							}
							content.repaint();							
						}
					}
					);
		}
		
		public void setTransferHandler(TransferHandler th)
		{
			button.setTransferHandler(th);			
		}
		public void removeTransferHandler()
		{
			button.setTransferHandler(null);			
		}


	}	
	

	/**
	 * The index must be within 0..size-1, or elementAt throws.
	 */
	public void setSelectedIndex(int index)
	{
		Tab tab = (Tab)tabs.elementAt(index); 
		setActiveTab(tab.name);
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public String getSelectedName()
	{
		// Throws when no tabs exist.
		Tab tab = (Tab)tabs.elementAt(selectedIndex); 
		return tab.name;
	}


	/**
	 * The new listener is called once straight away, so it sees the current state.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
		listener.stateChanged(new ChangeEvent(this));
	}
	
	public void addActionListener(ActionListener listener)
	{
		actionListeners.add(listener);
	}
	public void removeActionListener(ActionListener listener)
	{
		actionListeners.remove(listener);
	}
	
	private void notifyListeners()
	{
		if (this.silent) return;
		for (int i=0;i<listeners.size();i++)
		{
			ChangeListener listener = (ChangeListener)listeners.elementAt(i);
			listener.stateChanged(new ChangeEvent(this));
		}
	}
	
	private void notifyActionListeners(ActionEvent e)
	{
		// The listener loop is bracketed by a Timer named "tab action", which is dumped after
		// every listener has returned.
		Timer timer = new Timer("tab action");
		for (int x=0;x<actionListeners.size();x++)
		{
			((ActionListener)actionListeners.get(x)).actionPerformed(e);
		}
	timer.dump();
	}
	
	
	
	/**
	 * Reads tabs off the event thread without locking. The null check on tabs keeps the loop alive
	 * after cleanUp.
	 */
	public class MyTabExtraUpdater extends Thread
	{
		private boolean running = true;
		public MyTabExtraUpdater()
		{
			this.start();
		}
		
		public void run()
		{
			while(running){
			try
			{
				for(int i=0;tabs != null && i<tabs.size();i++)
				{
					Tab tab = (Tab)tabs.elementAt(i);
					if (tab.getComponent() != null && TabExtra.class.isAssignableFrom(tab.getComponent().getClass()))
					{
						String s = ((TabExtra)tab.getComponent()).getTabExtra();			
						if (s!=null)
						{
							// Example: content returning "3" makes the button's extra text " (3)";
							// null clears it.
							tab.getButton().setExtra(" ("+s+")");
						}
						else 
						{
							tab.getButton().setExtra("");
						}
					}
				}
			}
			catch (Exception e){e.printStackTrace();}
			finally{
				// Sleeping in finally spaces the polls by 1000 ms, even after an exception.
				Sleeper.sleepNoException(1000);
			}
			}
			
		}
		
		public void timeToDie()
		{
			System.out.println("[RavaTabs] Time for ");
			// The loop stops only after its current pass and sleep have finished.
			running = false;
		}
	}	
	
	public interface TabExtra
	{
		public String getTabExtra();
	}	
}
