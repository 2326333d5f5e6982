/*
 * A Basic look and feel whose defaults table is a logging wrapper around one shared Basic defaults
 * table. getDefaults builds that table once and stores it in the static defs. Each later call
 * returns a new MyUIDefaults that forwards reads and writes to defs, printing a trace line to
 * standard output for most calls. BasicLookAndFeel.getDefaults runs the three init hooks while it
 * builds the table, so their log output appears only during that first build.
 */
package com.sytaza.util.gui.lnf.rava;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLookAndFeel;

public class RavaLookAndFeel extends BasicLookAndFeel {

	/**
	 * Shared by every instance of this look and feel and by every wrapper; it stays null until the
	 * first getDefaults call. The MyUIDefaults methods dereference it, so wrappers made by
	 * getDefaults always find it set.
	 */
	static UIDefaults defs = null;

	// Delegates to the shared Basic defaults and logs each access
	protected static class MyUIDefaults extends UIDefaults {

		/**
		 * Listeners registered on the wrapper are kept here, and firePropertyChange below fires
		 * through this object, so events it fires reach only listeners added to this wrapper.
		 */
		PropertyChangeSupport support = new PropertyChangeSupport(this);

		/**
		 * The printed class is looked up in the wrapper's own inherited table, while the returned
		 * class comes from defs.
		 */
		public Class getUIClass(String uiClassID) {
			System.out.println(
				"public Class getUIClass(String " + uiClassID + ") -> " + super.getUIClass(uiClassID));
			return defs.getUIClass(uiClassID);
		}
		public Object get(Object key) {
			return defs.get(key);
		}
		public Object put(Object key, Object value) {
			Object ret = defs.put(key, value);

			System.out.println(
				"public Object="
					+ ret
					+ " put(Object key="
					+ key
					+ ",Object value="
					+ value
					+ ")");

			return ret;
		}

		/**
		 * The array is printed by its identity, not its contents; the entries themselves go into
		 * defs.
		 */
		public void putDefaults(Object[] keyValueList) {
			System.out.println(
				"public void putDefaults(Object[] keyValueList=" + keyValueList + ")");

			defs.putDefaults(keyValueList);
		}

		public Font getFont(Object key) {
			System.out.println("getFont");

			return defs.getFont(key);
		}
		public Color getColor(Object key) {
			System.out.println("getColor");

			return defs.getColor(key);
		}
		public Icon getIcon(Object key) {
			System.out.println("getIcon");

			return defs.getIcon(key);
		}
		public Border getBorder(Object key) {
			System.out.println("getBorder");

			return defs.getBorder(key);
		}
		public String getString(Object key) {
			System.out.println("getString");

			return defs.getString(key);
		}
		public int getInt(Object key) {
			System.out.println("getInt");

			return defs.getInt(key);
		}
		public Insets getInsets(Object key) {
			System.out.println("getInsets");

			return defs.getInsets(key);
		}
		public Dimension getDimension(Object key) {
			System.out.println("getDimension");

			return defs.getDimension(key);
		}
		public Class getUIClass(String uiClassID, ClassLoader uiClassLoader) {
			System.out.println("getUIClass");

			return defs.getUIClass(uiClassID, uiClassLoader);
		}
		/**
		 * Reports a failed UI lookup as one line on standard error.
		 */
		protected void getUIError(String msg) {
			System.err.println(msg);
		}
		/**
		 * Builds the component's UI delegate through defs and prints the target together with the
		 * result.
		 */
		public ComponentUI getUI(JComponent target) {
			ComponentUI ret = defs.getUI(target);

			System.out.println(
				"public ComponentUI="
					+ ret
					+ " getUI(JComponent target="
					+ target
					+ ")");

			return defs.getUI(target);
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			support.addPropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			support.removePropertyChangeListener(listener);
		}

		protected void firePropertyChange(
			String propertyName,
			Object oldValue,
			Object newValue) {
			support.firePropertyChange(propertyName, oldValue, newValue);
		}
	}
	
	/**
	 * Only the first call, on any instance, stores Basic's defaults in defs and so runs the
	 * logging init hooks. Every call returns a fresh wrapper over that same table, so a change
	 * made through one wrapper is seen by all of them.
	 */
	public UIDefaults getDefaults() {
		if(defs == null) defs = super.getDefaults();
		return new MyUIDefaults();
	}

	public String getName() {
		return "RavaLookAndFeel";
	}

	public String getClassName() {
		return "com.sytaza.util.gui.lnf.rava.RavaLookAndFeel";
	}

	public String getID() {
		return "RavaLookAndFeel";
	}

	public String getDescription() {
		return "RavaLookAndFeel";
	}

	/**
	 * Always false: the look is drawn by Swing's Basic delegates, not by the platform.
	 */
	public boolean isNativeLookAndFeel() {
		return false;
	}

	/**
	 * Always true, so it is offered on any platform.
	 */
	public boolean isSupportedLookAndFeel() {
		return true;
	}
	

	/**
	 * Logs the table it receives, then lets Basic fill in the system colours.
	 */
	protected void initSystemColorDefaults(UIDefaults table) {
    	log("initSystemColorDefaults("+table+")");
		super.initSystemColorDefaults(table);
    }
    /**
     * Logs the table it receives, then lets Basic fill in the component defaults.
     */
    protected void initComponentDefaults(UIDefaults table) {
    	log("initComponentDefaults("+table+")");
		super.initComponentDefaults(table);
    }
    /**
     * Logs the table it receives, then lets Basic map UI class IDs to delegate classes.
     */
    protected void initClassDefaults(UIDefaults table) {
    	log("initClassDefaults("+table+")");
		super.initClassDefaults(table);
	}
    
    /**
     * Writes the same prefixed message to standard output eight times, so each init hook produces
     * eight identical lines.
     */
    public void log(String s) {
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
        System.out.println("[EvoLNF] "+s);
    }
}
