/*
 * Paints top-level menus with the same three-slice strip as the menu items, using the rollover
 * images while a RavaMenu reports the mouse over it. Its images and BUTTON_HEIGHT are static
 * fields of this class, separate from the menu item copies, and are loaded by the first
 * constructor or by updateImages. The basic UI paints the text over the strip afterwards, because
 * paintBackground draws nothing.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaMenu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class Evo9MenuUI extends BasicMenuUI {

	private static ImageIcon MENU_ITEM_LEFT;
	private static ImageIcon MENU_ITEM_CENTER;
	private static ImageIcon MENU_ITEM_RIGHT;
	private static ImageIcon MENU_ITEM_LEFT_ROLL;
	private static ImageIcon MENU_ITEM_CENTER_ROLL;
	private static ImageIcon MENU_ITEM_RIGHT_ROLL;

	/**
	 * Stays -1 until the images load, then holds the center image height, or 16 if that image is
	 * missing. paint falls back to the left image height while this is still not positive.
	 */
	public static int BUTTON_HEIGHT = -1;

	public Evo9MenuUI() {
		if (MENU_ITEM_LEFT == null) {
			updateImages();
		}

	}

	public static ComponentUI createUI(final JComponent c) {
		return new Evo9MenuUI();
	}

	private static ImageIcon getImageIcon(final String name) {
		final String theme = "evo9";
		return RavaImage.getImageIcon("themes/" + theme + "/" + name
				+ ".png");
	}

	public static void updateImages() {
		MENU_ITEM_LEFT = getImageIcon("MenuItemLeft");
		MENU_ITEM_CENTER = getImageIcon("MenuItemCenter");
		MENU_ITEM_RIGHT = getImageIcon("MenuItemRight");

		MENU_ITEM_LEFT_ROLL = getImageIcon("MenuItemRolloverLeft");
		MENU_ITEM_CENTER_ROLL = getImageIcon("MenuItemRolloverCenter");
		MENU_ITEM_RIGHT_ROLL = getImageIcon("MenuItemRolloverRight");

		BUTTON_HEIGHT = (MENU_ITEM_CENTER != null) ? MENU_ITEM_CENTER.getImage()
				.getHeight(null)
				: 16;

	}
	@Override
	public void paint(final Graphics g, final JComponent c) {
		final boolean roll = RavaMenu.class.isAssignableFrom(c.getClass()) ? ((RavaMenu) c)
				.isMouseOver()
				: false;

		int top = 0;
		int bh = 0;

		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (BUTTON_HEIGHT <= 0) {
			BUTTON_HEIGHT = (MENU_ITEM_LEFT != null) ? MENU_ITEM_LEFT
					.getImage().getHeight(null) : 16;
		}
		final int x = c.getWidth();
		final int y = c.getHeight();

		// A menu shorter than the strip gets a negative top, so the strip overhangs equally above
		// and below: a height of 16 with a 20 pixel strip gives top -2.
		top = (y - BUTTON_HEIGHT) / 2;
		bh = BUTTON_HEIGHT;

		final ImageIcon le = roll ? MENU_ITEM_LEFT_ROLL : MENU_ITEM_LEFT;
		final ImageIcon ce = roll ? MENU_ITEM_CENTER_ROLL : MENU_ITEM_CENTER;
		final ImageIcon ri = roll ? MENU_ITEM_RIGHT_ROLL : MENU_ITEM_RIGHT;

		// The left cap sits at x 1 in its natural width and the center stretches from tab1 to
		// tab2. The right cap starts at tab2 minus 1 in its natural width, so the strip ends two
		// pixels before the right edge.
		final int tab1 = le.getImage().getWidth(null);
		final int tab2 = x - ri.getImage().getWidth(null) - 1;
		g2.drawImage(le.getImage(), 1, top, tab1, bh, null);

		g2.drawImage(ce.getImage(), tab1, top, tab2 - tab1, bh, null);

		g2.drawImage(ri.getImage(), tab2 - 1, top, ri.getImage().getWidth(null), bh, null);

		super.paint(g2, c);
	}

	@Override
	public Dimension getPreferredSize(final JComponent c) {
		return new Dimension(super.getPreferredSize(c).width + 18,
				BUTTON_HEIGHT);
	}

	@Override
	protected void paintText(final Graphics g, final JMenuItem menuItem,
			final Rectangle textRect, final String text) {
		// Same text shift as for menu items: text without an icon moves right by 18 plus the gap,
		// capped at x 28.
		if (menuItem.getIcon() == null) {

			textRect.x += 18 + defaultTextIconGap;
			if (textRect.x > 28) {
				textRect.x = 28;
			}

		}

		super.paintText(g, menuItem, textRect, text);
	}

	@Override
	protected void paintBackground(final Graphics g, final JMenuItem menuItem,
			final Color bgColor) {
	}

	private static void log(final String s) {
		System.out.println("[Evo9MenuUI] " + s);

	}
}
