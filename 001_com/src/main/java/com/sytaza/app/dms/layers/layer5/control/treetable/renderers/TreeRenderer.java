/*
 * Draws the tree column of a tree table. For each cell, getTableCellRendererComponent reads the
 * row's attributes from the TreeTableWrapper model and builds the label text and icon list from
 * the header configuration. It stores the results in one shared TreeRendererComponent, which it
 * returns for every cell. That component's paint draws, in order: the background, an optional diff
 * band, the lock checkbox on root rows, indentation images picked from the comma-separated path,
 * the expand/collapse toggle, the configured icons, a baseline or virtual side strip, and coloured
 * state stripes at the right edge. The text is a RavaLabel child that paint places after the
 * indentation and icons. Because the component and label are reused, each call overwrites every
 * per-row field, and setRelationView switches the toggle images and virtual style for all later
 * cells.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaBackground;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <p> Renderer for the column where the tree is rendered.</p>
 */


@SuppressWarnings("serial")
public class TreeRenderer implements TableCellRenderer {

    /**
     * Single component returned for every cell, so whatever a call does not overwrite carries over
     * from the previous row.
     */
    private final TreeRendererComponent component = new TreeRendererComponent();
    /**
     * Child of the component that shows the cell text; paint positions it by hand because the
     * component has no layout manager.
     */
    private final MyRendererRavaLabel label = new MyRendererRavaLabel("");
    /**
     * Supplies the baseline class and highlight text per row, and is passed to the shared renderer
     * update.
     */
    private RavaDataTable rdt;

    /**
     * Collapsed and expanded toggle images; not final because setRelationView may swap them for
     * view-specific variants.
     */
    private ImageIcon plus = RavaImage.getImageIcon("themes/evo9/TreeCollapsedIcon.png");
    private ImageIcon minus = RavaImage.getImageIcon("themes/evo9/TreeExpandedIcon.png");
    private final ImageIcon plusBaseline = RavaImage.getImageIcon("themes/evo9/BaselineTreeCollapsedIcon.png");
    private final ImageIcon minusBaseline = RavaImage.getImageIcon("themes/evo9/BaselineTreeExpandedIcon.png");
    /**
     * Checked and unchecked checkbox images that show the locked state on root rows.
     */
    private final ImageIcon selected = RavaImage.getImageIcon("experience/basic_foundation/16x16/plain/checkbox.png");
    private final ImageIcon unselected = RavaImage.getImageIcon("experience/basic_foundation/16x16/plain/checkbox_unchecked.png");
    private final ImageIcon editIcon = RavaImage.getImageIcon("experience/software_graphics_media/16x16/plain/ballpen.png");
    /**
     * Shared 16x16 blank icon used where a configured icon cannot be resolved, so later icons keep
     * their positions.
     */
    private static final Icon myEmpty = new MyEmptyIcon();
    /**
     * Indentation images indexed by the numbers in a row's path attribute, so each path entry
     * after the first must be 0 to 3.
     */
    private static final ImageIcon[] treeIconsBasic = {
            RavaImage.getImageIcon("ajax/tree_bg_0.png"),
            RavaImage.getImageIcon("ajax/tree_bg_1.png"),
            RavaImage.getImageIcon("ajax/tree_bg_2.png"),
            RavaImage.getImageIcon("ajax/tree_bg_3.png"),
    };
    /**
     * Indentation set used when the row has a baseline class.
     */
    private static final ImageIcon[] treeIconsBaseline = {
            RavaImage.getImageIcon("ajax/tree_bg_baseline_0.png"),
            RavaImage.getImageIcon("ajax/tree_bg_baseline_1.png"),
            RavaImage.getImageIcon("ajax/tree_bg_baseline_2.png"),
            RavaImage.getImageIcon("ajax/tree_bg_baseline_3.png"),
    };
    /**
     * Indentation set used once setRelationView has switched the renderer to a virtual view.
     */
    private static final ImageIcon[] treeIconsVirtual = {
            RavaImage.getImageIcon("ajax/tree_bg_virtual_0.png"),
            RavaImage.getImageIcon("ajax/tree_bg_virtual_1.png"),
            RavaImage.getImageIcon("ajax/tree_bg_virtual_2.png"),
            RavaImage.getImageIcon("ajax/tree_bg_virtual_3.png"),
    };

