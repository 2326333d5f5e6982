/*
 * A Metal-based Swing look and feel whose colours live in public static fields that the defaults
 * methods read. setCurrentTheme matches a theme name against themes without regard to case, stores
 * its index in color and calls updateColors, which reassigns every colour field to that palette.
 * The init methods copy those fields into the UIDefaults table when the look and feel builds its
 * defaults. A theme change therefore shows only in defaults built after it, for example when this
 * look and feel is installed again. initClassDefaults points several component UI keys at Evo
 * delegate classes, and initComponentDefaults adds Evo borders and one shared bold font.
 */
package com.sytaza.util.gui.lnf;

import com.sytaza.util.gui.lnf.evo.EvoBorder;
import com.sytaza.util.gui.lnf.evo.EvoLightBorder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * EvoLookAndFeel Standard Look And Feel.
 */
public class EvoLNF extends MetalLookAndFeel {
    //~ Static initializers ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /** Primary color 1. */
    public static ColorUIResource pr1 = new ColorUIResource(new Color(254, 254, 254));
    /**
     * These starting values match the else branch of updateColors, so before any theme is chosen
     * the fields already hold the Blue palette, index 0 of themes.
     */
    public static ColorUIResource pr1HighLight = new ColorUIResource(new Color(255, 255, 255));
    /**
     * Read by initSystemColorDefaults as controlLtHighlight.
     */
    public static ColorUIResource pr1DownLight = new ColorUIResource(new Color(251, 251, 251));
    /**
     * Background for trees and tree text cells; it is 237,237,237 in every palette except Silver,
     * which sets 220,220,220.
     */
    public static ColorUIResource backGray = new ColorUIResource(new Color(237, 237, 237));

    /** Primary color 2. */
    public static ColorUIResource pr2 = new ColorUIResource(new Color(206, 206, 206));

    /** Primary color 3. */
    public static ColorUIResource pr3 = new ColorUIResource(new Color(190, 107, 254));

    /** Primary color 4. */
    public static ColorUIResource pr4 = new ColorUIResource(new Color(0, 0, 255));

    /** Border and info text color. */
    public static ColorUIResource blk = new ColorUIResource(new Color(189, 210, 234));

    /** Interior Windows Color. */
    public static ColorUIResource interiorWindows = new ColorUIResource(new Color(235, 236, 242));

    /** Menu Backgrounds. */
    public static ColorUIResource menuBack = new ColorUIResource(new Color(69, 92, 145));

    /** White. */
    public static ColorUIResource wht = new ColorUIResource(Color.WHITE);

    /** Gray. */
    public static ColorUIResource gry = new ColorUIResource(Color.GRAY);

    /** Button Border Color. */
    public static ColorUIResource bbc = new ColorUIResource(52, 71, 110);

    /** Black Color. */
    public static ColorUIResource blc = new ColorUIResource(0, 0, 0);

    /** EvoBlueDark. */
    public static ColorUIResource evoBlueDark = new ColorUIResource(145, 164, 203);

    /** EvoBlueMid. */
    public static ColorUIResource evoBlueMid = new ColorUIResource(172, 186, 216);

    /** EvoBlueLight. */
    public static ColorUIResource evoBlueLight = new ColorUIResource(200, 209, 229);

    /** EvoMenuBack. */
    public static ColorUIResource evoMenuBack = new ColorUIResource(95, 122, 179);

    /** EvoMenuFore. */
    public static ColorUIResource evoMenuFore = new ColorUIResource(250, 250, 250);

    /**
     * White with alpha 128, so about half transparent; used for the menu bar and menu backgrounds
     * and the same in all four palettes.
     */
    public static ColorUIResource noColor = new ColorUIResource(new Color(255, 255, 255, 128));

    /** Font. */
    Font font = new Font("sans-serif", Font.BOLD, 11);
    /**
     * Theme names in updateColors index order: Blue is 0 and falls to the else branch, Green is 1,
     * Red is 2 and Silver is 3.
     */
    public static final String[] themes = {"Blue", "Green", "Red", "Silver"};
    /**
     * Index of the theme last chosen through setCurrentTheme; updateColors takes its index as a
     * parameter that shadows this field and neither reads nor writes it.
     */
    public static int color = 0;

