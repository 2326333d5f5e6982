/*
 * Keeps two index-aligned lists, tab names and components, and shows every listed component at
 * once in one inner panel under a RavaGridLayout instead of switching between them. Every change
 * to the lists or to the side-search flag calls drawAll, which empties the inner panel, builds a
 * fresh layout and re-adds the components in list order.
 */
package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

public class RavaTabbedPane3 extends RavaPanel {
    private Vector names;
    private Vector components;
    private RavaPanel jpComponents;
    private Vector listeners = new Vector();
    /**
     * Replaced on every drawAll and null until the first one, so toggleWidthPriority needs an
     * earlier add, removeTab, removeAll or setSideSearch call.
     */
    private RavaGridLayout rgl;
    private boolean needsUpdate = true;
    private boolean sideSearch = false;

    public RavaTabbedPane3() {
        super("RavaTabbedPane3");
        names = new Vector();
        components = new Vector();
        setLayout(new BorderLayout());
        jpComponents = new RavaPanel();
        jpComponents.setOpaque(false);
        add(jpComponents, BorderLayout.CENTER);
        jpComponents.setResizeable(true);
        setOpaque(false);
    }

    public void setSideSearch(boolean b) {
        sideSearch = b;
        needsUpdate = true;
        drawAll();
    }

    public void addTab (String s, Component o) {
        add(s, o, true);
    }

    /**
     * super.removeAll is not called, so jpComponents stays attached here; only the lists are
     * cleared before the rebuild.
     */
    public void removeAll() {
        names.clear();
        components.clear();
        needsUpdate = true;
        drawAll();
    }

    public void toggleWidthPriority(Component c) {
        rgl.toggleWidthPriority(c);
        this.revalidate();
        this.repaint();
    }

    private void drawAll() {
        // Without this, components dropped from the list would stay shown, since the loop below
        // only re-adds.
        jpComponents.removeAll();

        int count = 0;
        for ( int i = 0; i < names.size(); i++ ) {
            count++;
        }
        rgl = new RavaGridLayout(1, 1, 4, 3);
        rgl.heightStretch = true;
        // The side-search flag reaches the layout only through this field, which is why
        // setSideSearch forces a rebuild.
        rgl.addHeight = sideSearch;
        rgl.externalDividers = true;
        jpComponents.setLayout(rgl);

		for (int i = 0; i < components.size(); i++) {
			Component comp = (Component)components.elementAt(i);
            jpComponents.add(comp);            
        }
        rgl.preferredLayoutSize(jpComponents);
        setAlpha(getAlpha());

        this.revalidate();
        this.repaint();
    }

    public Component add (String s, Component o, boolean selected) {
        // Duplicate names are accepted, but removeTab only finds the first one.
        names.add(s);
        components.add(o);
        needsUpdate = true;
        drawAll();
	return o;
    }

    public void removeTab(String s) {
        // An unknown name gives -1, and Vector.remove then throws ArrayIndexOutOfBoundsException.
        int index = names.indexOf(s);
        names.remove(index);
        components.remove (index);
        needsUpdate = true;
        drawAll();
    }

    public String getPreferredSizes() {
        return jpComponents.getPreferredSizes();
    }

    public void setPreferredSizes(String preferredSizes) {
        jpComponents.setPreferredSizes(preferredSizes);
    }
}