    private static ImageIcon defaultBaselineSideColor = RavaImage.getImageIcon("themes/evo9/BaselineSide_Default.png");
    /**
     * Lower-cased baseline class to side image, filled once by initBaselineSides and shared by all
     * instances.
     */
    private static HashMap<String, ImageIcon> baselineSideColors;
    /**
     * Current indentation set; paint picks it per row and puts the basic set back at the end.
     */
    private ImageIcon[] treeIcons = treeIconsBasic;
    /**
     * Label fonts: plain for unchanged rows, bold for added or changed rows, struck through for
     * removed rows; static, so each new instance replaces them with fonts derived from its own
     * label.
     */
    private static Font plain, overstrike, added;
    /**
     * Set by setRelationView; makes paint use the virtual indentation set and draw a 7-pixel strip
     * at the left edge.
     */
    private boolean virtual;
    /**
     * Holds only the strikethrough attribute used to derive the overstrike font.
     */
    Map<TextAttribute, Boolean> fontAttributes = new HashMap<TextAttribute, Boolean>();


    /**
     * <p> Constructs a new default tree old-style table renderer.</p>
     */

    public TreeRenderer(RavaDataTable rdt) {
        // Null layout because paint sets the label bounds itself from xCord.
        this.rdt = rdt;
        component.setLayout(null);
        component.setOpaque(true);
        component.add(label);
        label.setOpaque(true);
        // All three fonts derive from the label's default font; the only differences are
        // strikethrough and bold.
        fontAttributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        plain = label.getFont();
        overstrike = label.getFont().deriveFont(fontAttributes);
        added = label.getFont().deriveFont(Font.BOLD);
        // Loads baseline side images on first construction only; later instances find the map
        // already built.
        initBaselineSides();
    }


    /**
     * <p> Offers the tree cell as a renderer component.</p>
     *
     * @param table      table the cell belongs to
     * @param value      value of the cell
     * @param isSelected whether this cell is selected
     * @param hasFocus   whether this cell is in a focused row
     * @param row        the row to which the cell belongs
     * @param column     the column to which the cell belongs
     * @return          the tree renderer component
     */


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The table model must be a TreeTableWrapper; any other model fails this cast.
        TreeTableWrapper modelWrapper = (TreeTableWrapper) table.getModel();
        RavaRavaDataData headerConf = modelWrapper.getHeaderConfiguration(false);
        RavaRavaDataData rrdd = modelWrapper.getRow(row);
        // A row without data returns the component unchanged, still holding the previous cell's
        // state.
        if (rrdd == null)
            return component;
        boolean isLeaf = rrdd.getBooleanAttribute("isleaf", false);

        // Cleared before getText runs, because getText sets diffed as a side effect when it finds
        // a differing value.
        component.diffed = false;
        // For a row whose DIFF_MODE is REMOVED, text and icons come from the DIFF record rather
        // than from the row itself.
        boolean fromDiff = rrdd != null && rrdd.get("DIFF") != null && rrdd.get("DIFF_MODE") != null && rrdd.get("DIFF_MODE").getSearchValue() != null && rrdd.get("DIFF_MODE").getSearchValue().equals("REMOVED");
        // With a DIFF record, the row counts as a leaf only if both it and the DIFF record are
        // leaves; a DIFF record without the attribute counts as a leaf.
        component.isLeaf = rrdd.get("DIFF") != null ? ((RavaRavaDataData) rrdd.get("DIFF")).getBooleanAttribute("isleaf", true) && isLeaf : isLeaf;

        String labelText = getText(headerConf, fromDiff ? (RavaRavaDataData) rrdd.get("DIFF") : rrdd);
        component.icons = getIcons(headerConf, fromDiff ? (RavaRavaDataData) rrdd.get("DIFF") : rrdd);

        // Bounds are set here because paint centres images vertically and places stripes from
        // getWidth and getHeight.
        component.setBounds(table.getCellRect(row, column, false));

