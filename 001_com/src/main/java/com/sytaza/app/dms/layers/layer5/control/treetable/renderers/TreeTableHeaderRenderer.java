/*
 * Renders the tree table's column headers. A "GuiTxt_Locked" column gets a pin-style checkbox
 * showing the select-all state, and a "GuiTxt_Changed" column gets its translated caption. Other
 * columns get a display name. For columns with the link prefix, that name comes from Messages with
 * the prefix and the column, and any "custom_" is removed. For other columns it comes from
 * DMSConstants.getRealName, except the type tree column, which keeps its raw name.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringTools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

 public class TreeTableHeaderRenderer extends RavaLabel implements TableCellRenderer {

    /**
     * Header values starting with this prefix belong to linked-object columns.
     */
    public static final String LINKPREFIX = "SeaCri_LinkObj.";
    private Color bg;
    private Color bgLink;
    private RavaCheckBox pin;
    /**
     * Flipped by toggleSelectAll and shown on the pin checkbox of the locked column.
     */
    private boolean selectAll = false;
    private Border border;
    

    public TreeTableHeaderRenderer() {
        super("");
        border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        pin = new RavaCheckBox("");
        pin.setDrawAsPin(true);
        setHorizontalTextPosition(RavaLabel.LEFT);
        bg = super.getBackground();
        // Background darkened by 30 in each RGB channel.
        bgLink = getBGColor();
    }

    private Color getBGColor() {
        Color c = super.getBackground();
        try {
            // A channel below 30 would make the Color constructor throw, and the original colour
            // is returned in that case.
            return new Color(c.getRed() - 30, c.getGreen() - 30, c.getBlue() - 30);
        } catch(Exception e) {
            return c;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The border is cleared first, so the early returns for the locked and changed columns
        // show no left inset.
        setBorder(null);
        if(value != null && value.equals("GuiTxt_Locked")) {
            setOpaque(false);
            pin.setSelected(selectAll);
            return pin;
        }

        if(value != null && value.equals("GuiTxt_Changed")) {
            setText(Messages.get("GuiTxt_Changed"));

            return this;
        }


        setOpaque(false);

        String str = null;
        String msg = null;

        if(value.toString().startsWith(LINKPREFIX)) {
            // Splitting on the dot gives the prefix and the column name, for example
            // "SeaCri_LinkObj.SeaCri_Title" gives "SeaCri_LinkObj" and "SeaCri_Title".
            String[] splitter = value.toString().split("[.]");
            if(splitter[1].equalsIgnoreCase("seacri_typetree")) {
                msg = Messages.get(splitter[0], splitter[1]);
            } else {
                msg = Messages.get(splitter[0], DMSConstants.getRealName(splitter[1], false));
            }
            msg = StringTools.replaceAll(msg, "custom_", "");
        } else {
            if(value.toString().equalsIgnoreCase("seacri_typetree")) {
                str = value.toString();
            } else {
                str = DMSConstants.getRealName(value.toString(), false);
            }
            msg = str;

        }

        setText(msg);
        // The empty border adds a 5-pixel left inset to ordinary header text.
        setBorder(border);
        return this;
    }

    /**
     * Returns the new state, so callers can act on it without a second call.
     */
    public boolean toggleSelectAll() {
        return selectAll = !selectAll;
    }
}