    //~ Static methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static void updateColors(int color) {
        // Green palette: each coloured Blue triple is rotated one channel to the left, so pr3
        // 190,107,254 becomes 107,254,190 and pr4 0,0,255 becomes 0,255,0.
        if (color == 1){
            // Entries the rotation leaves alone, such as the near-white pr1 group and the greys,
            // are still reassigned, so each branch sets the full set of fields.
            pr1 = new ColorUIResource(new Color(254, 254, 254));
            pr1HighLight = new ColorUIResource(new Color(255, 255, 255));
            pr1DownLight = new ColorUIResource(new Color(251, 251, 251));
            backGray = new ColorUIResource(new Color(237, 237, 237));
            pr2 = new ColorUIResource(new Color(206, 206, 206));
            pr3 = new ColorUIResource(new Color(107, 254, 190));
            pr4 = new ColorUIResource(new Color(0, 255, 0));
            blk = new ColorUIResource(new Color(210, 234, 189));
            interiorWindows = new ColorUIResource(new Color(236, 242, 235));
            menuBack = new ColorUIResource(new Color(92, 145, 69));
            wht = new ColorUIResource(Color.WHITE);
            gry = new ColorUIResource(Color.GRAY);
            bbc = new ColorUIResource(71, 110, 52);
            blc = new ColorUIResource(0, 0, 0);
            evoBlueDark = new ColorUIResource(164, 203, 145);
            evoBlueMid = new ColorUIResource(186, 216, 172);
            evoBlueLight = new ColorUIResource(209, 229, 200);
            evoMenuBack = new ColorUIResource(122, 179, 95);
            evoMenuFore = new ColorUIResource(250, 250, 250);
            noColor = new ColorUIResource(new Color(255, 255, 255, 128));
        } else if (color == 2) {
            // Red palette: the Blue triples are rotated the other way, last channel first, so blk
            // 189,210,234 becomes 234,189,210 and pr4 becomes 255,0,0.
            pr1 = new ColorUIResource(new Color(254, 254, 254));
            pr1HighLight = new ColorUIResource(new Color(255, 255, 255));
            pr1DownLight = new ColorUIResource(new Color(251, 251, 251));
            backGray = new ColorUIResource(new Color(237, 237, 237));
            pr2 = new ColorUIResource(new Color(206, 206, 206));
            pr3 = new ColorUIResource(new Color(254, 190, 107));
            pr4 = new ColorUIResource(new Color(255, 0, 0));
            blk = new ColorUIResource(new Color(234, 189, 210));
            interiorWindows = new ColorUIResource(new Color(242, 235, 236));
            menuBack = new ColorUIResource(new Color(145, 69, 92));
            wht = new ColorUIResource(Color.WHITE);
            gry = new ColorUIResource(Color.GRAY);
            bbc = new ColorUIResource(110, 52, 71);
            blc = new ColorUIResource(0, 0, 0);
            evoBlueDark = new ColorUIResource(203, 145, 164);
            evoBlueMid = new ColorUIResource(216, 172, 186);
            evoBlueLight = new ColorUIResource(229, 200, 209);
            evoMenuBack = new ColorUIResource(179, 95, 122);
            evoMenuFore = new ColorUIResource(250, 250, 250);
            noColor = new ColorUIResource(new Color(255, 255, 255, 128));
        } else if (color == 3) {
            // Silver palette swaps the accents for greys and, unlike the other branches, also
            // changes pr1, its highlight and downlight (200, 190, 210) and the button border
            // colour bbc.
            pr1 = new ColorUIResource(new Color(200, 200, 200));
            pr1HighLight = new ColorUIResource(new Color(190, 190, 190));
            pr1DownLight = new ColorUIResource(new Color(210, 210, 210));
            backGray = new ColorUIResource(new Color(220, 220, 220));
            pr2 = new ColorUIResource(new Color(220, 220, 220));
            pr3 = new ColorUIResource(new Color(200, 200, 200));
            pr4 = new ColorUIResource(new Color(220, 220, 220));
            blk = new ColorUIResource(new Color(200, 200, 200));
            interiorWindows = new ColorUIResource(new Color(220, 220, 220));
            menuBack = new ColorUIResource(new Color(220, 220, 220));
            wht = new ColorUIResource(Color.WHITE);
            gry = new ColorUIResource(Color.GRAY);
            bbc = new ColorUIResource(220, 220, 220);
            blc = new ColorUIResource(0, 0, 0);
            evoBlueDark = new ColorUIResource(150, 150, 150);
            evoBlueMid = new ColorUIResource(200, 200, 200);
            evoBlueLight = new ColorUIResource(250, 250, 250);
            evoMenuBack = new ColorUIResource(200, 200, 200);
            evoMenuFore = new ColorUIResource(250, 250, 250);
            noColor = new ColorUIResource(new Color(255, 255, 255, 128));
        } else {
            // Any other index, including 0 and negative values, restores the Blue palette the
            // fields start with.
            pr1 = new ColorUIResource(new Color(254, 254, 254));
            pr1HighLight = new ColorUIResource(new Color(255, 255, 255));
            pr1DownLight = new ColorUIResource(new Color(251, 251, 251));
            backGray = new ColorUIResource(new Color(237, 237, 237));
            pr2 = new ColorUIResource(new Color(206, 206, 206));
            pr3 = new ColorUIResource(new Color(190, 107, 254));
            pr4 = new ColorUIResource(new Color(0, 0, 255));
            blk = new ColorUIResource(new Color(189, 210, 234));
            interiorWindows = new ColorUIResource(new Color(235, 236, 242));
            menuBack = new ColorUIResource(new Color(69, 92, 145));
            wht = new ColorUIResource(Color.WHITE);
            gry = new ColorUIResource(Color.GRAY);
            bbc = new ColorUIResource(52, 71, 110);
            blc = new ColorUIResource(0, 0, 0);
            evoBlueDark = new ColorUIResource(145, 164, 203);
            evoBlueMid = new ColorUIResource(172, 186, 216);
            evoBlueLight = new ColorUIResource(200, 209, 229);
            evoMenuBack = new ColorUIResource(95, 122, 179);
            evoMenuFore = new ColorUIResource(250, 250, 250);
            noColor = new ColorUIResource(new Color(255, 255, 255, 128));
        }
    }

    //~ Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~


    /**
     * @return the Look and Feel name.
     */
    public String getName() {
        return "AuricEvoLookAndFeel";
    }

    /**
     * @return the Look and Feel id.
     */
    public String getID() {
        return "AuricEvoLookAndFeel";
    }

    /**
     * @return the Look and Feel description.
     */
    public String getDescription() {
        return "AuricEvoLookAndFeel";
    }

    /**
     * @return true if Supported LookAndFeel.
     */
    public boolean isSupportedLookAndFeel() {
        // Reports support on every platform, so UIManager.setLookAndFeel does not reject it as
        // unsupported.
        return true;
    }

    /**
     * @return true if Native LookAndFeel.
     */
    public boolean isNativeLookAndFeel() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected void initSystemColorDefaults(UIDefaults table) {
        // Alternating key and value entries. super is not called, so Metal's own system colour
        // table is not loaded here.
        Object[] colors = {"desktop", pr1, "activeCaption", pr3,
                "activeCaptionText", wht,
                "activeCaptionBorder", blk,
                "inactiveCaption", pr1,
                "inactiveCaptionText", gry,
                "inactiveCaptionBorder", gry,
                "window", interiorWindows,
                "windowBorder", blk,
                "windowText", pr1,
                "menu", evoBlueLight,
                "text", pr1,
                "textText", blk,
                "textHighlight", pr4,
                "textHighlightText", wht,
                "textInactiveText", gry, "control", interiorWindows,
                "controlText", pr1,
                "controlHighlight", pr1HighLight,
                "controlLtHighlight", pr1DownLight,
                "controlShadow", pr2, "controlDkShadow", blk, "scrollbar", pr3,
                "info", wht,
                "infoText", blk
        };
        table.putDefaults(colors);

        // Hex strings rather than colours. They are loaded after putDefaults, so they overwrite
        // desktop, activeCaption and activeCaptionText from above, and desktop ends as #CC5500
        // rather than pr1.
        String[] moreColors = {"desktop", "#CC5500", // Burnt-orange
                "activeCaption", "#FFFFFF", // White
                "activeCaptionText", "#000000", // Black
        };
        // With useNative false, each string is turned into a colour with Color.decode and stored
        // under its key, replacing the earlier value.
        loadSystemColors(table, moreColors, false);
    }

    /**
     * {@inheritDoc}
     */
    protected void initComponentDefaults(UIDefaults table) {
        // Metal's component defaults go in first, so the entries below override only the keys they
        // name and every other key keeps its Metal value.
        super.initComponentDefaults(table);

        // Each border gets its own BorderUIResource wrapper, which marks it as supplied by the
        // look and feel so a later look-and-feel change may replace it. The windowBorder entry
        // near the end replaces the blk value from initSystemColorDefaults, which runs earlier
        // when defaults are built in the usual class, system-colour, component order.
        Object[] components = {"TextField.border", new BorderUIResource(new EvoLightBorder()),
                "TextArea.border", new BorderUIResource(new EvoLightBorder()),
                "PasswordField.border", new BorderUIResource(new EvoLightBorder()),
                "List.border", new BorderUIResource(new EvoLightBorder()),
                "Panel.background", wht,
                "RavaHighlightPanel.background", wht,
                "ScrollPane.border", new BorderUIResource(BorderFactory.createEmptyBorder()),
                "ScrollPane.background", wht,
                "ScrollPane.foreground", pr4,
                "Label.foreground", blc,
                "Label.font", font,
                "Button.foreground", blc,
                "Button.font", font,
                "Button.border", new BorderUIResource(new EvoBorder()),
                "Button.border.color", bbc,
                "Viewport.background", wht,
                "Tree.background", backGray,
                "Tree.foreground", blc,
                "Table.foreground", blc,
                "Table.background", wht,
                "TableHeader.foreground", blc,
                "TableHeader.background", wht,
                "Table.selectionBackground", evoBlueLight,
                "Table.selectionForeground", blc,
                "TextField.background", wht,
                "TextField.foreground", blc,
                "TextField.caretForeground", blc,
                "TextField.font", font,
                "TextArea.background", wht,
                "TextArea.foreground", blc,
                "TextArea.caretForeground", blc,
                "TextPane.background", wht,
                "TextPane.foreground", blc,
                "TextPane.caretForeground", blc,
                "TextPane.border", new BorderUIResource(new EvoLightBorder()),
                "List.background", wht,
                "List.foreground", blc,
                "List.selectionBackground", evoBlueLight,
                "List.selectionForeground", blc,
                "Tree.selectionBackground", evoBlueLight,
                "Tree.selectionForeground", blc,
                "TableHeader.background", wht,
                "Tree.textBackground", backGray,
                "Tree.textForeground", blc,
                "Tree.selectionBorderColor", evoBlueDark,
                "PasswordField.background", wht,
                "PasswordField.foreground", blc,
                "PasswordField.caretForeground", blc,
                "OptionPane.background", wht,
                "OptionPane.foreground", blc,
                "OptionPane.messageForeground", blc,
                "TabbedPane.background", wht,
                "TabbedPane.foreground", blc,
                "CheckBox.background", wht,
                "CheckBox.foreground", blc,
                "RadioButton.foreground", blc,

                "windowBorder", evoBlueLight,

                "MenuBar.background", noColor,
                "Menu.background", noColor
        };
        // Where a key appears twice, such as TableHeader.background, the later entry is the one
        // stored.
        table.putDefaults(components);
    }

    /**
     * {@inheritDoc}
     */
    protected void initClassDefaults(UIDefaults table) {
        // Metal's delegate classes are registered first. The puts below replace the mappings for
        // the keys they name with Evo class names, which are loaded when a component's UI is
        // created.
        super.initClassDefaults(table);

        table.put("ButtonUI", "com.sytaza.util.gui.lnf.evo.EvoButtonUI");
        table.put("PanelUI", "com.sytaza.util.gui.lnf.evo.EvoPanelUI");
        table.put("EvoMenuBarUI", "com.sytaza.util.gui.lnf.evo.EvoMenuBarUI");
        table.put("MenuUI", "com.sytaza.util.gui.lnf.evo.EvoMenuUI");
        table.put("MenuItemUI", "com.sytaza.util.gui.lnf.evo.EvoMenuItemUI");
        table.put("CheckBoxMenuItemUI", "com.sytaza.util.gui.lnf.evo.EvoCheckBoxMenuItemUI");
        table.put("RadioButtonMenuItemUI", "com.sytaza.util.gui.lnf.evo.EvoRadioButtonMenuItemUI");
        table.put("RadioButtonUI", "com.sytaza.util.gui.lnf.evo.EvoRadioButtonUI");
        table.put("CheckBoxUI", "com.sytaza.util.gui.lnf.evo.EvoCheckBoxUI");
        table.put("TreeUI", "com.sytaza.util.gui.lnf.evo.EvoTreeUI");
    }

    /**
     * logs a message.
     *
     * @param       s message to log.
     */
    public static void log(String s) {
        // Writes to standard output with an [EvoLNF] prefix rather than going through a logger.
        System.out.println("[EvoLNF] " + s);
    }
    
    /**
     * Resets color to 0, then scans themes without regard to case; a null name throws
     * NullPointerException on the first comparison.
     */
    public static void setCurrentTheme(String name){
        color = 0;
        for (int i = 0; i < themes.length; i++){
            // Example: "silver" matches themes[3], so color becomes 3 and updateColors(3) loads
            // the grey palette; the loop stops at the first match.
            if (name.equalsIgnoreCase(themes[i])){
                color = i;
                // Only the static fields change here; UIDefaults already built keep the old
                // colours until the look and feel builds its defaults again.
                EvoLNF.updateColors(color);
                break;
            }
        }
    }

}