        // Path entries after the first select indentation images; the entry count also sets the
        // indentation depth.
        component.parts = rrdd.getAttribute("path").split(",");
        component.baseline = rdt.getBaselineClass(row);
        component.opened = rrdd.getBooleanAttribute("opened", false);
        component.locked = rrdd.getBooleanAttribute("locked", false);

        component.added = rrdd.getBooleanAttribute("added", false);
        component.removed = rrdd.getBooleanAttribute("marked_for_removal", false) || rrdd.getBooleanAttribute("removed", false);
        component.edited = rrdd.get("EDITED") != null || (rrdd.getLinkData("EDITED") != null && !component.added);
        component.inEditMode = rrdd.getAttribute("edit_event", null) != null;

        component.editedStructure = modelWrapper.hasEditInStructure(rrdd) || modelWrapper.hasEditedLinkAttributesInStructure(rrdd);

        // Only top-level rows, whose path has a single entry, show the lock checkbox.
        component.drawLock = component.parts.length == 1;

        // Text start is one 16-pixel slot per icon and per path entry, plus two more slots; for
        // example, 2 icons and path "0,1,2" give 32 + 48 + 32 = 112, and paint puts the label at
        // 120.
        int xCord = component.icons.length * 16 + component.parts.length * 16 + 16 + 16;
        component.xCord = xCord;
        component.noPerm = true;

        if (component.noPerm) {
            label.setForeground(Color.RED);
        }

        // Removed or marked_for_removal wins and gives the struck-through font; otherwise added,
        // modified or an edit anywhere in the structure gives bold; else plain.
        label.setFont(!rrdd.getBooleanAttribute("removed", false) && !rrdd.getBooleanAttribute("marked_for_removal", false) ? (!rrdd.getBooleanAttribute("added", false) && !rrdd.getBooleanAttribute("modified", false) && !component.editedStructure ? plain : added) : overstrike);
        label.changeText(labelText);
        // The same state update is applied to the label and to its container, so both get the
        // row's selection and focus handling.
        RavaDataTableCellRenderer.updateRendererComponent(isSelected, hasFocus, row, labelText, label, rrdd, rdt);
        RavaDataTableCellRenderer.updateRendererComponent(isSelected, hasFocus, row, labelText, component, rrdd, rdt);
        // Section highlighting text
        String highlight = rdt.getHighLightText();
        if (highlight != null) {
            highlight = highlight.trim();
            if (highlight.length() > 0) {
                // The trimmed highlight term and a yellow-background font tag pair go to
                // StringTools.siege; a non-null result replaces the label text, wrapped in HTML
                // that keeps it on one line.
                String sieged = StringTools.siege(label.getText(), highlight, "<font bgcolor='#FFFF66'>", "</font>", true);
                if (sieged != null)
                    label.changeText("<html><div style='white-space:nowrap;'>" + sieged + "</div></html>");
            }
        }
        // End section

