/*
 * Extends JButton with key-based text: the label, mnemonic, tooltip and icons are looked up
 * through Messages from one key and re-read on each language change. The button also serves as its
 * own Action by handing getValue and putValue to an inner AbstractAction. As a RavaEnable, its
 * enable method matches a modifier string against enable and disable patterns for the button and,
 * separately, its menu part. Mouse moves track whether the pointer is over an Evo9ButtonUI
 * triangle, which switches the tooltip, and triggerEditor swaps the button for a text field in its
 * parent until editing ends.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.lnf.evo9.Evo9ButtonUI;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Container;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public class RavaButton extends JButton implements 
	MessagesListener, 
	ActionListener, 
	MouseListener,
	MouseMotionListener,
	RavaEnable,
	Action
{
	/**
	 * Static switches shared by every button: either one prints tooltip keys that have no text,
	 * and toolTipDebug also prints each tooltip found.
	 */
	public static boolean toolTipVerbose = false;
	public static boolean toolTipDebug = false;
	public boolean highlight = false;
	public boolean highlight2 = false;
	/**
	 * Opacity applied by setHighlight for every call.
	 */
	public static boolean highLightIsOpaque = true;
	/**
	 * When set, entering any button starts a Vobbler thread for it.
	 */
	public static boolean isHangOver = false;
	public boolean tab = false;
	public boolean tabActive = false;
	/**
	 * Patterns checked by enable(String): text from the first '*' onward is dropped and the
	 * remaining prefix may match anywhere in the modifier; a pattern starting with '*' leaves an
	 * empty prefix, which matches every modifier.
	 */
	public String[] modifiersEnable;
	public String[] modifiersDisable;
	/**
	 * Same pattern rules as above, but they decide menuEnabled instead of the button's enabled
	 * state.
	 */
	public String[] menuModifiersEnable;
	public String[] menuModifiersDisable;
	private boolean isLink = false;
	private boolean hasSubMenu = false;
	/**
	 * True while the pointer is over the UI's triangle; mouseExited resets it.
	 */
	private boolean isOverTriangle = false;
	/**
	 * When true, hovering the triangle shows the Menu-prefixed tooltip instead of the normal one.
	 */
	private boolean doubleAction = false;
	private boolean hasAction = true;
	private boolean inQuickSearch = false;
	private boolean menu = false;
	private boolean forceImage = false;
	private DragSource dragSource;
	/**
	 * When set, toString returns it instead of the default description.
	 */
	public String hiddenS = null;
	private String lastModifier = null;
	private String lastMenuModifier = null;
	private boolean labelEditable = false;
	private String menuTooltip = null;
	private boolean menuEnabled = true;
	private String disabledTooltip = null;
	public static boolean BUTTON_DEBUG = false;
	private boolean selected = false;
	
	private Vobbler vt;
	
	private boolean bIsMenuBar = false;
	
	
	/**
	 * Backs the Action interface; getValue and putValue create it when absent, since only the
	 * one-argument constructor creates it up front.
	 */
	private AbstractAction myAction;
	
	/**
	 * s is the message key behind the label; t is the tooltip key, stored with the ToolTip_ prefix
	 * whenever it is non-null.
	 */
	String s;
	String t;
	/**
	 * Uses s as literal text, without the translation, model, listener or tooltip setup of the
	 * key-based constructor.
	 */
	public RavaButton(String s, ActionListener al) 
	{ 
		super(s);
		addActionListener(al);
	}
	public RavaButton(String s)
	{
		super(Messages.get(s));
		// Installs RavaButtonModel, whose setEnabled can skip the change event.
		super.setModel(new RavaButtonModel());
		
		setName(s);
		// Loads both the normal and rollover icons for the key.
		setImageText(s);
		
		this.s = s;
		setMne(s);
		setToolTip("ToolTip_" + s);
		Messages.addMessagesListener(this);
		addActionListener(this);
		setOpaque(false);
		addMouseMotionListener(this);
		addMouseListener(this);
		
		initAction();
		
		setVertical(false);
	}
	
	/**
	 * Looks up key + ".mnemonic" and uses the first character of the result; a result equal to the
	 * lookup key counts as absent. Example: key "open" reads "open.mnemonic", and a value "O"
	 * gives mnemonic 'O'.
	 */
	private void setMne (String s)
	{
		String smne = s + ".mnemonic";
		String mne = Messages.get(smne);
		if (mne != null && ! mne.equals (smne))
			setMnemonic (mne.charAt (0));
	}
	
	
	public void setVertical(boolean b)
	{
		if (b)
		{
			setHorizontalTextPosition (SwingConstants.CENTER);
			setVerticalTextPosition (SwingConstants.BOTTOM);
		}
		else
		{
			setHorizontalTextPosition (SwingConstants.RIGHT);
			setVerticalTextPosition (SwingConstants.CENTER);
		}
	}
	
	
	/**
	 * Adds the ToolTip_ prefix if needed, so "save" and "ToolTip_save" give the same result. A
	 * translation that is null, blank or equal to its key leaves no tooltip. The menu and disabled
	 * texts are then re-read from the new key.
	 */
	public void setToolTip(String t)
	{
		if(t != null && !t.startsWith("ToolTip_"))
		{
			
			t = "ToolTip_" + t;
		}
		this.t = t;
		String tt = t != null ? Messages.get(t) : null;
		if(tt == null || tt.trim().equals("") || tt.equals(t))
		{
			if((toolTipVerbose || toolTipDebug) && t != null && !t.trim().equals(""))
			{
				System.out.println("ToolTip not found: " + t);
			}
			tt = null;
		}
		if(toolTipDebug && tt != null)
		{
			System.out.println("ToolTip: " + t + " = " + tt);
		}
		super.setToolTipText(tt);
		
		if(doubleAction)
		{
			setMenuTooltipText();
		}
		
		setDisabledTooltipText();
	}	
	
	public void setMenuTooltipText()
	{
		menuTooltip = Messages.get("Menu" + t);
	}
	public void setDisabledTooltipText()
	{
		disabledTooltip = Messages.get("Disabled" + t);
	}

	/**
	 * Over the triangle of a double-action button the menu text is used unless it still starts
	 * with menutooltip, meaning its key came back untranslated. The shared dismiss delay is set
	 * before the disabled text is added: 1000 ms with no text, otherwise 100 ms per character
	 * clamped to 2000–10000 ms, so 35 characters give 3500 ms and 150 give 10000. A disabled
	 * button then appends its Disabled tooltip when that one was translated.
	 */
	public String getToolTipText()
	{
		String ret;
		if(isOverTriangle && doubleAction)
		{
			ret = menuTooltip;
			if(ret != null && ret.toLowerCase().startsWith("menutooltip"))
			{
				ret = super.getToolTipText();
			}
		}
		else
		{
			ret = super.getToolTipText();
		}
		if(ret == null)
		{
			ToolTipManager.sharedInstance().setDismissDelay(1000);
		}
		else
		{
			int delay = ret.length() * 100;
			delay = delay < 2000 ? 2000 : ((delay > 10000) ? 10000 : delay);
			ToolTipManager.sharedInstance().setDismissDelay(delay);
		}
		if(!isEnabled() && disabledTooltip != null && !disabledTooltip.equalsIgnoreCase("disabled" + t))
		{
			ret = ret == null ? disabledTooltip : ret + disabledTooltip;
		}
		return ret;
	}
	public JToolTip createToolTip()
	{
		return new RavaMultiLineToolTip();
	}
	/**
	 * Re-reads the label, the mnemonic and, when a tooltip key is set, all tooltip texts for the
	 * new language.
	 */
	public void LanguageChanged()
	{ 
		setText(Messages.get(s)); 
		setMne (s);
		if(t != null)
		{ 
			setToolTip(t); 
		} 
	}
	public void changeText(String s)
	{
		this.s = s;
		setText(Messages.get(s));
	}
	/**
	 * Appends es to the translated label; a later language change restores the plain label.
	 */
	public void setExtra(String es)
	{ 
		setText(Messages.get(s) + es); 
	}
	public void finalize() throws Throwable
	{ 
		Messages.removeMessagesListener(this); 
		super.finalize(); 
	}
	public void actionPerformed(ActionEvent e)
	{
		
	}
	public boolean isHighlight()
	{
		return highlight;
	}
	/**
	 * Opacity comes from the static highLightIsOpaque, whether b is true or false.
	 */
	public void setHighlight(boolean b)
	{ 
		setOpaque(highLightIsOpaque);
		highlight = b;
	}
	public boolean isHighlight2()
	{
		return highlight2;
	}
	public void setMenu(boolean b)
	{
		menu = b;
	}
	public boolean isMenu()
	{
		return menu;
	}
	public void setTab(boolean b)
	{ 
		tab = b; 
	}
	public boolean isTab()
	{ 
		return tab; 
	}
	public void setTabActive(boolean b)
	{ 
		tabActive = b; 
	}
	public boolean isTabActive()
	{ 
		return tabActive; 
	}
	public boolean isTriangleArmed()
	{
		return isOverTriangle;
	}
	
	public boolean isInQuickSearch()
	{ 
		return inQuickSearch; 
	}
	
	/**
	 * Only the true case touches drag support: it registers a drag gesture listener with the
	 * default drag source.
	 */
	public void setInQuickSearch(boolean inQuickSearch)
	{
		this.inQuickSearch = inQuickSearch;
		
		if(inQuickSearch)
		{
			dragSource = DragSource.getDefaultDragSource();
			
			@SuppressWarnings("unused")
			RavaDragGestureListener dragGestureListener = new RavaDragGestureListener(dragSource, this);
		}
		
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}
	public void mousePressed(MouseEvent e)
	{ 
	}
	public void mouseReleased(MouseEvent e)
	{ 
	}
	/**
	 * Starts a new Vobbler only while the static isHangOver is set; mouseExited stops it and
	 * restores the position.
	 */
	public void mouseEntered(MouseEvent e)
	{ 
		if(isHangOver)
		{
			vt = new Vobbler(this); 
			vt.start();
		}
		this.repaint();
	}
	public void mouseExited(MouseEvent e)
	{ 
		if(vt != null)
		{
			vt.kill();
		}
		isOverTriangle = false;
		this.getModel().setRollover(false);
		this.repaint();
	}
	/**
	 * Acts only with an Evo9ButtonUI: asks it whether the point is on its triangle and repaints
	 * only when that answer changes, which also switches getToolTipText between menu and normal
	 * text.
	 */
	public void mouseMoved(MouseEvent e)
	{
		if(this.getUI() != null && Evo9ButtonUI.class.isAssignableFrom(this.getUI().getClass()))
		{
			Evo9ButtonUI evoUI = (Evo9ButtonUI)this.getUI();
			boolean b = evoUI.isOverTriangle(e.getPoint());
			if(b != isOverTriangle)
			{
				isOverTriangle = b;
				this.repaint();
			}
		}
	}
	public void mouseDragged(MouseEvent e)
	{
	}
	// Jitters the button within a few pixels of its original location until killed
	private class Vobbler extends Thread {
		
		private RavaButton but;
		/**
		 * Volatile so the loop in run sees a kill made from another thread.
		 */
		private volatile boolean run = true;
		
		int minx;
		int maxx;
		int miny;
		int maxy;
		
		int origx;
		int origy;
		
		Random r = new Random (System.currentTimeMillis ());
		
		/**
		 * Captures the start position and a box reaching 3 pixels to each side of it.
		 */
		public Vobbler (RavaButton b)
		{
			but = b;
			origx = b.getX ();
			origy = b.getY ();
			
			minx = but.getX () - 3;
			maxx = but.getX () + 3;
			
			miny = but.getY () - 3;
			maxy = but.getY () + 3;
		}
		public void run ()
		{
			while (run)
			{
				// Each step moves by -2 to +1 pixels per axis, since nextInt(4) gives 0 to 3, then
				// clamps to the box; from x=100 the button stays within 97 to 103.
				int x = but.getX () + r.nextInt (4) - 2;
				int y = but.getY () + r.nextInt (4) - 2;
				
				if (x < minx) x = minx;
				if (x > maxx) x = maxx;
				
				if (y < miny) y = miny;
				if (y > maxy) y = maxy;
				
				
				but.setLocation (x,y);
				
				try { sleep (10); } catch (Exception e) { }
				
			}
			// Restores the original position again, because a step may have moved the button after
			// kill already reset it.
			but.setLocation (origx, origy);
		}
		
		
		public void kill ()
		{
			run = false;
			but.setLocation (origx, origy);
		}
	}
	
	/**
	 * Treats s as the image name itself rather than a key; forceImage stays true, so later
	 * setImageText calls also skip the lookup.
	 */
	public void setImage(String s)
	{
		forceImage = true;
		setImage(s, false);
		setImage(s, true);
	}
	
	public void setImageText(String s)
	{
		setImage(s, false);
		setImage(s, true);
	}
	
	
	/**
	 * Builds the property key, e.g. key "save" in a menu bar with rollover gives
	 * "save.big_image_rollover". Without forceImage, a lookup equal to that key means no image,
	 * and an icon that fails to load leaves the current icon in place.
	 */
	private void setImage(String s , boolean rollover)
	{
		if(s == null || s.length() == 0){ return; }
		String propertyName = s + "." + (bIsMenuBar ? "big_" : "") + "image";
		if (rollover){
			propertyName += "_rollover";
		}
		String imageName = forceImage ? s : Messages.get(propertyName, false);
		if (!propertyName.equals(imageName) || forceImage)
		{
			ImageIcon ii = RavaImage.getImageIcon(imageName);
			if(ii != null)
			{
				if(rollover){ setRolloverIcon(ii); }
				else{ setIcon(ii); }
			}
		}

	}
	
	/**
	 * Entering the menu bar reloads the icons from the big_ keys; leaving it keeps the current
	 * icons.
	 */
	public void setInMenuBar (boolean b)
	{
		bIsMenuBar = b;
		if (b) {
			setImageText (s);
		}
	}
	
	public boolean isInMenuBar () { return bIsMenuBar; }
	
	
	public boolean isLink()
	{
		return isLink;
	}

	public void setLink(boolean isLink)
	{
		this.isLink = isLink;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * Keeps its own flag, apart from the button model's selected state, and repaints.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		this.repaint();
	}
	
	public boolean hasSubMenu ()
	{
		return hasSubMenu;
	}
	
	public void setHasSubMenu (boolean hasSubMenu)
	{
		this.hasSubMenu = hasSubMenu;
	}
	
	public void setDoubleAction(boolean b)
	{
		doubleAction = b;
		if(doubleAction)
		{
			setMenuTooltipText();
		}
	}
	
	public boolean isDoubleAction()
	{
		return doubleAction;
	}
	
	public String getS()
	{
		return s;
	}
	
	/**
	 * Like setInQuickSearch, true also registers a drag gesture listener with the default drag
	 * source.
	 */
	public void hasAction(boolean b)
	{
		hasAction = b;
		
		if(hasAction)
		{
			dragSource = DragSource.getDefaultDragSource();
			
			@SuppressWarnings("unused")
			RavaDragGestureListener dragGestureListener = new RavaDragGestureListener(dragSource, this);
		}
	}
	
	public boolean hasAction()
	{
		return hasAction;
	}
	
	/**
	 * Starts enabled only when there are no enable patterns, and disabled whenever GlobalDisable
	 * is set. A matching enable pattern enables; under a global disable each match instead sets
	 * the result to whether that pattern contains edit_mode, so the last match decides. Any
	 * matching disable pattern then wins. Example: enable {"edit*"}, disable {"edit_locked"}:
	 * modifier "edit_mode" enables, "edit_locked" disables. modifier must be non-null.
	 */
	public void enable(String modifier)
	{
		boolean enable = modifiersEnable == null || modifiersEnable.length == 0;
		boolean global = RavaEnable.GlobalDisable.isGloballyDisabled();
		if(global)
		{
			enable = false;
		}
		for(int i=0; modifiersEnable != null && i<modifiersEnable.length; i++)
		{
			String mod = modifiersEnable[i].indexOf("*") >= 0 ? modifiersEnable[i].substring(0, modifiersEnable[i].indexOf("*")) : modifiersEnable[i];
			if(modifier.indexOf(mod) >= 0)
			{
				if (global)
				{
					enable = mod.contains("edit_mode");
				}
				else
				{
					enable = true;
				}
				
			}
		}
		for(int i=0; modifiersDisable != null && i<modifiersDisable.length; i++)
		{
			String mod = modifiersDisable[i].indexOf("*") >= 0 ? modifiersDisable[i].substring(0, modifiersDisable[i].indexOf("*")) : modifiersDisable[i];
			if(modifier.indexOf(mod) >= 0)
			{
				enable = false;
				break;
			}
		}
		lastModifier = modifier;
		this.setEnabled(enable);
		menuEnable(modifier);
	}
	
	public String getLastModifier()
	{
		return lastModifier;
	}
	
	/**
	 * Action values live in myAction, which is created on first use when absent.
	 */
	public Object getValue(String key)
	{
		if(myAction == null)
		{
			initAction();
		}
		return myAction.getValue(key);
	}
	
	public void putValue(String key, Object value) 
	{ 
		if(myAction == null)
		{
			initAction();
		}
		myAction.putValue(key, value); 
	}
	
	/**
	 * The inner action is named by the key s, and firing it calls this button's actionPerformed,
	 * which is empty in this class.
	 */
	private void initAction()
	{
		myAction = new AbstractAction(s){ public void actionPerformed(ActionEvent e){ RavaButton.this.actionPerformed(e); } };
	}
	
	private static void log(String s)
	{
		System.out.println("[RavaButton] " + s);
	}
	
	public String toString()
	{
		if(hiddenS != null)
		{
			return hiddenS;
		}
		return super.toString();
	}
	
	public void setLabelEditable(boolean b)
	{
		this.labelEditable = b;
	}
	
	/**
	 * Needs a parent. When the label is editable, this method replaces the button in its parent
	 * with a text field holding the translated label at the same index, then focuses it with all
	 * text selected. Escape cancels; Enter or loss of focus commits. Returns null when the label
	 * is not editable.
	 */
	public RavaTextField triggerEditor()
	{
		if(labelEditable)
		{
			final Container parent = this.getParent();
			
			int i = -1;
			
			for(int x=0; x<this.getParent().getComponentCount(); x++)
			{
				if(getParent().getComponent(x).equals(this))
				{
					i = x;
					break;
				}
			}
			
			final int index = i;
			
			final RavaTextField editor = new RavaTextField(Messages.get(s));
			// One-element array so the anonymous listeners share a mutable flag that lets only the
			// first of Escape, Enter or focus loss put the button back.
			final boolean[] closed = { false };
			
			editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyCode() == KeyEvent.VK_ESCAPE && !closed[0])
					{
						closed[0] = true;
						closeLabelEditor(editor, false, index, parent);
					}
					else if(e.getKeyCode() == KeyEvent.VK_ENTER && !closed[0])
					{
						closed[0] = true;
						closeLabelEditor(editor, true, index, parent);
					}
				}
			});
			
			editor.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					if(closed[0])
					{
						return;
					}
					closed[0] = true;
					closeLabelEditor(editor, true, index, parent);
				}
			});
			
			editor.setVisible(true);
			parent.remove(this);
			parent.add(editor, index);
			parent.validate();
			editor.requestFocusInWindow();
			editor.selectAll();
			editor.setEditable(true);
			editor.setEnabled(true);
			
			return editor;
		}
		return null;
	}
	
	/**
	 * On commit the typed text becomes the key s, so getS returns it and a later language change
	 * translates it as a key, but the visible label is not set here; the editor's action listeners
	 * are then notified. On cancel only the editor text is reset. The button returns at its old
	 * index.
	 */
	private void closeLabelEditor(RavaTextField editor, boolean changeValue, int componentIndex, Container parent)
	{
		if(changeValue)
		{
			s = editor.getText();
			editor.notifyActionListeners(null);
		}
		else
		{
			editor.setText(s);
		}
		
		parent.remove(editor);
		parent.add(this, componentIndex);
		parent.validate();
	}
	
	/**
	 * Applies the enable rules to the menu pattern arrays; the result is kept in menuEnabled for
	 * isMenuEnabled, and the button repaints.
	 */
	private void menuEnable(String modifier)
	{
		boolean enable = menuModifiersEnable == null || menuModifiersEnable.length == 0;
		boolean global = RavaEnable.GlobalDisable.isGloballyDisabled();
		if(global)
		{
			enable = false;
		}
		for(int i=0; menuModifiersEnable != null && i<menuModifiersEnable.length; i++)
		{
			String mod = menuModifiersEnable[i].indexOf("*") >= 0 ? menuModifiersEnable[i].substring(0, menuModifiersEnable[i].indexOf("*")) : menuModifiersEnable[i];
			if(modifier.indexOf(mod) >= 0)
			{
				if (global)
				{
					enable = mod.contains("edit_mode");
				}
				else
				{
					enable = true;
				}
			}
		}
		for(int i=0; menuModifiersDisable != null && i<menuModifiersDisable.length; i++)
		{
			String mod = menuModifiersDisable[i].indexOf("*") >= 0 ? menuModifiersDisable[i].substring(0, menuModifiersDisable[i].indexOf("*")) : menuModifiersDisable[i];
			if(modifier.indexOf(mod) >= 0)
			{
				enable = false;
				break;
			}
		}
		lastMenuModifier = modifier;
		menuEnabled = enable;
		repaint();
	}
	
	public boolean isMenuEnabled()
	{
		return menuEnabled;
	}
}
