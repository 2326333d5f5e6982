/*
 * Turns a tree of RavaRavaDataData into Swing buttons and popup menus, and sends every click back
 * to a single RavaActionListener. Group nodes become buttons whose popups setMenuItem builds
 * recursively, and leaf nodes become buttons that fire an action themselves. getContainerInstance
 * lays the root's groups out as grid panels, while appendLinks and appendTabs add one styled
 * button per root child to a panel the caller supplies. A clicked name is looked up first in the
 * root tree, then in the last tree returned by getDynamicMenu, and is replaced by its
 * "action_name" attribute when it has one. rrddRoot must be set by the two-argument constructor,
 * setRRDD or doDemo before anything is built or clicked.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.lnf.Evo9LNF;
import com.sytaza.util.text.StringList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JComponent;

public class RavaSelect2 implements RavaEnable {
	/**
	 * Tree that the layouts and menus are built from, and where clicked names are looked up at
	 * click time.
	 */
	RavaRavaDataData rrddRoot;
	/**
	 * Last tree handed back by the dynamic provider; it is the fallback lookup for names that are
	 * not in the root tree.
	 */
	RavaRavaDataData rrddLastDynamic;
	
	private RavaActionListener listener;
	private DynamicMenuProvider dynamicProvider;
	private String modifier;
	/**
	 * Copied into the grid layout's addHeight by getContainerGroups.
	 */
	public boolean vertical = false;
	/**
	 * Applied to each popup that a getPopupMenuInstance overload creates; the overload that
	 * receives an existing popup leaves that popup unchanged.
	 */
	public boolean focusable = true;
	public RavaSelect2(String title){

	}
	/**
	 * Only one listener is held; addRavaActionListener replaces it rather than adding a second.
	 */
	public RavaSelect2(RavaRavaDataData rrdd, RavaActionListener ral ) {
		this.rrddRoot = rrdd;
		this.listener = ral;
	}
	public RavaPanel getContainerInstance(){
		return getContainerGroups( rrddRoot);
	}
	/**
	 * Children appear in the order rrdd.keys() yields them. Each group child becomes a
	 * RavaMultiSize that pairs the full panel with the compact one, added with size -1. Each leaf
	 * child becomes an action button.
	 */
	private RavaPanel getContainerGroups(RavaRavaDataData rrdd) {
		RavaPanel ret = new RavaPanel();
		RavaGridLayout rtl1 = new RavaGridLayout(1, 1, 3, 1);
		rtl1.addHeight = vertical;
		rtl1.heightStretch = false;
		rtl1.widthStretch = false;
		ret.setLayout( rtl1);

		Iterator keys = rrdd.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			RavaData rd = rrdd.get(key);
			// Subclasses of RavaRavaDataData also count as groups; a null child would throw on
			// getClass().
			if (RavaRavaDataData.class.isAssignableFrom( rd.getClass() ) ) {
				RavaMultiSize rms = new RavaMultiSize( getContainerPanel( (RavaRavaDataData) rd) );
				rms.addSizedComponent( getSmallContainerPanel( (RavaRavaDataData) rd), -1 );
				ret.add( rms );
			} else {
				// No data is passed, so the leaf's image and modifier attributes are not applied
				// to this button.
				ret.add( getButton("" + key, true, null) );
			}
		}
		return ret;
	}

	public void appendLinks(RavaPanel rp) {
		appendX(rp, true, false);
	}
	public void appendTabs(RavaPanel rp) {
		appendX(rp, false, true);
	}

	/**
	 * Adds one button per root child. A group button gets its popup through addMenu, and its
	 * "double_action" attribute (false when absent) decides whether the button also fires its own
	 * action. A leaf button always fires.
	 */
	private void appendX(RavaPanel rp, boolean link, boolean tab) {
		Iterator keys = rrddRoot.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			RavaData rd = rrddRoot.get(key);
			RavaButton rb = null;
			if (RavaRavaDataData.class.isAssignableFrom( rd.getClass() ) ) {
				boolean da = RavaBooleanData.getBoolean(rd.getAttribute("double_action"), false); 
				rb = getButton("" + key, da, rd);
				addMenu(rb, (RavaRavaDataData) rd);
				rb.setDoubleAction(da);

			} else {
				rb = getButton("" + key, true, rd);
			}
			if (rd != null && rd.getAttribute("image") != null) {
				rb.setImage(rd.getAttribute("image"));
			}
			// These setters run after getButton because getButton defaults every button to
			// vertical and in the menu bar; a row of links or tabs needs both turned off.
			rb.setLink(link);
			rb.setInMenuBar(false);
			rb.setVertical(false);
			rb.setTab(tab);
			rp.add(rb);
		}
	}
	public void addMenuTo(RavaButton rb) {
		addMenu( rb, this.rrddRoot );
	}
	/**
	 * The popup is filled eagerly from rrdd. This selector is passed to the popup's mouse
	 * listener, which is then attached to the button.
	 */
	public void addMenu(RavaButton rb, RavaRavaDataData rrdd) {
		RavaPopupMenu popo = getPopupMenuInstance(rrdd);
		popo.setRavaButton( rb );
		rb.addMouseListener(popo.getPopupListener( false, this ) );
		rb.setHasSubMenu(true);
		if (rrdd != null && rrdd.getAttribute("image") != null) {
			rb.setImage(rrdd.getAttribute("image"));
		}
	}
	/**
	 * When hasAction is true, the button is an anonymous subclass whose click notifies with the
	 * button text, except while isTriangleArmed() is true. When it is false, the button fires
	 * nothing itself. Each modifier attribute present on args is split with
	 * StringList.stringToArray; absent attributes leave the button's defaults.
	 */
	public RavaButton getButton( final String buttonText, final boolean hasAction, RavaData args ){
		final String name = buttonText;
		RavaButton rb = null;
		if (hasAction) {
			rb = new RavaButton(name) {
				public void actionPerformed(ActionEvent e) {
					if (!isTriangleArmed() ) {
						RavaSelect2.this.notifyRavaActionListener(name);
					}
				}
			};
		} else {
			rb = new RavaButton(name);
		}
		String me = args != null ? args.getAttribute("modifiers_enable") : null;
		String md = args != null ? args.getAttribute("modifiers_disable") : null;
		String mme = args != null ? args.getAttribute("menu_modifiers_enable") : null;
		String mmd = args != null ? args.getAttribute("menu_modifiers_disable") : null;
		if( me != null ){ rb.modifiersEnable = StringList.stringToArray( me ); }
		if( md != null ){ rb.modifiersDisable = StringList.stringToArray( md ); }
		
		if( mme != null ){ rb.menuModifiersEnable = StringList.stringToArray( mme ); }
		if( mmd != null ){ rb.menuModifiersDisable = StringList.stringToArray( mmd ); }
		
		rb.setVertical(true);
		rb.setInMenuBar(true);
		rb.hasAction(hasAction);
		if (args != null && args.getAttribute("image") != null) {
			rb.setImage(args.getAttribute("image"));
		}
		return rb;
	}
	/**
	 * Returns null for a group with at most one child. Otherwise it returns a framed panel with a
	 * single non-action button named after the group, whose popup lists every child, and the group
	 * name as a label underneath.
	 */
	private JComponent getSmallContainerPanel(RavaRavaDataData rrdd) {
		if( rrdd != null && rrdd.size() <= 1 ){
			return null;
		}
		RavaPanel ret = new RavaPanel();
		ret.setLayout( new BorderLayout() );
		RavaPanel rp = new RavaPanel();
		ret.setBar(true);
		rp.setOpaque(false);
		RavaGridLayout rtl = new RavaGridLayout(rrdd.size(), 1, 0, 0);
		rtl.heightStretch = false;
		rp.setLayout( rtl );
		ret.add( rp, "Center");
		RavaLabel label = new RavaLabel( rrdd.getName() );
		label.setHAlignCenter();
		label.setFont( Evo9LNF.sFont );
		ret.add(label, "South");

		final String name = rrdd.getName();
		RavaButton rb =  getButton( name, false, null);
		RavaPopupMenu popo = getPopupMenuInstance( rrdd );
		popo.setRavaButton( rb );	
		rb.addMouseListener(popo.getPopupListener( false, this ) );
		rb.setHasSubMenu(true);
		rp.add( rb );
		return ret;
	}
	/**
	 * Same frame as the compact panel, but with one button per child stacked in a grid that has as
	 * many rows as there are children. Group children get their own popup and the "double_action"
	 * setting.
	 */
	private JComponent getContainerPanel(RavaRavaDataData rrdd) {
		RavaPanel ret = new RavaPanel();
		ret.setLayout( new BorderLayout() );
		RavaPanel rp = new RavaPanel();
		ret.setBar(true);
		rp.setOpaque(false);
		RavaGridLayout rtl = new RavaGridLayout(rrdd.size(), 1, 0, 0);
		rtl.heightStretch = false;
		rp.setLayout( rtl );
		ret.add( rp, "Center");
		RavaLabel label = new RavaLabel( rrdd.getName() );
		label.setHAlignCenter();
		label.setFont( Evo9LNF.sFont );
		ret.add(label, "South");

		Iterator keys = rrdd.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			RavaData rd = rrdd.get(key);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
				boolean da = RavaBooleanData.getBoolean(rd.getAttribute("double_action"), false); 
				final String name = key;
				RavaButton rb =  getButton( name, da, rd);
				RavaPopupMenu popo = getPopupMenuInstance( (RavaRavaDataData) rd );
				popo.setRavaButton( rb );	
				rb.addMouseListener(popo.getPopupListener( false, this ) );
				rb.setDoubleAction(da);
				rb.setHasSubMenu(true);
				rp.add( rb );

			} else {
				final String name = key;
				RavaButton rb =  getButton( name, true, rd);
				rp.add( rb );
			}
		}
		return ret;
	}
	public RavaPopupMenu getPopupMenuInstance(){
		RavaPopupMenu ret = new  RavaPopupMenu();
		ret.setFocusable( focusable );
		return ret;
	}
	public RavaPopupMenu getPopupMenuInstance(String name) {
		RavaPopupMenu ret = new RavaPopupMenu( name );
		ret.setFocusable( focusable );
		return ret;
	}
	public RavaPopupMenu getPopupMenuInstance( RavaRavaDataData rrdd ){
		return getPopupMenuInstance( rrdd, null);
	}
	/**
	 * The popup is titled with the group's name.
	 */
	public RavaPopupMenu getPopupMenuInstance(RavaRavaDataData rrdd, RavaButton rb) {
		RavaPopupMenu ret  = new RavaPopupMenu( rrdd.getName() );
		ret.setFocusable( focusable );
		return getPopupMenuInstance( rrdd, rb, ret);
	}

	/**
	 * Adds one item per child in index order. rb is optional and, when given, is attached to the
	 * popup.
	 */
	public RavaPopupMenu getPopupMenuInstance(RavaRavaDataData rrdd, RavaButton rb, RavaPopupMenu ret) {
		if( rb != null ){
			ret.setRavaButton( rb );
		}
		for (int i = 0; i < rrdd.size(); i++) {
			setMenuItem(ret, null, rrdd.get(i) );
		}
		return ret;
	}
	/**
	 * Recursive. In the calls shown, exactly one of rpm and rm is non-null: top-level items go
	 * into the popup, and nested items go into the parent RavaMenu. Boolean data becomes a check
	 * box, a group becomes a submenu, and anything else becomes a plain item or a separator.
	 */
	private void setMenuItem(final RavaPopupMenu rpm, final RavaMenu rm, 
							 final RavaData rd) {
		final String name = rd.getName();
		final String className = rd.getAttribute("class_name");
		if (RavaBooleanData.class.isAssignableFrom(rd.getClass())) {
			final RavaBooleanData rbd = (RavaBooleanData) rd;
			RavaCheckBoxMenuItem rcmi = new RavaCheckBoxMenuItem(name, rbd.getValue(true)) {
				public void actionPerformed(ActionEvent e) {
					// The new checked state is written into the data before notifying, so the
					// listener reads the updated value.
					rbd.setValue( isChecked() );
					// "ActionString" takes precedence over "action_name". With either one, the
					// listener receives the data object directly; with neither, the name-only path
					// looks the data up again.
					String action = rbd.getAttribute("ActionString");
					if (action == null) {
						action = rd.getAttribute("action_name");
					}
					if (action != null) {
						RavaSelect2.this.notifyRavaActionListener(action, rbd);
					} else {
						RavaSelect2.this.notifyRavaActionListener(name);
					}
				}

				public String toString() {
					return name;
				}
			};
			if (rpm != null) {
				rpm.add((Component) rcmi);
			}
			if (rm != null) {
				rm.add((Component) rcmi);
			}
		} else {
			RavaMenuItem rmi = new RavaMenuItem(name, className) {
				public void actionPerformed(ActionEvent e) {
					String action = rd.getAttribute("ActionString");
					if (action == null) {
						action = rd.getAttribute("action_name");
					}
					if (action != null) {
						RavaSelect2.this.notifyRavaActionListener(action, rd);
					} else if (rd.getAttribute("QuickAccess") != null) {
						RavaSelect2.this.notifyRavaActionListener(name, rd);
					} else {
						RavaSelect2.this.notifyRavaActionListener(name);
					}
				}

				public String toString() {
					return name;
				}
			};
			if (rd != null && rd.getAttribute("image") != null) {
				rmi.setImage(rd.getAttribute("image"));
			}
			String me = rd != null ? rd.getAttribute("modifiers_enable") : null;
			String md = rd != null ? rd.getAttribute("modifiers_disable") : null;
			if( me != null ){ rmi.modifiersEnable = StringList.stringToArray( me ); }
			if( md != null ){ rmi.modifiersDisable = StringList.stringToArray( md ); }
			// A separator is an item with a "Separator" attribute or any name equal to "separator"
			// regardless of case. It is added only when rpm is set, so inside a submenu nothing is
			// added for it.
			if (rd.getAttribute("Separator") != null ||
					name.equalsIgnoreCase("separator")) {
				if (rpm != null) {
					rpm.addSeparator();
				}
			} else {
				// The submenu inherits this item's modifier strings, and its children are built by
				// recursing with rm2 as the parent, so menu depth follows tree depth.
				if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
					final RavaMenu rm2 = new RavaMenu(name, this, rd.getAttribute("class_name"));
					if( rm2 != null ){ rm2.modifiersEnable = StringList.stringToArray( me ); }
					if( rm2 != null ){ rm2.modifiersDisable = StringList.stringToArray( md ); }
					RavaRavaDataData rrdd = (RavaRavaDataData) rd;
					for (int i = 0; i < rrdd.size(); i++) {
						setMenuItem(null, rm2, rrdd.get(i));
					}
					if (rpm != null) {
						rpm.add(rm2);
					}
					if (rm != null) {
						rm.add(rm2);
					}
				} else {
					if (rpm != null) {
						rpm.add((Component) rmi);
					}
					if (rm != null) {
						rm.add((Component) rmi);
					}
				}
			}
		}
	}
	/**
	 * Components already built keep their menus, but later clicks look names up in this new tree.
	 */
	public void setRRDD(RavaRavaDataData rrdd){
		rrddRoot = rrdd;
	}

	/**
	 * Replaces the root with a sample tree of three groups; two of them hold a nested subgroup.
	 */
	public void doDemo() {
		rrddRoot = new RavaRavaDataData("Menu Root");

		RavaRavaDataData rrddGroupCars = getGroup("Group Cars");
		rrddGroupCars.add( getLeaf("Hyundai") );
		rrddGroupCars.add( getLeaf("Saab") );
		rrddGroupCars.add( getLeaf("Toyota") );
		RavaRavaDataData rrddGroupOtherCars = getGroup("Other Cars");
		rrddGroupOtherCars.add( getLeaf("BMW") );
		rrddGroupOtherCars.add( getLeaf("Audi") );
		rrddGroupCars.add(rrddGroupOtherCars);
		rrddRoot.add(rrddGroupCars);

		RavaRavaDataData rrddGroupPhones = getGroup("Group Phones");
		rrddGroupPhones.add( getLeaf("Nokia") );
		rrddGroupPhones.add( getLeaf("SonyEricsson") );
		RavaRavaDataData rrddGroupOtherPhones = getGroup("Other Phones");
		rrddGroupOtherPhones.add( getLeaf("Skype") );
		rrddGroupOtherPhones.add( getLeaf("Voip") );
		rrddGroupOtherPhones.add( getLeaf("GoogleTalk") );
		rrddGroupPhones.add(rrddGroupOtherPhones);
		rrddRoot.add(rrddGroupPhones);

		RavaRavaDataData rrddGroupMisc = getGroup("Group Misc");
		rrddGroupMisc.add( getLeaf("Options") );
		rrddGroupMisc.add( getLeaf("Admin") );
		rrddGroupMisc.add( getLeaf("LogOut") );
		rrddRoot.add(rrddGroupMisc);
	}
	private RavaRavaDataData getGroup(String name) {
		return new RavaRavaDataData(name);
	}
	private RavaData getLeaf(String name) {
		return new RavaStringData(name);
	}
	/**
	 * If a leaf named "Admin" has action_name "admin.open", the listener receives ("admin.open",
	 * that leaf). A name found in neither tree is passed on unchanged with null data. Every press
	 * is printed to standard output.
	 */
	protected void notifyRavaActionListener(String name) {
		RavaData rd = rrddRoot.findRavaData(name);
		if (rd == null && rrddLastDynamic != null) {
			rd = rrddLastDynamic.findRavaData(name);
		}
		if (rd != null) {
			String s = rd.getAttribute("action_name");
			if (s != null) {
				name = s;
			}
		}
		log("button '" + name + "' pressed: " + rd);
		if (listener != null) {
			listener.ravaActionPerformed(name, rd);
		}
	}
	/**
	 * Passes the name and data straight to the listener, with no lookup and no log line.
	 */
	protected void notifyRavaActionListener(String name, RavaData data) {
		if (listener != null) {
			listener.ravaActionPerformed(name, data);
		}
	}
	public void addRavaActionListener(RavaActionListener ral) {
		this.listener = ral;
	}

	public void log(String s) {
		System.out.println("[RavaSelect2] " + s);
	}
	public RavaData getRavaDataByName(String name) {
		return rrddRoot.findRavaData(name);
	}
	public void setDynamicProvider(DynamicMenuProvider dmp) {
		this.dynamicProvider = dmp;
	}
	/**
	 * Resolves "action_name" in the same way as a click, then asks the provider for a tree. The
	 * result is stored so that clicks on its items can resolve. Without a provider this returns
	 * null and leaves the stored tree as it was.
	 */
	public RavaRavaDataData getDynamicMenu(String menuItem) {
		RavaData rd = rrddRoot.findRavaData(menuItem);
		if (rd != null && rd.getAttribute("action_name") != null) {
			menuItem = rd.getAttribute("action_name");
		}
		if (dynamicProvider != null) {
			rrddLastDynamic = dynamicProvider.getMenuRRDD(menuItem, rd);
			return rrddLastDynamic;
		}
		return null;
	}

	
	/**
	 * Only stores the value for getModifier; nothing else in this class reads it.
	 */
	public void enable(String modifier) {
		this.modifier = modifier;
	}
	
	public String getModifier() {
		return this.modifier;
	}
	public String getRootName() {
		return rrddRoot.getName();
	}
}
