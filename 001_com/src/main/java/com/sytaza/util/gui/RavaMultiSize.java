/*
 * Holds one of two alternative components, normal or small, in a single-cell grid and swaps
 * between them on request. The constructor that takes a component shows it as the normal one.
 * addSizedComponent only records a component, so a later setSize call is needed to show it. enable
 * passes the modifier on to each stored component that implements RavaEnable.
 */
package com.sytaza.util.gui;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RavaMultiSize extends JPanel implements RavaEnable {
	public static final int SMALL=-1;
	public static final int NORMAL=0;
	private JComponent smallComponent;
	private JComponent normalComponent;
	private int currentSize=0;

	public RavaMultiSize(JComponent normalComponent) {
		this();
		this.normalComponent=normalComponent;
		add(normalComponent);
	}

	public RavaMultiSize() {
		setOpaque(false);
		setLayout(new GridLayout(1,1));
	}

	/**
	 * Returns true only when the shown component changed. A size other than SMALL or NORMAL, a
	 * size with no stored component, or the current size returns false. Since currentSize starts
	 * at NORMAL, setSize(NORMAL) does nothing until SMALL has been shown.
	 */
	public boolean setSize(int size) {
		if (size==currentSize) return false;
		JComponent comp=null;
		if (size==SMALL) {
			comp=smallComponent;
		}
		else if (size==NORMAL) {
			comp=normalComponent;
		}

		if (comp!=null) {
			removeAll();
			add(comp);
			currentSize=size;
			return true;
		}
		else {
			return false;
		}
	}

	public void addSizedComponent(JComponent comp,int size) {
		if (size==SMALL) {
			smallComponent=comp;
		}
		else if (size==NORMAL) {
			normalComponent=comp;
		}
	}

	public void enable(String modifier) {
		if (smallComponent!=null && RavaEnable.class.isAssignableFrom(smallComponent.getClass())) {
			((RavaEnable) smallComponent).enable(modifier);
		}
		if (normalComponent!=null && RavaEnable.class.isAssignableFrom(normalComponent.getClass())) {
			((RavaEnable) normalComponent).enable(modifier);
		}
	}
}
