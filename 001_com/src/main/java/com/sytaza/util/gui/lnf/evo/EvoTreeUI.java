/*
 * Replaces the tree's expand and collapse handles with theme images and leaves out the connecting
 * lines nearest the root. The icon fields are loaded from the evo9 theme folder when the delegate
 * is built and can be reloaded by setIconMode. paint copies them into BasicTreeUI's collapsedIcon
 * and expandedIcon before each repaint, so a mode change shows on the next repaint.
 */
package com.sytaza.util.gui.lnf.evo;

import com.sytaza.util.gui.RavaImage;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

public class EvoTreeUI extends BasicTreeUI {
	
	private Icon myCollapsedIcon = getImageIcon("TreeCollapsedIcon");
	private Icon myExpandedIcon =  getImageIcon("TreeExpandedIcon");
	
	public static ComponentUI createUI( JComponent c ) {
    return new EvoTreeUI();
  }
	
	/**
	 * Builds paths such as themes/evo9/TreeExpandedIcon.png and loads them through RavaImage.
	 */
	private static ImageIcon getImageIcon(final String name) {
		String theme = "evo9";
		return RavaImage.getImageIcon("themes/" + theme + "/" + name + ".png");
	}
	
	@Override
	protected void paintHorizontalPartOfLeg(
		Graphics g, Rectangle clipBounds, Insets insets, 
		Rectangle bounds, TreePath path, 
		int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		
		// Paths of one or two elements get no horizontal leg, so neither the root nor its direct
		// children have one.
		if (path.getPathCount() < 3) {
			return;
		}
		super.paintHorizontalPartOfLeg(g, clipBounds, insets, 
			bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
	}

	@Override
	protected void paintVerticalPartOfLeg(
		Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
		// Skipped only when the given path has a single element, the root's own path.
		if (path.getPathCount() < 2) {
			return;
		}
		super.paintVerticalPartOfLeg(g, clipBounds, insets, path);
	}
	
	private void log(final String s) {
		System.out.println("[EvoTreeUI] " + s);
	}
	
	public void setIconMode(final String mode) {
		if (mode != null) {
			// A mode adds a suffix, so mode "x" loads TreeCollapsedIcon_x.png; null goes back to
			// the unsuffixed images.
			myCollapsedIcon = getImageIcon("TreeCollapsedIcon_" + mode);
			myExpandedIcon = getImageIcon("TreeExpandedIcon_" + mode);
		} else { // default
			myCollapsedIcon = getImageIcon("TreeCollapsedIcon");
			myExpandedIcon = getImageIcon("TreeExpandedIcon");
		}
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		// A null field leaves the icon already held by BasicTreeUI in place.
		if (myCollapsedIcon != null) {
			collapsedIcon = myCollapsedIcon;
		}
		if (myExpandedIcon != null) {
			expandedIcon = myExpandedIcon;
		}
		super.paint(g, c);
	}
}
