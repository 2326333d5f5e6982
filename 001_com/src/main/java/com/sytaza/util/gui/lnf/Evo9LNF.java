/*
 * Builds a Swing look and feel on top of EvoLNF that swaps in its own fonts, menu and tooltip
 * colors, borders and UI delegate classes. When the class loads, the static block picks the first
 * installed family from FONT_NAMES and rescales the two shared fonts. The small font serves
 * buttons, check boxes and menus, and the medium font serves labels, text, lists and tooltips.
 * When UIManager installs an instance, initClassDefaults and initComponentDefaults write these
 * values over the parent's, so the fonts used are those set when the defaults are built. After a
 * font change, update reinstalls the current look and feel so the defaults are rebuilt.
 */
package com.sytaza.util.gui.lnf;

import com.sytaza.util.gui.lnf.evo.EvoLightBorder;
import com.sytaza.util.gui.lnf.evo9.Evo9Border;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;

public class Evo9LNF extends EvoLNF
{

    /**
     * Point sizes of the small and medium fonts. trySetFont converts them to pixels at DPI_FACTOR
     * dots per inch, so 10 becomes round(10*96/72) = 13 and 12 becomes 16.
     */
    public static int sFontSize = 10;
    public static int mFontSize = 12;

    public static int DPI_FACTOR = 96;
    public static String currentFontName = "Monospaced";
    /**
     * Static fields initialize in textual order, so these Monospaced defaults exist before the
     * static block runs. They stay unscaled at 10 and 12, and they remain in force if no name in
     * FONT_NAMES is installed.
     */
    public static Font sFont = new Font(currentFontName, Font.PLAIN, sFontSize);
    public static Font mFont = new Font(currentFontName, Font.PLAIN, mFontSize);
	public static boolean dark=false;

    public static final Color TABLE_HEADER_GRADIENT_START = new Color(241, 243, 243);
    public static final Color TABLE_HEADER_GRADIENT_END = new Color(200, 201, 202);
    public static final Color TABLE_HEADER_BORDER_GRADIENT_START = new Color(134, 134, 134);
    public static final Color TABLE_HEADER_BORDER_GRADIENT_END = new Color(144, 145, 146);

    public static final Color MENUITEM_ROLLOVER_BACKGROUND = new Color(231, 235, 242);
    public static final Color MENU_BORDER = new Color(211, 215, 222);
    public static final Color SHADE = new Color(0, 0, 0);
    /**
     * BG and FG are computed once when the class loads, while dark is still false, giving a white
     * background and a black foreground. Assigning dark later leaves them as they are.
     */
    public static final Color BG = (dark?new Color(0,0,0):new Color(255, 255, 255));
    public static final Color FG = (dark?new Color(255, 255, 255):new Color(0, 0, 0));


    public static final String[] FONT_NAMES = { "Calibri", "Verdana", "Tahoma", "Monospaced" };


    static
    {
        for (int y = 0; y < FONT_NAMES.length; y++)
        {
            // Stops at the first family that trySetFont finds, so earlier names take priority over
            // later ones.
            if (trySetFont(FONT_NAMES[y])) break;
        }
    }

    /**
     * These are instance fields, so each look-and-feel instance wraps its own borders.
     * BorderUIResource lets a later look and feel replace them on components.
     */
    public BorderUIResource border = new BorderUIResource(new Evo9Border());
    public BorderUIResource lborder = new BorderUIResource(new EvoLightBorder(false));

    /**
     * Convert the specified font size from pt to pixels
     *
     * @param fontSize
     * @return int
     */
    private static int getAdaptedFontSize(int fontSize)
    {
        try
        {
            // Points are 1/72 inch, so pixels = points * DPI_FACTOR / 72, rounded to the nearest
            // int.
            return (int) Math.round((double) fontSize * (double) DPI_FACTOR / (double) 72);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return fontSize;
        }
    }

