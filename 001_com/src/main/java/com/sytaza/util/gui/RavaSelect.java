/*
 * Holds a tree of menu entries and renders it as a combo box, menu bar, menu, popup menu, button
 * panel or toolbar. Each node wraps a RavaAction and keeps its children in order, with null
 * marking a separator. Menus built by getMenuInstance are cached so refreshMenuInstance can
 * rebuild them in place, and the last button panel is kept so it can be redrawn. A node made
 * dynamic through setDynamic takes its children from a RavaSelectProvider: update swaps in the
 * provider's children, then rebuilds the cached menus and the panel, and a menu selection or a
 * button press triggers it. Entries flagged top come before the others in menus from
 * getMenuInstance and in button panels.
 */
package com.sytaza.util.gui;

import com.sytaza.util.algorithms.VectorTools;
import com.sytaza.util.text.StringTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class RavaSelect {
	/**
	 * Children in display order; a null element stands for a separator and is skipped by counting,
	 * preorder lookup and button building.
	 */
	private Vector objects;
	/**
	 * Last non-null hidden-name list passed to a menu or popup builder; refreshMenuInstance reuses
	 * it to rebuild the filtered menu.
	 */
	private Vector vHiddenItems;
	private Image image;
	private RavaAction act;
	/**
	 * Loop variable shared by the building methods, set at the start of each iteration.
	 */
	private RavaSelect tmpSel;
	/**
	 * Set true by the no-argument constructor, which every other constructor chains to; while
	 * true, popups get no header entry for act.
	 */
	private boolean noheader=false;
	/**
	 * Menus last built by getMenuInstance without and with a hidden list; refreshMenuInstance
	 * clears and refills them.
	 */
	private RavaMenu rm;
	private RavaMenu rmFiltered;

	private MenuListener ml;
	public boolean noAction=false;
	private boolean dynamic=false;
	private RavaSelectProvider rsp;
	/**
	 * Panel last returned by getContainerInstance; update redraws only this one.
	 */
	private MyContainer mc;
	/**
	 * When true, this node is placed ahead of its non-top siblings in menus from getMenuInstance
	 * and in button panels.
	 */
	private boolean top=false;
	private boolean sorted=false;
	/**
	 * Supplies the text shown when a node sits in a combo box.
	 */
	public String toString() { return (String) act.getValue("Name"); }

	/**
	 * Every other constructor calls this first, so objects exists and noheader is true; the blank
	 * action is then replaced or given a component.
	 */
	public RavaSelect()
	{
		objects = new Vector();
		noheader=true;
		act = new RavaAction("");
	}

	public RavaSelect(String s)
	{
		this();
		act = new RavaAction(s);
	}

	public RavaSelect(RavaAction action)
	{
		this();
		act = action;
	}

	/**
	 * When this node has no children, menus add the component itself instead of a menu item.
	 */
	public RavaSelect(Component comp)
	{
		this();
		act.setComponent(comp);
	}

	public void setName(String s)
	{
		act.setName(s);
	}

	public String getString()
	{
		if (act == null) return "";
		return act.getString();
	}

	public void addSeparator()
	{
		// A null element is what every builder treats as a separator.
		add((RavaSelect)null);
	}

	public void add(RavaAction action, boolean top)
	{
		add(new RavaSelect(action),top);
	}

	public void add(RavaAction action)
	{
		add(new RavaSelect(action));
	}

	public void add(RavaSelect object,boolean top)
	{
		object.top=top;
		add(object);
	}

	public void add(RavaSelect object)
	{
		objects.addElement(object);
	}

	public void removeAll() { objects.removeAllElements(); }

	/**
	 * Counts direct elements, separators included.
	 */
	protected int childs()
	{
		return objects.size();
	}

	/**
	 * Counts non-null descendants at every depth, not this node itself; two leaves plus a node
	 * holding two leaves gives 5.
	 */
	protected int numberOfChilds()
	{
		int ret=0;
		for(int i=0;i<objects.size();i++)
			if (objects.elementAt(i)!=null) {
				ret++;
				ret+=((RavaSelect)objects.elementAt(i)).numberOfChilds();
			}
			
		return ret;
	}

	/**
	 * Finds a node by preorder position, 0 meaning this node; found counts nodes passed so far.
	 * For children A (holding a1, a2) and B: nro 3 passes A's test since 1+2>=3 and recurses with
	 * 2, reaching a2; nro 4 skips A's subtree, found becomes 3, and lands on B. Past the last node
	 * it returns null.
	 */
	protected RavaSelect getChildRecursive(int nro)
	{
		int found=0,last;
		if (nro==0) return this;

		for(int i=0;i<objects.size();i++)
			if (objects.elementAt(i)!=null) {
				found++;
				last=((RavaSelect)objects.elementAt(i)).numberOfChilds();
				if (last+found >= nro)
					return ((RavaSelect)objects.elementAt(i)).getChildRecursive(nro-found);
				else
					found+=last;
			}

		return null;
	}

	public JComboBox getComboInstance()
	{
		// Separator elements are added too, as null items.
		JComboBox ret = new JComboBox();
		for(int i=0;i<childs();i++)
			ret.addItem(objects.elementAt(i));
		return ret;
	}

	public void refreshMenuInstance()
	{
		if (rm!=null) {
			log("refresh menu");
			refreshMenuInstance(rm,null);
		}
		if (rmFiltered!=null) {
			log("refresh filtered menu");
			refreshMenuInstance(rmFiltered,vHiddenItems);
		}
	}

	/**
	 * Clearing and refilling the existing menu keeps any reference already held by a menu bar or
	 * parent menu pointing at the current entries.
	 */
	public void refreshMenuInstance(RavaMenu ravaMenu,Vector hiddenItems)
	{
		if (ravaMenu==null) return;
			
		ravaMenu.removeAll();
		getMenuInstance(ravaMenu,hiddenItems);
	}

	/**
	 * Only children that have children of their own become top-level menus; leaves and separators
	 * are left out.
	 */
	public JMenuBar getMenuBarInstance()
	{
		JMenuBar ret = new JMenuBar();
		int chi = objects.size();
		for(int i=0;i<chi;i++) { // going through objects
			tmpSel=(RavaSelect)objects.elementAt(i);
			if (tmpSel!=null && tmpSel.childs()!=0) { // there are objects
				ret.add(tmpSel.getMenuInstance()); // adding the child menus directly
			}
		}
		return ret;
	}

	public RavaMenu getMenuInstance()
	{
		return getMenuInstance(null);
	}
	
	/**
	 * A null list builds the unfiltered menu and caches it in rm; otherwise the list is remembered
	 * and the result goes to rmFiltered, so a later refreshMenuInstance rebuilds both.
	 */
	public RavaMenu getMenuInstance(Vector hiddenItems)
	{
		if (hiddenItems!=null)
			vHiddenItems=hiddenItems;
		
		RavaMenu ret = new RavaMenu(act,null);

		getMenuInstance(ret,hiddenItems);
		if (hiddenItems==null)
			rm=ret;
		else
			rmFiltered=ret;

		if (ml!=null) // if menu listener was defined
			ret.addMenuListener(ml);

		return ret;
	}

	/**
	 * Up to 30 elements: a top-only pass, then a non-top pass, so top entries lead, followed by a
	 * separator. Beyond 30 the top entries still lead, then the elements are split into ceil(n/30)
	 * submenus of n/blocks each, the last taking the remainder; for 65 that is 3 blocks of 21,
	 * covering 1-21, 22-42 and 43-65.
	 */
	private void getMenuInstance(RavaMenu ret,Vector hiddenItems)
	{
		int chi = objects.size();
		if (chi <= 30) {
			getMenuInstance(ret,0,chi,true,false,hiddenItems);
			getMenuInstance(ret,0,chi,false,true,hiddenItems);
		} else { // menu too large, building a chained menu
			getMenuInstance(ret,0,chi,true,false,hiddenItems); // adding first header items (tops are added first)

			// if we have over 30 items in menu, we arrange them to blocks of menus with 30 items per menu.
			int blocks,size;
			blocks=(int)Math.ceil(((double)chi)/30.0);
			size=chi/blocks;

			for(int i=0;i<blocks;i++) {
				int startIndex = i*size;
				int endIndex = Math.min((i*size)+size,chi);
				if (i==blocks-1) endIndex=chi;
				RavaMenu tmp = new RavaMenu(""+(startIndex+1)+" - "+(endIndex));
				getMenuInstance(tmp,startIndex,endIndex,false,true,hiddenItems);

				// The numeric label is replaced by the padded first and last names taken from the
				// filled submenu.
				tmp.setName(StringTools.pad(tmp.getFirstName(),15)+" - "+StringTools.pad(tmp.getLastName(),15));
				ret.add(tmp);
			}
		}
	}

	/**
	 * Unlike getMenuInstance, the header pass here adds nothing, so with at most 30 elements all
	 * appear in stored order without top-first ordering.
	 */
	public RavaPopupMenu getPopupMenuInstance(Vector hiddenItems) {
		if (hiddenItems!=null)
			vHiddenItems=hiddenItems;
		RavaPopupMenu ret=new RavaPopupMenu((String)act.getValue("Name"));

		if (!noheader)
			ret.add(act);

		int chi = objects.size();
		if (chi <= 30) {
			getPopupMenuInstance(ret,0,chi,true,hiddenItems);
			getPopupMenuInstance(ret, 0,chi,false,hiddenItems);
		} else { // menu too large, building a chained menu
			try {
				getPopupMenuInstance(ret, 0,chi,true,hiddenItems); // adding first header items (tops are added first)

				// if we have over 30 items in menu, we arrange them to blocks of menus with 30 items per menu.
				int blocks,size;
				blocks=(int)Math.ceil(((double)chi)/30.0);
				size=chi/blocks;

				for(int i=0;i<blocks;i++) {
					int startIndex = i*size;
					int endIndex = Math.min((i*size)+size,chi);
					if (i==blocks-1) endIndex=chi;
					RavaMenu tmp = new RavaMenu(""+(startIndex+1)+" - "+(endIndex));
					// Each block is built with both flags set, so top entries stay in their block
					// and each block that adds an entry ends with a separator.
					getMenuInstance(tmp,startIndex,endIndex,true,true,hiddenItems);

					tmp.setName(StringTools.pad(tmp.getFirstName(),15)+" - "+StringTools.pad(tmp.getLastName(),15));
					ret.add(tmp);
				}
			} catch (Exception e) { e.printStackTrace(); }
		}

		return ret;
	}

	/**
	 * Builds entries for the range [startIndex, endIndex). alsoTop admits top items and alsoNonTop
	 * admits non-top items. A pass with both true adds every item.
	 */
	private void getMenuInstance(RavaMenu ret, int startIndex,int endIndex,boolean alsoTop,boolean alsoNonTop,Vector hiddenItems)
	{
		// Set when this pass admits top entries and adds at least one entry, so a separator closes
		// that group.
		boolean someTop=false;
		for(int i=startIndex;i<endIndex;i++) { // going through objects
			tmpSel=(RavaSelect)objects.elementAt(i);

			// Elements whose getString is in the hidden list are skipped and logged; separators
			// are never hidden and are added on every pass that covers their index.
			if (hiddenItems!=null && tmpSel != null && ( tmpSel==null || hiddenItems.contains(tmpSel.getString())) ) {
				if (tmpSel!=null) log("Hiding "+tmpSel.getString());
			} else {
				if (tmpSel==null) ret.addSeparator();
				else if (alsoTop || !tmpSel.top) { // adding non-top objects
					if (alsoNonTop || tmpSel.top) { // adding top objects
						// A dynamic child runs its updateContent hook, then gets a submenu even
						// with no children yet, whose menu listener fills it on selection.
						if (tmpSel.isDynamic()) {
							tmpSel.updateContent();
							ret.add(tmpSel.getMenuInstance(hiddenItems));
						} else
							if (tmpSel.childs()!=0) // there are objects
								ret.add(tmpSel.getMenuInstance(hiddenItems)); // adding the menu returned by tmpSel.getMenuInstance()
							else if (tmpSel.act!=null && tmpSel.act.getComponent()!=null)
								ret.add(tmpSel.act.getComponent()); // adding the component
							else if (tmpSel.act!=null)
								ret.add(tmpSel.act); // adding a menu item (action)
						if (alsoTop) someTop=true;
					} 
				} 
			}
		}

		if (someTop)
			ret.addSeparator();
	}

	public void setMenuListener(MenuListener listener)
	{
		ml=listener;
	}

	public Action getMenuItem()
	{
		return act;
	}

	public RavaPopupMenu getPopupMenuInstance()
	{
		return getPopupMenuInstance(null);
	}

	/**
	 * With onlyHeaders set nothing is added; otherwise every element in the range is added in
	 * order, with the same hiding and child-type rules as the menu builder.
	 */
	private void getPopupMenuInstance(RavaPopupMenu ret, int startIndex,int endIndex,boolean onlyHeaders,Vector hiddenItems)
	{
		if (onlyHeaders) { // use only header items
		} else {
			for(int i=startIndex;i<endIndex;i++) { // going through objects
				tmpSel=(RavaSelect)objects.elementAt(i);
			
				if (hiddenItems!=null && tmpSel != null && ( tmpSel==null || hiddenItems.contains(tmpSel.getString())) ) {
					if (tmpSel!=null) log("Hiding "+tmpSel.getString());
				} else {
					if (tmpSel==null) ret.addSeparator();
					else if (tmpSel.isDynamic()) {
						tmpSel.updateContent();
						ret.add(tmpSel.getMenuInstance(hiddenItems));
					} else
						if (tmpSel.childs()!=0) // there are objects
							ret.add(tmpSel.getMenuInstance(hiddenItems)); // adding the menu returned by tmpSel.getMenuInstance()
						else if (tmpSel.act!=null && tmpSel.act.getComponent()!=null)
							ret.add(tmpSel.act.getComponent()); // adding the component
						else if (tmpSel.getMenuItem()!=null)
							ret.add(tmpSel.getMenuItem()); // adding a menu item (action)
					} 
				}
		}
	}

	/**
	 * Fills this node with sample entries: leaves, a node with two children, and a dynamic node
	 * whose provider returns three entries, the last labeled with the current time so each update
	 * shows a new label.
	 */
	public void doDemo() {
		add(new RavaSelect("t\ufffdm\ufffd"));
		RavaSelect s1 = new RavaSelect("hello");
		s1.add(new RavaSelect("world"));
		s1.add(new RavaSelect("!!!!"));
		add(s1);
		add(new RavaSelect("on"));
		add(new RavaSelect("pelkk\ufffd"));
		RavaSelect s2 = new RavaSelect("testi");
		s2.setDynamic(new RavaSelectProvider() {
			public RavaSelect get() {
				RavaSelect rs = new RavaSelect("dynamic");
				rs.add(new RavaSelect("testi 1"));
				rs.add(new RavaSelect("testi 2"));
				rs.add(new RavaSelect("testi "+System.currentTimeMillis()));
				return rs;
			}
		});
		add(s2);
	}

	/**
	 * Panel of one button per entry, laid out in a single column or row; redraw rebuilds it from
	 * the node's current children.
	 */
	private static class MyContainer extends JPanel {
		private boolean vertical,highlight;
		private RavaSelect rs;
		private RavaGridLayout rtl;
		public MyContainer(boolean vertical,boolean highlight,RavaSelect rs) {
			this.vertical=vertical;
			this.highlight=highlight;
			this.rs=rs;
			redraw();
		}
		
		public void redraw() {
			if (rtl!=null) rtl.removeAll();
			removeAll();
			Vector vec = new Vector();
			// Level 0 keeps nested children inside their button's popup; the two calls put top
			// entries first.
			rs.addButtons(vec,0,true);
			rs.addButtons(vec,0,false);
			MyContainer fmc=this;
			if (vertical) {
				rtl = new RavaGridLayout(vec.size(),1,2,2);
				rtl.heightStretch=false;
			}
			else {
				rtl = new RavaGridLayout(1,vec.size(),2,2);
				rtl.heightStretch=false;
			}
			setLayout(rtl);
			// Drains vec from the front so buttons keep their order; highlight is copied onto each
			// RavaButton.
			for(int i=0;vec.size()>0;i++) {
				JComponent jc = (JComponent)vec.remove(0);
				if (RavaButton.class.isAssignableFrom(jc.getClass()))
					((RavaButton)jc).highlight2=highlight;
				add(jc);
			}
			revalidate();
		}
	}
	
	/** Returns a container instance using vertical orientation. */
	public Container getContainerInstance() {
		return getContainerInstance(true);
	}

	/** Returns a container associated with, and which is aware of, this RavaSelect. */
	public Container getContainerInstance(boolean vertical) {
		return getContainerInstance(vertical,false);
	}
	
	/**
	 * Replaces the remembered panel, so update only redraws the most recent one.
	 */
	public Container getContainerInstance(boolean vertical,boolean highlight) {
		mc=new MyContainer(vertical,highlight,this);
		return mc; 
	}

	public JToolBar getToolBarInstance() {
		JToolBar jtb = new JToolBar();
		addActions(jtb,0);
		return jtb;
	}

	/**
	 * Appends one button per non-null child whose top flag equals onlyTop; with levels above zero,
	 * a child that has children is flattened into buttons for its own children instead, top ones
	 * first.
	 */
	private void addButtons(Vector vec, int levels,boolean onlyTop)
	{
		int chi = objects.size();
		for(int i=0;i<chi;i++) { // going through objects
			tmpSel=(RavaSelect)objects.elementAt(i);
			if (tmpSel!=null && tmpSel.top==onlyTop) {
				if (tmpSel.childs()!=0 && levels>0) {
					tmpSel.addButtons(vec,levels-1,true);
					tmpSel.addButtons(vec,levels-1,false);
				} else {
					String name=""+tmpSel.act.getValue("Name");
					if (RavaAction.class.isAssignableFrom(tmpSel.act.getClass())) name=tmpSel.act.getString();
					RavaButton rb = new RavaButton(name);
					// Links the action to its button through follower.
					if (RavaAction.class.isAssignableFrom(tmpSel.act.getClass())) tmpSel.act.follower=rb;
					if (tmpSel.childs()!=0) {
						rb.setHasSubMenu(true);
						rb.addActionListener(tmpSel.getPopupMenuInstance().getActionListener(tmpSel.noAction));
					}
					rb.setInMenuBar(true);
					rb.setMargin(new Insets(1,1,1,1));
					MouseListener listener=null;
					// A dynamic child gets a listener that builds its popup at press time from
					// fresh content; others get a popup built now from current children, so later
					// changes show only after a redraw.
					if (tmpSel.isDynamic()) {
						rb.setHasSubMenu(true);
						listener=getDynamicListener(tmpSel);
					} else
						listener=tmpSel.getPopupMenuInstance().getPopupListener(tmpSel.noAction,null);
					rb.addMouseListener(listener);
					rb.addActionListener(tmpSel.act);
					vec.add( rb );
				}
			}
		}
	}

	/**
	 * Each press pulls new children from the provider through update, then builds and shows a
	 * fresh popup.
	 */
	private MouseAdapter getDynamicListener(RavaSelect tmpSel) {
		final RavaSelect frs=tmpSel;
		log("dynamic button menu: "+tmpSel);
		return
		new MouseAdapter() {
			public void mousePressed(MouseEvent e) { maybeShowPopup(e); }
			public void mouseReleased(MouseEvent e) { }
			private void maybeShowPopup(MouseEvent e) {
					frs.update();
					frs.getPopupMenuInstance().showME(e,false);
			}
		};
	}

	/**
	 * separatorAdded collapses runs of separators and keeps one from leading the bar; a flattened
	 * group, used only with levels above zero, is fenced by separators on both sides.
	 */
	private void addActions(JToolBar jtb, int levels) {
		int chi = objects.size();
		boolean separatorAdded=true; // true prevents separator as first item

		for(int i=0;i<chi;i++)
		{ // going through objects
			tmpSel=(RavaSelect)objects.elementAt(i);
			if (tmpSel==null) { // separator
				if (!separatorAdded) {
					jtb.addSeparator();
					separatorAdded=true;
				}
				continue;
			}

			if (tmpSel.childs()!=0 && levels>0) {
				if (!separatorAdded) jtb.addSeparator();
				tmpSel.addActions(jtb,levels-1);
				jtb.addSeparator();
				separatorAdded=true;
			} else {
				// With an icon taller than one pixel, a copy of the action is added with the name
				// as its ShortDescription tooltip and the original action as its listener.
				if (tmpSel.act.getValue("SmallIcon")!=null && ((Icon)tmpSel.act.getValue("SmallIcon")).getIconHeight()>1) { // icon is defined and larger than one pixel
					RavaAction a = new RavaAction((String)tmpSel.act.getValue("Name"));
					a.putValue("ShortDescription",tmpSel.act.getValue("Name")); // it is set to the name of the action
					a.putValue("SmallIcon",tmpSel.act.getValue("SmallIcon")); // the icon of the action
					a.putValue("MnemonicKey",tmpSel.act.getValue("MnemonicKey"));
					a.putValue("LongDescription",tmpSel.act.getValue("LongDescription"));
					a.putValue("Default",tmpSel.act.getValue("Default"));
					a.putValue("ActionCommandKey",tmpSel.act.getValue("ActionCommandKey"));
					a.putValue("AcceleratorKey",tmpSel.act.getValue("AcceleratorKey"));
					a.setActionListener(tmpSel.act); // and the action from the menu
					jtb.add(a);
				} else {
					// Without such an icon, a node with children becomes a button opening its
					// popup, and a leaf adds its action directly.
					if (tmpSel.childs()!=0) {// there are objects
						RavaButton rb=new RavaButton(""+tmpSel.act.getValue("Name"));
						rb.addMouseListener(tmpSel.getPopupMenuInstance().getPopupListener());
						rb.addActionListener(tmpSel.act);
						jtb.add( (Component)rb );
					} else jtb.add( tmpSel.act );
				}

				separatorAdded=false;
			}
		}

	}

	private void log(String s)
	{
		System.out.println("[RavaSelect] "+s);
	}

	public void sort()
	{
		sorted=true;
		VectorTools.sort(objects);
	}

	/** Sets dynamic object for this RavaSelect. */
	public MenuListener setDynamic(RavaSelectProvider rsp) {
		dynamic=true;
		setMenuListener(new MyMenuListener(this,rsp));
		this.rsp=rsp;
		return ml;
	}

	public boolean isDynamic() { return dynamic; }

	/**
	 * Empty hook that the builders call on a dynamic child before creating its submenu.
	 */
	public void updateContent() {
	}

	/**
	 * menuSelected refreshes the enclosing node through update.
	 */
	public class MyMenuListener implements javax.swing.event.MenuListener {
		public RavaSelect rs;
		public RavaSelectProvider rsp;
		public MyMenuListener(RavaSelect rs,RavaSelectProvider rsp) {
			this.rs=rs;
			this.rsp=rsp;
		}

		public void menuCanceled(MenuEvent e) { }
		public void menuDeselected(MenuEvent e) {}
		public void menuSelected(MenuEvent e) {
			RavaSelect.this.update();
		}
	}

	/**
	 * Does nothing for a non-dynamic node. Otherwise the provider's result is unpacked and its
	 * children replace this node's, while its own label is dropped, so in doDemo the node keeps
	 * the name testi with three new entries. A null result leaves the node empty. Then cached
	 * menus and the remembered panel are rebuilt, with panel errors printed.
	 */
	public void update() {
		if (!isDynamic()) return;

		removeAll();
		RavaSelect rs=rsp.get();
		for(int i=0;rs!=null && i<rs.size();i++) {
			add(rs.get(i));
		}
		refreshMenuInstance();
		if (mc!=null)
			try {
				mc.redraw();
			} catch (Exception e) { e.printStackTrace(); }
	}
	
	public int size() {
		return objects.size();
	}
	
	public RavaSelect get(int i) {
		
		return (RavaSelect)objects.elementAt(i);
	}
	
	public void setTop(boolean b) {
		top=b;
	}
}