        return component;
    }

    /**
     * <p> Returns the text content of the cell.</p>
     *
     * @param conf       header configuration
     * @param rowData    the row data
     * @return          the text cntent
     */

    private String getText(RavaRavaDataData conf, RavaRavaDataData rowData) {
        // Text columns from the main header come first; columns from the linked header follow,
        // read from the row's link data.
        StringBuilder sb = new StringBuilder();
        Iterator<RavaData> iter = conf.iterator();
        getText(rowData, sb, iter);
        if (conf.getLink() != null) {
            iter = conf.getLink().iterator();
            getText(rowData.getLink(), sb, iter);
        }
        return sb.toString();
    }


    /**
     * <p> Constructs the text content of the cell.</p>
     *
     * @param rowData   row data
     * @param sb        string builder to be used for constructing the text (OUT)
     * @param iter      iterator over the header data
     */

    private void getText(RavaRavaDataData rowData, StringBuilder sb, Iterator<RavaData> iter) {
        // Only header entries whose search value is "text", in any case, contribute; null entries
        // and entries without a search value are skipped.
        while (iter.hasNext()) {
            RavaData rd = iter.next();
            if (rd == null)
                continue;
            if (rd.getSearchValue() == null)
                continue;
            if (rd.getSearchValue().equalsIgnoreCase("text") == true) {
                try {
                    // The column value is fetched with fuzzyGet under the header entry's name.
                    sb.append(RavaDataRenderer.getRenderedString(rowData.fuzzyGet(rd.getName()), false));
                    if (rowData.get("DIFF") != null && ((RavaRavaDataData) rowData.get("DIFF")).get(rd.getName()) != null) {

                        RavaRavaDataData diff = (RavaRavaDataData) rowData.get("DIFF");

                        // Column name with a leading "seacri_" and then "custom_" stripped, so
                        // "SeaCri_Title" becomes "title" for the cols_to_include check.
                        String name = rd.getName().toLowerCase();
                        if (name.startsWith("seacri_"))
                            name = name.substring(7);
                        if (name.startsWith("custom_"))
                            name = name.substring(7);

                        String colsToInclude = diff.getAttribute("cols_to_include");
                        RavaData rdDiff = diff.get(rd.getName());
                        // The old value is shown only if cols_to_include is "--all--" or contains
                        // the stripped name as a substring; a missing cols_to_include hides all
                        // diffs.
                        if (colsToInclude == null || colsToInclude.indexOf(name) < 0 && !colsToInclude.equals("--all--")) {
                            rdDiff = null;
                        }

                        if (rdDiff != null && !rdDiff.equals(rowData.get(rd.getName()))) {
                            // A differing old value is appended after "<=", giving for example
                            // "Draft<=Released".
                            sb.append("<=" + rdDiff.getSearchValue());
                            RavaData diffMode = rowData.get("DIFF_MODE");
                            // The yellow diff band is requested only when DIFF_MODE is absent or
                            // equals DIFF.
                            if (diffMode == null || (diffMode.getSearchValue() != null && diffMode.getSearchValue().equals("DIFF"))) {
                                component.diffed = true;
                            }
                        }
                    }
                    // Every text column is followed by its separator attribute, a space by
                    // default, so the result ends with a separator.
                    sb.append(rd.getAttribute("separator", " "));
                } catch (Exception e) {
                    // A failure in one column is printed and skipped, including that column's
                    // separator, and the other columns still render.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * <p> Returns the icons content of the cell.</p>
     *
     * @param conf      header configuration
     * @param rowData   row data
     * @return          the icons content
     */

    private Icon[] getIcons(RavaRavaDataData conf, RavaRavaDataData rowData) {
        // Icons from the main header come first, then those from the linked header, matching the
        // order getText uses.
        ArrayList<Icon> list = new ArrayList<Icon>();
        Iterator<RavaData> iter = conf.iterator();
        getIcons(rowData, list, iter);
        if (conf.getLink() != null) {
            iter = conf.getLink().iterator();
            getIcons(rowData.getLink(), list, iter);
        }
        return list.toArray(new Icon[list.size()]);
    }

    /**
     * <p> Constructs the icons content of the cell.</p>
     *
     * @param rowData   row data
     * @param list      array to be used for constructing the icons (OUT)
     * @param iter      iterator over the header data
     */

    private void getIcons(RavaRavaDataData rowData, ArrayList<Icon> list, Iterator<RavaData> iter) {
        while (iter.hasNext()) {
            RavaData rd = iter.next();
            if (rd == null)
                continue;
            if (rd.getSearchValue() == null)
                continue;
            if (rd.getSearchValue().equalsIgnoreCase("icon") == true) {
                // When the linked row data is missing, the blank icon still reserves the slot.
                if (rowData == null) {
                    list.add(myEmpty);
                    continue;
                }
                String prfx = getPrefix(rd.getName());
                // The image name is looked up through Messages with the key prefix + column value
                // + ".image", for example "Status_" + value + ".image".
                String imageName = Messages.get((prfx != null ? prfx : "") + rowData.fuzzyGet(rd.getName()) + ".image");
                Icon icon = RavaImage.getImageIcon(imageName);
                if (icon != null) {
                    list.add(icon);
                    continue;
                }
                // An unresolved image falls back to the blank icon, so the icon count always
                // equals the number of icon columns.
                list.add(myEmpty);
            }
        }
    }

    /**
     * <p> Returns the image key prefix for the given column name:
     * <tt>Class_</tt>, <tt>Status_</tt>, <tt>List_</tt> or an empty string.</p>
     *
     * @param name  name of the column
     * @return      the prefix corresponding to this name
     */

    private String getPrefix(String name) {
        if (name == null)
            return "";
        String s = name.toLowerCase();
        // Entries 33, 7 and 6 of SEARCH_GUI_NAME are compared against the lower-cased name in that
        // order, before the custom type is checked; custom type 5 gives "List_".
        int type = DMSConstants.getCustomType(name);
        if (s.startsWith(DMSConstants.SEARCH_GUI_NAME[33].toLowerCase()))
            return "Class_";
        if (s.startsWith(DMSConstants.SEARCH_GUI_NAME[7].toLowerCase()) || s.startsWith(DMSConstants.SEARCH_GUI_NAME[6].toLowerCase()))
            return "Status_";
        if (type == 5)
            return "List_";
        return "";
    }

    /**
     * <p> Sets a view that is to be used for rendering the tree structure.</p>
     *
     * @param s name of this view or <tt>null</tt> if the basic view is to be used
     */

    public void setRelationView(String s) {
        // A null or empty name leaves the current images and mode untouched, so a renderer cannot
        // be switched back to the basic view this way.
        if (s != null && s.length() > 0) {
            plus = RavaImage.getImageIcon("themes/evo9/TreeCollapsedIcon_" + s + ".png");
            minus = RavaImage.getImageIcon("themes/evo9/TreeExpandedIcon_" + s + ".png");
            // A view image that is missing or has zero size falls back to the default toggle
            // image.
            if (plus == null || plus.getIconWidth() == 0 || plus.getIconHeight() == 0) {
                plus = RavaImage.getImageIcon("themes/evo9/TreeCollapsedIcon.png");
            }
            if (minus == null || minus.getIconWidth() == 0 || minus.getIconHeight() == 0) {
                minus = RavaImage.getImageIcon("themes/evo9/TreeExpandedIcon.png");
            }
            virtual = true;
            treeIcons = treeIconsVirtual;
        }
    }

    /**
     * <p> Initialize baseline icons to to be used for the baseline.</p>
     */

    private static void initBaselineSides() {
        // The map is built once per class; the null check keeps later renderers from rebuilding
        // it.
        if (baselineSideColors != null) return;
        ArrayList<String> baselineClasses = TreeTableMediator.getBaselineClasses();
        System.out.println("baseline classes " + baselineClasses);
        if (baselineClasses == null || baselineClasses.isEmpty()) {
            baselineSideColors = new HashMap<String, ImageIcon>(0);
            return;
        }
        baselineSideColors = new HashMap<String, ImageIcon>(baselineClasses.size());
        Iterator<String> iter = baselineClasses.iterator();
        while (iter.hasNext()) {
            String s = iter.next();
            String fileName = Messages.get("BslSde_Class_" + s);
            // When Messages returns the key unchanged, there is no configured image name, so the
            // default side image is used.
            if (fileName.equals("BslSde_Class_" + s) == false) {
                // Keys are lower-cased here and paint lower-cases the baseline class before
                // lookup, so the match ignores case.
                baselineSideColors.put(s.toLowerCase(), RavaImage.getImageIcon(fileName));
            } else {
                baselineSideColors.put(s.toLowerCase(), defaultBaselineSideColor);
            }
        }
        System.out.println("baseline side color images " + baselineSideColors);

    }


    /**
     * <p> A component used for rendering of the cells.</p>
     */

    private class TreeRendererComponent extends JComponent implements RavaBackground {
        /**
         * Per-row state copied in by getTableCellRendererComponent just before the component is
         * painted.
         */
        String[] parts;
        boolean isLeaf;
        String baseline;
        boolean opened;
        boolean locked;
        boolean drawLock;
        boolean added;
        boolean edited;
        boolean removed;
        boolean inaccurate;
        int xCord;
        Icon[] icons;
        /**
         * Colour and height of the band drawn near the bottom of the cell; once set it stays until
         * something sets it again.
         */
        Color halfPaintColor;
        int halfPaintHeight;
        boolean diffed = false;
        private boolean noPerm;
        boolean editedStructure;
        private boolean inEditMode;

        /**
         * <p> Paints the cell.</p>
         *
         * @param g the <code>Graphics</code> context in which to paint.
         */

        public void paint(Graphics g) {

            Graphics2D g2 = (Graphics2D) g;
            // The label is vertically centred and starts 8 pixels after xCord at its preferred
            // size.
            label.setBounds(xCord + 8, getHeight() / 2 - label.getPreferredSize().height / 2, label.getPreferredSize().width, label.getPreferredSize().height);

            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());

            if (diffed) {
                setHalfPaint(RavaDataTableCellRenderer.colorYellow);
                setHalfHeight(8);
            }
            if (halfPaintColor != null) {
                super.paint(g);
                g.setColor(halfPaintColor);
                Rectangle r = g.getClipBounds();
                g.setColor(halfPaintColor);
                // With a 20-pixel clip at y 0 and height 8, the solid band covers y 10 to 16, and
                // the translucent lines cover y 9 to 10 and 16 to 17.
                g.fillRect(r.x, r.y + r.height - halfPaintHeight - 2, r.width, halfPaintHeight - 1);
                g.setColor(new Color(halfPaintColor.getRed(), halfPaintColor.getGreen(), halfPaintColor.getBlue(), 100));
                g.fillRect(r.x, r.y + r.height - halfPaintHeight - 3, r.width, 2);
                g.fillRect(r.x, r.y + r.height - 4, r.width, 2);
                boolean b = isOpaque();
                // A second, non-opaque paint puts the children on top of the band without
                // repainting a background over it; the opaque flag is then restored.
                setOpaque(false);
                super.paint(g);
                setOpaque(b);
            } else {
                super.paint(g);
            }


            // Baseline rows take precedence over the virtual view.
            if (baseline != null) {
                treeIcons = treeIconsBaseline;
            } else if (virtual) {
                treeIcons = treeIconsVirtual;
            } else treeIcons = treeIconsBasic;

            if (drawLock) {
                g2.drawImage(locked ? selected.getImage() : unselected.getImage(), 16, getHeight() / 2 - selected.getIconHeight() / 2, null);
            }
            int x;
            // Path entry x, from the second on, draws at x*16+16; for path "0,2,1", treeIcons[2]
            // goes at 32 and treeIcons[1] at 48.
            for (x = 1; x < parts.length; x++) {
                int i = Integer.parseInt(parts[x]);
                g2.drawImage(treeIcons[i].getImage(), x * 16 + 16, getHeight() / 2 - treeIcons[i].getIconHeight() / 2, null);
            }
            // After the loop, x equals the number of path entries, so the toggle sits one slot
            // past the last indentation image, shifted one pixel left.
            if (!isLeaf) {
                if (baseline != null) {
                    g2.drawImage(opened ? minusBaseline.getImage() : plusBaseline.getImage(), x * 16 + 16 - 1, getHeight() / 2 - minusBaseline.getIconHeight() / 2, null);
                    if (opened) {
                        // An open node also gets treeIcons[1] drawn just below its toggle.
                        g2.drawImage(treeIcons[1].getImage(), x * 16 + 16, getHeight() / 2 + minusBaseline.getIconHeight() / 2 + 3, null);
                    }
                } else {
                    g2.drawImage(opened ? minus.getImage() : plus.getImage(), x * 16 + 16 - 1, getHeight() / 2 - minus.getIconHeight() / 2, null);
                    if (opened) {
                        g2.drawImage(treeIcons[1].getImage(), x * 16 + 16, getHeight() / 2 + minus.getIconHeight() / 2 + 3, null);
                    }
                }
            }

            for (int i = 0; icons != null && i < icons.length; i++) {
                // Icon i is drawn at parts.length*16 + i*width + 32, using its own width; with 3
                // path entries the first icon is at x 80.
                icons[i].paintIcon(this, g2, parts.length * 16 + icons[i].getIconWidth() * i + 16 + 16,
                        getHeight() / 2 - icons[i].getIconHeight() / 2);
            }

            if (baseline != null) {

                {
                    ImageIcon i = baselineSideColors.get(baseline.toLowerCase());
                    // The side image is repeated downwards from the top, one image height at a
                    // time, to fill the cell height.
                    for (int y = 0; y < getHeight(); y += i.getIconHeight()) {
                        g2.drawImage(i.getImage(), 0, y, null);
                    }
                }

            } else if (virtual) {
                // The virtual strip uses whichever colour was last set on the graphics context.
                g2.fillRect(0, 0, 7, getHeight());
            }

            int primary = 242;
            int secondary = 91;
            int plus = 1;
            // State stripes are 7 pixels wide and stack inward from the right edge: added takes
            // the outermost slot, then removed, then edited; an edited but not added or removed
            // row uses the outermost slot.
            if (added) {
                g2.setColor(new Color(secondary, primary, secondary));
                g2.fillRect(getWidth() - 7 * plus, 0, 7, getHeight());
                plus += 1;
            }
            if (removed) {
                g2.setColor(new Color(primary, secondary, secondary));
                g2.fillRect(getWidth() - 7 * plus, 0, 7, getHeight());
                plus += 1;
            }
            if (edited) {
                g2.setColor(new Color(secondary, secondary, primary));
                g2.fillRect(getWidth() - 7 * plus, 0, 7, getHeight());
            }

            // The basic set is put back so the shared field does not carry this row's choice into
            // the next paint.
            treeIcons = treeIconsBasic;
        }


        /* (non-Javadoc)
         * @see com.sytaza.util.gui.RavaBackground#setHalfPaint(java.awt.Color)
         */

        public void setHalfPaint(Color color) {
            halfPaintColor = color;
        }

        /* (non-Javadoc)
         * @see com.sytaza.util.gui.RavaBackground#getHalfPaint()
         */

        public Color getHalfPaint() {
            return halfPaintColor;
        }

        /* (non-Javadoc)
         * @see com.sytaza.util.gui.RavaBackground#setHalfHeight(int)
         */

        public void setHalfHeight(int y) {
            halfPaintHeight = y;
        }

        /* (non-Javadoc)
         * @see com.sytaza.util.gui.RavaBackground#getHalfHeight()
         */

        public int getHalfHeight() {
            return halfPaintHeight;
        }
    }

    /**
     * <p> Fake icon to be used for layout purposes.</p>
     */

    private static class MyEmptyIcon implements Icon {

        /**Paints the icon
         *
         * @param c     the component to which the icon belongs
         * @param g     the graphics context used for painting
         * @param x     the x coordinate for painting
         * @param y     the y coordinate for painting
         */

        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        /**Returns width of the icon.
         *
         * @return      width of the icon
         */

        public int getIconWidth() {
            // Same 16-pixel size as the real icons, so a blank icon takes up exactly one slot.
            return 16;
        }

        /**Returns height of the icon.
         *
         * @return      height of the icon
         */

        public int getIconHeight() {
            return 16;
        }

    }

    /**
     * <p> Renderer implemented as a {@link RavaLabel} to be used for the cell text rendering.</p>
     */

    private class MyRendererRavaLabel extends RavaLabel {

        /**
         * <p> Constructs a new renderer.</p>
         *
         * @param s default text
         */

        public MyRendererRavaLabel(String s) {
            super(s);
        }


        /**
         * <p> Paints the label.</p>
         *
         * @param g the <code>Graphics</code> context in which to paint.
         */

        public void paint(Graphics g) {
            // Applies the same bottom band as the container, using the container's colour and
            // height, so the band continues under the text.
            if (component.diffed) {
                setHalfPaint(RavaDataTableCellRenderer.colorYellow);
                setHalfHeight(8);
            }
            if (component.halfPaintColor != null) {
                g.setColor(component.halfPaintColor);
                Rectangle r = g.getClipBounds();
                g.setColor(component.halfPaintColor);
                g.fillRect(r.x, r.y + r.height - component.halfPaintHeight - 2, r.width, component.halfPaintHeight - 1);
                g.setColor(new Color(component.halfPaintColor.getRed(), component.halfPaintColor.getGreen(), component.halfPaintColor.getBlue(), 100));
                g.fillRect(r.x, r.y + r.height - component.halfPaintHeight - 3, r.width, 2);
                g.fillRect(r.x, r.y + r.height - 4, r.width, 2);
                boolean b = isOpaque();
                setOpaque(false);
                super.paint(g);
                setOpaque(b);
            } else {
                super.paint(g);
            }
        }
    }
}
