package com.sytaza.util.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.Scrollable;

/**
 * Transparent panel laying its children out top to bottom. In a scroll pane, widthLock keeps it
 * as wide as the viewport and heightLock as high as the viewport.
 */
public class RavaVerticalPanel extends RavaPanel implements Scrollable {
	public boolean widthLock = false;
	public boolean heightLock = false;

	public RavaVerticalPanel() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		return widthLock;
	}

	public boolean getScrollableTracksViewportHeight() {
		return heightLock;
	}
}
