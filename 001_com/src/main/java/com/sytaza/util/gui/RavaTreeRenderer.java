package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that shows the translated text of each node.
 */
public class RavaTreeRenderer extends DefaultTreeCellRenderer {
	public RavaTreeRenderer() {
		super();
		setOpaque(false);
		setBackgroundNonSelectionColor(null);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return super.getTreeCellRendererComponent(tree, value != null ? getRenderedString(value.toString()) : null, selected, expanded, leaf, row, hasFocus);
	}

	/**
	 * The translated text of s, or s itself when it has no translation.
	 */
	public static String getRenderedString(String s) {
		return s == null ? null : Messages.get(s, false);
	}
}
