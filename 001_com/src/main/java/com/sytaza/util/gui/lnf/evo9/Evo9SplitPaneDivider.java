/*
 * Draws a split pane divider from themed images and turns mouse input on it into collapse, restore
 * and orientation switches. The images sit in static fields shared by all dividers and are loaded
 * on first construction or by updateImages. paint tiles the spacer, draws the orientation switcher
 * and records its hit rectangle. On mouse move the handler tests that rectangle to set
 * changeOrient; a later click either switches orientation or, if there was no drag, toggles
 * collapse through activateSplitPane. minimized and lastLocation carry the collapse state from
 * click to click, and a click after a drag refreshes them from where the divider came to rest.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.OrientationChanger;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaSplitPane;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class Evo9SplitPaneDivider extends BasicSplitPaneDivider {
	
	/**
	 * Shared by every divider and read on each paint, so a call to updateImages shows on existing
	 * dividers at their next repaint.
	 */
	private static ImageIcon verticalSpacer;
	private static ImageIcon verticalRightButton;
	private static ImageIcon verticalLeftButton;
	private static ImageIcon verticalRightButtonRollOver;
	private static ImageIcon verticalLeftButtonRollOver;
	private static ImageIcon verticalRightBreak;
	private static ImageIcon verticalLeftBreak;
	private static ImageIcon verticalOrientationSwitcher;
	
	private static ImageIcon horizontalSpacer;
	private static ImageIcon horizontalRightButton;
	private static ImageIcon horizontalLeftButton;
	private static ImageIcon horizontalRightButtonRollOver;
	private static ImageIcon horizontalLeftButtonRollOver;
	private static ImageIcon horizontalRightBreak;
	private static ImageIcon horizontalLeftBreak;
	private static ImageIcon horizontalOrientationSwitcher;
	
	/**
	 * mouseMoved tests these before orientationChangeRect; a point inside either one clears
	 * changeOrient.
	 */
	private Rectangle rRect;
	private Rectangle lRect;
	/**
	 * Hit area of the orientation switcher, written by paint; it stays null until a paint with
	 * switching allowed.
	 */
	private Rectangle orientationChangeRect;
	
	private boolean toMinimum = true;
	/**
	 * Non-null only while the pointer is over the switcher; mouseClicked checks null against
	 * non-null, never the value.
	 */
	private Boolean changeOrient;
	/**
	 * When true, lastLocation holds the location a restore returns to; lastLocation starts at 0.
	 */
	private boolean minimized = false;

	private int lastLocation = 0;

	/**
	 * Images load only while verticalSpacer is still null, so the first divider built loads them
	 * and later dividers reuse them.
	 */
	public Evo9SplitPaneDivider(BasicSplitPaneUI splitPaneUI) {
		super(splitPaneUI);
		this.splitPaneUI = splitPaneUI;
		if (verticalSpacer == null) {
			updateImages();
		}
		createListeners();
	}
	
	/**
	 * Reloads all sixteen icons, eight per orientation, from the evo9 theme folder.
	 */
	public static void updateImages() {
		verticalSpacer = getImageIcon("VerticalDividerSpacer");
		verticalRightButton = getImageIcon("VerticalDividerUpButton");
		verticalLeftButton = getImageIcon("VerticalDividerDownButton");
		verticalRightButtonRollOver = getImageIcon("VerticalDividerUpRolloverButton");
		verticalLeftButtonRollOver = getImageIcon("VerticalDividerDownRolloverButton");
		verticalRightBreak = getImageIcon("VerticalDividerLeftBreak");
		verticalLeftBreak = getImageIcon("VerticalDividerRightBreak");
		verticalOrientationSwitcher = getImageIcon("VerticalDividerOrientationSwitcher");
		
		horizontalSpacer = getImageIcon("HorizontalDividerSpacer");
		horizontalRightButton = getImageIcon("HorizontalDividerUpButton");
		horizontalLeftButton = getImageIcon("HorizontalDividerDownButton");
		horizontalRightButtonRollOver = getImageIcon("HorizontalDividerUpRolloverButton");
		horizontalLeftButtonRollOver = getImageIcon("HorizontalDividerDownRolloverButton");
		horizontalRightBreak = getImageIcon("HorizontalDividerLeftBreak");
		horizontalLeftBreak = getImageIcon("HorizontalDividerRightBreak");
		horizontalOrientationSwitcher = getImageIcon("HorizontalDividerOrientationSwitcher");
	}
	
	private static ImageIcon getImageIcon(String name) {
		String theme = "evo9";
		// The path takes the form themes/evo9/<name>.png; RavaImage does the lookup.
		return RavaImage.getImageIcon("themes/"+theme+"/" + name + ".png");
	}

	
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		
		// Switching is allowed by default and is turned off only for a RavaSplitPane whose
		// allowOrientationSwitch is false.
		boolean orientSwitch = true;
		
		if(RavaSplitPane.class.isAssignableFrom(splitPane.getClass())) {
			orientSwitch = RavaSplitPane.class.isAssignableFrom(splitPane.getClass()) && ((RavaSplitPane) splitPane).allowOrientationSwitch;
		}
		

		if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
            int width = splitPaneUI.getSplitPane().getWidth();
            int center = width / 2;
            // Tiles in steps of the icon width: a 500px pane with a 16px tile draws at x 0, 16, …,
            // 496.
            for (int x = 0; x < width; x = x+verticalSpacer.getIconWidth()) {
            	  g2.drawImage(verticalSpacer.getImage(), x, 0, null);
            }

            if(orientSwitch)
          	  g2.drawImage(verticalOrientationSwitcher.getImage(), (splitPane.getWidth()-verticalOrientationSwitcher.getIconWidth()), 0, null);

            // The hit area is the icon's width at the right edge, over the pane's full height.
            if(orientSwitch)
            	orientationChangeRect = new Rectangle(splitPane.getWidth() - verticalOrientationSwitcher.getIconWidth(), 0, verticalOrientationSwitcher.getIconWidth(), splitPane.getHeight());
		} else {
            int height = splitPaneUI.getSplitPane().getHeight();
            int center = height / 2;
            	  // One spacer image is stretched to the full height at its own width.
            	  g2.drawImage(horizontalSpacer.getImage(), 0, 0, horizontalSpacer.getIconWidth(), height, null);

            if(orientSwitch)
          	  g2.drawImage(horizontalOrientationSwitcher.getImage(), 0, 0, null);

            
            // Here the hit area is the top 32px across the whole pane width, whatever the icon
            // size.
            if(orientSwitch)
            	orientationChangeRect = new Rectangle(0, 0, splitPane.getWidth(), 32);
        }
		// g2 is a copy made by create, so disposing it leaves the caller's Graphics usable.
		g2.dispose();
    }

	private void createListeners() {
		// A single handler takes both motion and button events, so the dragged flag is shared
		// between them.
		MyMouseHandler handler = new MyMouseHandler();
		addMouseMotionListener(handler);
		addMouseListener(handler);
	}

	/**
	 * No one-touch button is built here; collapsing goes through clicks handled by MyMouseHandler.
	 */
	protected JButton createLeftOneTouchButton() {
		return null;
	}

	protected JButton createRightOneTouchButton() {
		return null;

	}
	/**
	 * Each call toggles: save the location and move to an edge, then restore. With weight 1.0, a
	 * 400px-wide horizontal split at 150 goes to 400, then back to 150.
	 */
	public void activateSplitPane() {
		// A resize weight of 0.5 or less collapses to location 0; above that the divider moves to
		// the pane's far edge.
		boolean collapseLeft = splitPane.getResizeWeight()<=0.5;
		if(collapseLeft) {
			if(minimized) {
				splitPane.setDividerLocation(lastLocation);
				minimized = false;
			} else {
				lastLocation = splitPane.getDividerLocation();
				splitPane.setDividerLocation(0);
				minimized = true;
			}
		} else {
			if(minimized) {
				splitPane.setDividerLocation(lastLocation);
				minimized = false;
			} else {
				lastLocation = splitPane.getDividerLocation();
				splitPane.setDividerLocation(splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? splitPane.getHeight() : splitPane.getWidth());
				minimized = true;
			}
		}
	}
	/**
	 * Does nothing; clicks use the no-argument form.
	 */
	public void activateSplitPane(boolean toMinimum) {
	}

	private class MyMouseHandler extends MouseAdapter implements
	MouseMotionListener {
		private boolean dragged = false;
		public void mouseClicked(MouseEvent me) {
			if(changeOrient != null) {
				// The divider's own orientation field flips first; an OrientationChanger pane gets
				// the new value as true for horizontal, and any other pane is switched directly.
				orientation = orientation == JSplitPane.VERTICAL_SPLIT ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
				if(OrientationChanger.class.isAssignableFrom(splitPane.getClass()))
					((OrientationChanger) splitPane).orientationChanged(orientation == JSplitPane.HORIZONTAL_SPLIT, false);
				else
					splitPane.setOrientation(orientation);
				repaint();
			} else {
				if(!dragged) {
					activateSplitPane();
				} else {
					// After a drag the resting location decides the state: an edge position marks
					// it minimized, and any other position becomes the new restore point.
					boolean collapseLeft = splitPane.getResizeWeight()<=0.5;
					if(collapseLeft) {
						if(splitPane.getDividerLocation() == 0) {
							minimized = true;
						} else {
							lastLocation = splitPane.getDividerLocation();
							minimized = false;
						}
					} else {
						splitPane.getInsets();
						// A divider within 20px of the far edge counts as collapsed.
						if(splitPane.getDividerLocation() > (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? splitPane.getHeight() : splitPane.getWidth())-20) {
							minimized = true;
						} else {
							lastLocation = splitPane.getDividerLocation();
							minimized = false;
						}
					}
				}
			}
		}
		public void mouseDragged(MouseEvent arg0) {
			// Any drag between press and click makes that click record state instead of toggling
			// collapse.
			dragged = true;
		}
		@Override
		public void mouseExited(MouseEvent e) {
			// Clearing here stops a later click elsewhere from being taken as an orientation
			// switch.
			changeOrient = null;
			repaint();
		}
		public void mousePressed(MouseEvent e) {
			// Each press starts with the flag clear.
			dragged = false;
		}
		
		public void mouseMoved(MouseEvent me) {
			if(lRect != null && lRect.contains(me.getPoint())) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				changeOrient = null;
			} else if(rRect != null && rRect.contains(me.getPoint())) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				changeOrient = null;
			} else if (orientationChangeRect != null && orientationChangeRect.contains(me.getPoint())) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				changeOrient = new Boolean(true);
			} else {
				// A vertical split moves the divider up and down, so it gets a vertical resize
				// cursor; a horizontal split gets a horizontal one.
				setCursor(splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? new Cursor(Cursor.S_RESIZE_CURSOR) : new Cursor(Cursor.W_RESIZE_CURSOR));
				changeOrient = null;
			}
			repaint();
		}
	}
	
	private static void log(String str) {
		// Writes to standard output with the class name as prefix.
		System.out.println("[Evo9SplitPaneDivider] "+str);
	}
}
