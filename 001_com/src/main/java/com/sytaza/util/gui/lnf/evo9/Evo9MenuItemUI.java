/*
 * Paints menu items as a three-slice image strip: a left cap, a stretched center and a right cap.
 * A rollover set is swapped in while a Rava menu item, radio item or check box item reports the
 * mouse over it. The six images and BUTTON_HEIGHT are static and shared by all items; the first
 * constructor loads them, and updateImages can reload them. paint draws the strip and then lets
 * the basic UI draw text and icons on top, and the empty paintBackground keeps that pass from
 * covering the strip.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaCheckBoxMenuItem;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaMenuItem;
import com.sytaza.util.gui.RavaRadioButtonMenuItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class Evo9MenuItemUI extends BasicMenuItemUI {

	private static ImageIcon MENU_ITEM_LEFT;
	private static ImageIcon MENU_ITEM_CENTER;
	private static ImageIcon MENU_ITEM_RIGHT;
	private static ImageIcon MENU_ITEM_LEFT_ROLL;
	private static ImageIcon MENU_ITEM_CENTER_ROLL;
	private static ImageIcon MENU_ITEM_RIGHT_ROLL;

	/**
	 * Shared row height: -1 until the images load, then the center image height, or 16 when that
	 * image is missing.
	 */
	public static int BUTTON_HEIGHT = -1;

	public Evo9MenuItemUI() {
		if (MENU_ITEM_LEFT == null) {
			updateImages();
		}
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

	private static ImageIcon getImageIcon(final String name) {
		final String theme = "evo9";
		return RavaImage.getImageIcon("themes/" + theme + "/" + name
				+ ".png");
	}

	public static ComponentUI createUI(final JComponent c) {
		return new Evo9MenuItemUI();
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {

		// Each check reads isMouseOver only when the component is of that class, so any other
		// component paints without rollover.
		boolean roll = RavaMenuItem.class.isAssignableFrom(c.getClass()) ? ((RavaMenuItem) c)
				.isMouseOver() : false;
		if (!roll) {
			roll = RavaRadioButtonMenuItem.class.isAssignableFrom(c.getClass()) ? ((RavaRadioButtonMenuItem) c)
					.isMouseOver()
					: false;
		}
		if (!roll) {
			roll = RavaCheckBoxMenuItem.class.isAssignableFrom(c.getClass()) ? ((RavaCheckBoxMenuItem) c)
					.isMouseOver()
					: false;
		}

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

		// Centers the strip vertically: a 24 pixel tall item with a 20 pixel strip gives top 2.
		top = (y - BUTTON_HEIGHT) / 2;
		bh = BUTTON_HEIGHT;

		final ImageIcon le = roll ? MENU_ITEM_LEFT_ROLL : MENU_ITEM_LEFT;
		final ImageIcon ce = roll ? MENU_ITEM_CENTER_ROLL : MENU_ITEM_CENTER;
		final ImageIcon ri = roll ? MENU_ITEM_RIGHT_ROLL : MENU_ITEM_RIGHT;

		// For a 100 wide item with 4 pixel caps, tab1 is 4 and tab2 is 95. The center then fills 4
		// to 95, and the right cap starts at 94 and ends at 98.
		final int tab1 = le.getImage().getWidth(null);
		final int tab2 = x - ri.getImage().getWidth(null) - 1;
		g2.drawImage(le.getImage(), 1, top, tab1, bh, null);

		g2.drawImage(ce.getImage(), tab1, top, tab2 - tab1, bh, null);

		g2.drawImage(ri.getImage(), tab2 - 1, top, ri.getImage().getWidth(null), bh, null);

		super.paint(g2, c);

	}

	@Override
	public Dimension getPreferredSize(final JComponent c) {
		// Widens the basic size by 18 pixels and fixes the height to the shared strip height,
		// whatever the font.
		return new Dimension(super.getPreferredSize(c).width + 18,
				BUTTON_HEIGHT);
	}

	@Override
	protected void paintText(final Graphics g, final JMenuItem menuItem,
			final Rectangle textRect, final String text) {
		// Text of an item without an icon moves right by 18 plus the icon gap, but never past x
		// 28. With x 4 and gap 4 it lands on 26; with x 10 it is capped at 28.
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

	@Override
	protected void doClick(final MenuSelectionManager msm) {
		// A check box item is clicked directly and its actionPerformed is called with a null
		// event. This bypasses the base handling, which also clears the menu selection path.
		if (RavaCheckBoxMenuItem.class.isAssignableFrom(menuItem.getClass())) {
			menuItem.doClick(0);
			((RavaCheckBoxMenuItem) menuItem).actionPerformed(null);
		} else {
			super.doClick(msm);
		}
	}

}