    public static boolean trySetFont(String fontName)
    {
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        final String[] availableFontList = ge.getAvailableFontFamilyNames();

        // Scans the installed family names, printing each one, until it finds a case-insensitive
        // match. The Font is built with the caller's spelling, not the family's.
        for (int x = 0; availableFontList != null && x < availableFontList.length; x++)
        {
            final String fontFamilyName = availableFontList[x];
            System.out.println("available font: " + fontFamilyName);

            if (fontFamilyName.equalsIgnoreCase(fontName))
            {

                sFont = new Font(fontName, Font.PLAIN, getAdaptedFontSize(sFontSize));
                mFont = new Font(fontName, Font.PLAIN, getAdaptedFontSize(mFontSize));
                currentFontName = fontName;

                return true;
            }
        }

        // On no match, sFont, mFont and currentFontName are left untouched.
        return false;
    }

    public static void update()
    {
        try
        {
            // Re-installing the current look and feel makes UIManager rebuild its defaults, which
            // is how new values of sFont and mFont reach the defaults table.
            javax.swing.UIManager.setLookAndFeel(UIManager.getLookAndFeel());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void updateColors(int color)
    {
        EvoLNF.updateColors(color);
    }

    protected void initComponentDefaults(UIDefaults table)
    {
        // Parent defaults go in first, so the entries below overwrite any that share a key.
        super.initComponentDefaults(table);

        // Keys and values alternate, so the array length must stay even. Fonts are read here, when
        // the defaults are built, so a later trySetFont has no effect until update runs.
        final Object[] components =
            {
                    "Button.border", border,
                    "Button.font", sFont,
                    "CheckBox.font", sFont,
                    "ComboBox.font", mFont,
                    "ComboBox.opaque", Boolean.FALSE,
                    "ComboBox.border", lborder,
                    "Label.font", mFont,
                    "Label.foreground", FG,
                    "TextField.font", mFont,
                    "TextArea.font", mFont,
                    "TextPane.font", mFont,
                    "List.font", mFont,
                    "RadioButton.font", sFont,

                    "Menu.font", sFont,
                    "Menu.selectionBackground", MENUITEM_ROLLOVER_BACKGROUND,
                    "Menu.selectionBorder", null,
                    "Menu.border", null,
                    "Menu.borderPainted", Boolean.FALSE,
                    "Menu.foreground", FG,

                    "MenuBar.font", sFont,
                    "MenuBar.selectionBackground", MENUITEM_ROLLOVER_BACKGROUND,
                    "MenuBar.selectionBorder", null,

                    "PopupMenu.font", sFont,
                    "PopupMenu.background", BG,
                    "PopupMenu.selectionBackground", MENUITEM_ROLLOVER_BACKGROUND,
                    "PopupMenu.foreground", FG,
                    "PopupMenu.border", new LineBorder(MENU_BORDER, 1),

                    "MenuItem.font", sFont,
                    "MenuItem.selectionBackground", MENUITEM_ROLLOVER_BACKGROUND,
                    "MenuItem.selectionBorder", null,
                    "MenuItem.background", BG,
                    "MenuItem.foreground", FG,
                    "MenuItem.border", null,

                    "RadioButtonMenuItem.font", sFont,
                    "RadioButtonMenuItem.selectionBackground", MENUITEM_ROLLOVER_BACKGROUND,
                    "RadioButtonMenuItem.selectionBorder", null,
                    "RadioButtonMenuItem.background", BG,
                    "RadioButtonMenuItem.border", null,
                    "RadioButtonMenuItem.foreground", FG,

                    "CheckBoxMenuItem.font", sFont,
                    "CheckBoxMenuItem.selectionBackground", MENUITEM_ROLLOVER_BACKGROUND,
                    "CheckBoxMenuItem.selectionBorder", null,
                    "CheckBoxMenuItem.background", BG,
                    "CheckBoxMenuItem.border", null,
                    "CheckBoxMenuItem.foreground", FG,

                    "SplitPane.opaque", Boolean.FALSE,
                    "Panel.opaque", Boolean.FALSE,
                    "OptionPane.opaque", Boolean.FALSE,
                    "ScrollPane.opaque", Boolean.FALSE,
                    "TextField.opaque", Boolean.FALSE,

                    "ToolTip.font", mFont,
                    "ToolTip.border", lborder,
                    "ToolTip.borderInactive", lborder,
                    "ToolTip.backgroundInactive", BG,
                    "ToolTip.foregroundInactive", FG,
                    "ToolTip.foreground", FG,
                    "ToolTip.hideAccelerator", Boolean.FALSE,

                    "infoText", BG,
                    "ToolTipManager.enableToolTipMode", "activeApplication",
            };

        // putDefaults removes a key whose value is null, so the null borders drop whatever the
        // parent set for those menu keys.
        table.putDefaults(components);

    }

    public String getName()
    {
        return "AuricEvo9LookAndFeel";
    }

    public String getID()
    {
        return "AuricEvo9LookAndFeel";
    }

    public String getDescription()
    {
        return "AuricEvo9LookAndFeel";
    }

    /**
     * UIManager.setLookAndFeel rejects a look and feel that reports false here, so returning true
     * allows installation on any platform.
     */
    public boolean isSupportedLookAndFeel()
    {
        return true;
    }

    public boolean isNativeLookAndFeel()
    {
        return false;
    }

    protected void initClassDefaults(UIDefaults table)
    {
        // Each entry maps a component's UI class ID to the delegate class name that UIManager
        // loads by reflection when such a component gets its UI. A later put for the same key
        // replaces the earlier one.
        super.initClassDefaults(table);

        table.put("ButtonUI", "com.sytaza.util.gui.lnf.evo9.Evo9ButtonUI");
        table.put("PanelUI", "com.sytaza.util.gui.lnf.evo9.Evo9PanelUI");
        table.put("CheckBoxUI", "com.sytaza.util.gui.lnf.evo9.Evo9CheckBoxUI");
        table.put("LabelUI", "com.sytaza.util.gui.lnf.evo9.Evo9LabelUI");
        table.put("SplitPaneUI", "com.sytaza.util.gui.lnf.evo9.Evo9SplitPaneUI");
        table.put("ScrollPane", "com.sytaza.util.gui.lnf.evo9.Evo9ScrollPaneUI");
        table.put("CheckBoxUI", "com.sytaza.util.gui.lnf.evo9.Evo9CheckBoxUI");
        table.put("TableHeaderUI", "com.sytaza.util.gui.lnf.evo9.Evo9TableHeaderUI");
        table.put("ProgressBarUI", "com.sytaza.util.gui.lnf.evo9.Evo9ProgressBarUI");

        // All three menu item kinds share one delegate class.
        table.put("MenuItemUI", "com.sytaza.util.gui.lnf.evo9.Evo9MenuItemUI");
        table.put("CheckBoxMenuItemUI", "com.sytaza.util.gui.lnf.evo9.Evo9MenuItemUI");
        table.put("RadioButtonMenuItemUI", "com.sytaza.util.gui.lnf.evo9.Evo9MenuItemUI");

        table.put("MenuUI", "com.sytaza.util.gui.lnf.evo9.Evo9MenuUI");
        table.put("ScrollPaneUI", "com.sytaza.util.gui.lnf.evo9.Evo9ScrollPaneUI");

        table.put("TextFieldUI", "com.sytaza.util.gui.lnf.evo9.Evo9TextFieldUI");
        table.put("ComboBoxUI", "com.sytaza.util.gui.lnf.evo9.Evo9ComboBoxUI");
        table.put("ToolTipUI", "com.sytaza.util.gui.lnf.evo9.Evo9ToolTipUI");

    }

    public static void log(String str)
    {
        System.out.println("[Evo9LNF] " + str);
    }
}
