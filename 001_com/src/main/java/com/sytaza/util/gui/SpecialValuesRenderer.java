/*
 * Renders list cells as usual but paints the text green when the value equals one of a fixed set
 * of strings.
 */
package com.sytaza.util.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class SpecialValuesRenderer extends DefaultListCellRenderer
{
    private String[] specialValues;

    public SpecialValuesRenderer(String[] specials)
    {
        specialValues = specials;
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // No else branch is needed, because the superclass call sets the normal foreground on
        // every cell; green also replaces the selection foreground.
        if (isSpecial(value))
        {
            c.setForeground(Color.GREEN);
        }

        return c;
    }

    private boolean isSpecial(Object value)
    {
        // A null array marks nothing as special, and since equals is called on the array entry, a
        // null list value is never special.
        for (int x = 0; specialValues != null && x < specialValues.length; x++)
        {
            if ((specialValues[x]).equals(value))
            {
                return true;
            }
        }
        return false;
    }
}
