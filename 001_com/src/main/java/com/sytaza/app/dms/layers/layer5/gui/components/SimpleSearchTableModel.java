/*
 * Table model that maps stored column names to localized headers: "Custom_" names are looked up as
 * they are and lose the prefix if the result still starts with it, so a lookup returning
 * "Custom_Price" shows "Price"; other names are looked up with a "SeaCri_" prefix. getOriginalName
 * reverses this by case-insensitive header match, returning null on no match.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.gui.search.DocumentTableModelInterface;
import com.sytaza.app.framework.gui.RavaRavaDataDataTableModel;
import com.sytaza.util.language.Messages;

class SimpleSearchTableModel extends RavaRavaDataDataTableModel implements DocumentTableModelInterface {

    public SimpleSearchTableModel(String name) {}

    public String getColumnName(int column) {
        String name =getColumnOrigName(column);
        if (name.startsWith("Custom_")) {
            name = Messages.get(name);
            if (name.startsWith("Custom_")) {
                return name.substring("Custom_".length());
            }
            return name;
        } else {
            return Messages.get("SeaCri_" + name);
        }
    }

    public String getColumnOrigName(int column) {
        return super.getColumnName(column);
    }

    public String getOriginalName(String RavaRavaDataName) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (RavaRavaDataName.equalsIgnoreCase(getColumnName(i))) {
                return getColumnOrigName(i);
            }
        }
        return null;
    }

    /**
     * Parses the row's "DocKey" search value, so a missing or non-numeric key throws.
     */
    public int getDocKey(int row) {
        return Integer.parseInt((get(row)).get("DocKey").getSearchValue());
    }

    public boolean isCellEditable(int row,int col) {
        return true;
    }
}
