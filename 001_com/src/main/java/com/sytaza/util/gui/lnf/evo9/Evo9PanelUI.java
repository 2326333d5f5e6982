/*
 * Paints panels from image sets held in six static ten-slot arrays, one set each for the plain,
 * bar, green bar, group, quick access and dialog styles. paint reads a RavaPanel's flags, picks
 * one set and, when the panel has one, draws a background image scaled to cover the area. It then
 * either fills with slot 0 or draws a nine-slice frame from slots 1 to 9. A constructor loads the
 * images while the plain set's slot 0 is empty, and updateImages reloads them; getDialogMargins
 * needs the dialog set loaded.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaHighlightPanel;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.lnf.Evo9LNF;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class Evo9PanelUI extends BasicPanelUI {

	/**
	 * Slot 0 holds a single fill image. Slots 1 to 9 hold the nine-slice pieces in row order, from
	 * top-left to bottom-right.
	 */
	private static ImageIcon[] iconsPanel = new ImageIcon[10];
	private static ImageIcon[] iconsPanelBar = new ImageIcon[10];
	private static ImageIcon[] iconsPanelBarGreen = new ImageIcon[10];
	private static ImageIcon[] iconsPanelGroup = new ImageIcon[10];
	private static ImageIcon[] iconsPanelQuick = new ImageIcon[10];
	private static ImageIcon[] iconsPanelDialog = new ImageIcon[10];

	/**
	 * Set only when installDefaults sees a RavaHighlightPanel; createUI gives each component its
	 * own UI instance.
	 */
	RavaHighlightPanel panel;

	public Evo9PanelUI() {

		if (iconsPanel[0] == null) {
			updateImages();
		}

	}

	/**
	 * Each slot loads inside its own try, so an exception from one load is printed and leaves only
	 * that slot unchanged.
	 */
	public static void updateImages() {
		for (int i = 0; i <= 9; i++) {
			try {
				iconsPanel[i] = getImageIcon("Panel_pos_" + i);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i <= 9; i++) {
			try {
				iconsPanelBar[i] = getImageIcon("PanelBar_pos_" + i);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i <= 9; i++) {
			try {
				iconsPanelBarGreen[i] = getImageIcon("PanelBarGreen_pos_" + i);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i <= 9; i++) {
			try {
				iconsPanelGroup[i] = getImageIcon("PanelGroup_pos_" + i);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i <= 9; i++) {
			try {
				iconsPanelQuick[i] = getImageIcon("QuickBar_pos_" + i);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i <= 9; i++) {
			try {
				iconsPanelDialog[i] = getImageIcon("Dialog_pos_" + i);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the top-left slice's height and width, then the bottom-right slice's height and
	 * width, all from the dialog set.
	 */
	public static int[] getDialogMargins() {
		return new int[] { iconsPanelDialog[1].getImage().getHeight(null),
				iconsPanelDialog[1].getImage().getWidth(null),
				iconsPanelDialog[9].getImage().getHeight(null),
				iconsPanelDialog[9].getImage().getWidth(null) };
	}

	private static ImageIcon getImageIcon(final String name) {
		final String theme = "evo9";
		return RavaImage.getImageIcon("themes/" + theme + "/" + name
				+ ".png");
	}

	public static ComponentUI createUI(final JComponent c) {
		if (c == null) {
			throw new NullPointerException("Can't set UI for a null component");
		}

		return new Evo9PanelUI();

	}

	@Override
	protected void installDefaults(final JPanel p) {
		if (RavaHighlightPanel.class.isAssignableFrom(p.getClass())) {
			panel = (RavaHighlightPanel) p;
			// A named highlight panel shows its name as the title of a border with no visible
			// line. An unnamed one keeps its current border.
			if (panel.getName() != null) {
				panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createEmptyBorder(), panel.getName()));

			}
		}
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {

		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// By default the paint area leaves out the insets. Panels with a background image, group
		// panels and shade panels use the full bounds instead.
		final Insets vInsets = c.getInsets();
		int w = c.getWidth() - (vInsets.left + vInsets.right);
		int h = c.getHeight() - (vInsets.top + vInsets.bottom);
		int x = vInsets.left;
		int y = vInsets.top;
		ImageIcon[] icons = iconsPanel;

		final boolean bar = RavaPanel.class.isAssignableFrom(c.getClass()) ? ((RavaPanel) c)
				.isBar()
				: false;

		final boolean barGreen = RavaPanel.class.isAssignableFrom(c.getClass()) ? ((RavaPanel) c)
				.isGreenBar()
				: false;

		final boolean highlight = RavaHighlightPanel.class.isAssignableFrom(c
				.getClass());
		final boolean panelGroup = RavaPanel.class.isAssignableFrom(c
				.getClass()) ? ((RavaPanel) c).isPanelGroup() : false;
		final boolean panelShade = RavaPanel.class.isAssignableFrom(c
				.getClass()) ? ((RavaPanel) c).isPanelShade() : false;
		final boolean bg = RavaPanel.class.isAssignableFrom(c.getClass()) ? ((RavaPanel) c)
				.getBackGroundImage() != null
				: false;
		final boolean quickAccess = RavaPanel.class.isAssignableFrom(c
				.getClass()) ? ((RavaPanel) c).isQuickAccessToolbar() : false;
		final boolean dialog = RavaPanel.class.isAssignableFrom(c.getClass()) ? ((RavaPanel) c)
				.isDialog()
				: false;
		float alpha = RavaPanel.class.isAssignableFrom(c.getClass()) ? ((RavaPanel) c)
				.getAlpha()
				: 1;
		if (bg || panelGroup || panelShade) {
			w = c.getWidth();
			h = c.getHeight();
			x = 0;
			y = 0;
		}
		// The last matching flag wins. Green bar overrides bar; when green bar is off, group or
		// shade comes first, then quick access, then dialog, and any of them overrides bar.
		if (bar) {
			icons = iconsPanelBar;
		}
		if (barGreen) {
			icons = iconsPanelBarGreen;
		} else if (panelGroup || panelShade) {
			icons = iconsPanelGroup;
		} else if (quickAccess) {
			icons = iconsPanelQuick;
		} else if (dialog) {
			icons = iconsPanelDialog;
		}

		// The image keeps its ratio, covers the whole area and is centered, with the overflow
		// cropped. A 100x50 image on a 100x100 panel is drawn 200 wide at x -50.
		if (bg) {
			final ImageIcon i = ((RavaPanel) c).getBackGroundImage();
			final int iw = i.getIconWidth();
			final int ih = i.getIconHeight();
			final float imageRatio = iw / (float) ih;
			final float componentRatio = w / (float) h;

			if (imageRatio == componentRatio) {
				g2.drawImage(i.getImage(), x, y, w, h, null);
			} else if (componentRatio > imageRatio) {
				final int scaledH = (int) ((componentRatio / imageRatio) * h);
				final int scaledY = (scaledH - h) / 2;
				g2.drawImage(i.getImage(), x, -scaledY, w, scaledH, null);

			} else {
				final int scaledW = (int) ((imageRatio / componentRatio) * w);
				final int scaledX = (scaledW - w) / 2;
				g2.drawImage(i.getImage(), -scaledX, y, scaledW, h, null);

			}

		}

		// Panels with none of these flags get a flat fill instead of a frame; this includes
		// green-bar-only and shade panels.
		if (!bar && !highlight && !panelGroup && !quickAccess && !dialog) {
			if (panelShade) {
				// Shade panels draw slot 0 translucently, and that composite stays set for the
				// opaque fill that follows.
				if (alpha < 1) {
					final AlphaComposite ac = AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, alpha);
					g2.setComposite(ac);
				}
				if (icons[0] != null) {
					g2.drawImage(icons[0].getImage(), x, y, w, h, null);
				}
			}
			// An opaque panel gets slot 0 stretched over the area, or a white fill when that slot
			// is empty.
			if (c.isOpaque()) {
				if (icons[0] != null) {
					g2.drawImage(icons[0].getImage(), x, y, w, h, null);
				} else {
					g2.setColor(Color.WHITE);
					g2.fillRect(x, y, w, h);
				}

			}
		} else {
			if (icons[1] != null) {
				try {
					if (alpha < 1) {
						final AlphaComposite ac = AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, alpha);
						g2.setComposite(ac);
					}
					// Corner sizes come from slots 1, 3 and 7 only. With a 100 wide area and 8
					// pixel corners, tabX1 is x + 8 and tabX2 is x + 92, so the edge pieces
					// stretch over 84 pixels.
					final int tabX1 = x + icons[1].getImage().getWidth(null);
					final int tabX2 = x + w - icons[3].getImage().getWidth(null);
					final int tabY1 = y + icons[1].getImage().getHeight(null);
					final int tabY2 = y + h - icons[7].getImage().getHeight(null);

					// Row 1
					g2.drawImage(icons[1].getImage(), x, y, null);
					g2
							.drawImage(icons[2].getImage(), tabX1, y, tabX2
									- tabX1, tabY1 - y, null);
					g2.drawImage(icons[3].getImage(), tabX2, y, null);

					// Row 2
					g2
							.drawImage(icons[4].getImage(), x, tabY1, tabX1
									- x, tabY2 - tabY1, null);
					g2.drawImage(icons[5].getImage(), tabX1, tabY1, tabX2
							- tabX1, tabY2 - tabY1, null);
					g2.drawImage(icons[6].getImage(), tabX2, tabY1, (x + w)
							- tabX2, tabY2 - tabY1, null);

					// Row 3
					g2.drawImage(icons[7].getImage(), x, tabY2, null);
					g2.drawImage(icons[8].getImage(), tabX1, tabY2, tabX2
							- tabX1, (y + h) - tabY2, null);
					g2.drawImage(icons[9].getImage(), tabX2, tabY2, null);

					// In dark mode, a shade layer at 60 percent opacity covers the whole frame.
					if (Evo9LNF.dark) {
						g2.setColor(Evo9LNF.SHADE);
						final AlphaComposite ac = AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, .6f);
						g2.setComposite(ac);

						g2.fillRect(x, y, w, h);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
