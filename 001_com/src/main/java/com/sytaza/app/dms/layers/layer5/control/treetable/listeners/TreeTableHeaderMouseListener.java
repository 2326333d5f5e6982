/*
 * Handles mouse input on a tree table's header. Mouse moves record which model column the pointer
 * is over, and whether it lies within 3 px of a column border. Clicks then use that state in one
 * of two ways. A plain left click sorts by the hovered column's name. A double click near a border
 * asks the mediator to fit that column to its values. Because clicks read the fields that
 * mouseMoved sets, a click before any move sees the starting values. Press and release only log.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

import solrivex.util.Log;

public class TreeTableHeaderMouseListener implements MouseListener, MouseMotionListener
{
    //<editor-fold defaultstate="collapsed">
    private TreeTableWrapper tmw;
    /**
     * Model index of the hovered column. It stays 0 until the first mouse move, and it keeps its
     * last value when the pointer is off every column.
     */
    private int currentColumnIndex;
    /**
     * True when the pointer is within 3 px of a column border, as worked out in mouseMoved.
     */
    private boolean inBetween = false;
    private TreeTableMediator mediator;
    private JTable table;
    //</editor-fold>

    public TreeTableHeaderMouseListener(TreeTableWrapper tmw, TreeTableMediator mediator, JTable table)
    {
        //<editor-fold defaultstate="collapsed">
        this.tmw = tmw;
        this.mediator = mediator;
        this.table = table;
        //</editor-fold>
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1)
        {
            // A single click sorts only away from a border, so grabbing a border does not also
            // sort.
            if ( currentColumnIndex >= 0 && inBetween == false )
            {
                String s = tmw.getColumnName(currentColumnIndex);
                mediator.sort(s);
            }
        }
        else//double click --> set as wide as value
        {
            if (e.getClickCount() == 2 && inBetween == true )
            {
                Point p = e.getPoint();
                int viewIndex = table.convertColumnIndexToView(currentColumnIndex);
                Rectangle rect = table.getTableHeader().getHeaderRect(viewIndex);
                // Example: a column spans x 100 to 179 and the pointer is at x 101. Since 101 <
                // 103, the column to its left is the one fitted.
                int colIndex = viewIndex;
                // If the pointer lies within 3 px of the left edge of the current header, the border
                // belongs to the column before it.
                if (p.x < rect.x + 3)
                {
                    colIndex--;
                }
                // The view index, possibly shifted left, is turned back into a model index. Model
                // column 0 is never fitted.
                colIndex = table.convertColumnIndexToModel(colIndex);
                if (colIndex == 0) return;
                String s = tmw.getColumnName(colIndex);
                mediator.fitColumnToValue(s);
            }
        }
        //</editor-fold>
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        int columnIndex = table.getColumnModel().getColumnIndexAtX(e.getPoint().x);
        // Only logs the positions; nothing here changes the column order.
        Log.log("JavaUI", 10, "Column moved from model index: " + getCurrentColumnIndex() + " or table index " + columnIndex);
        //</editor-fold>
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        int columnIndex = table.getColumnModel().getColumnIndexAtX(e.getPoint().x);
        Log.log("JavaUI", 10, "Column moved to model index: " + getCurrentColumnIndex() + " or table index " + columnIndex);
        //</editor-fold>
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        Point p = e.getPoint();
        int columnIndex = table.getColumnModel().getColumnIndexAtX(p.x);
        Rectangle rect = table.getTableHeader().getHeaderRect(columnIndex);
        // Column 0 loses 3 px only on its right, so its left edge never counts as a border. Other
        // columns lose 3 px on both sides. For a column at x 100 with width 80 the inner area is x
        // 103 to 176, so x 101 or x 178 sets inBetween.
        if (columnIndex == 0)   rect.width -= 3;
        else                    rect.grow(-3,0);
        if (!rect.contains(p))  inBetween = true;
        else                    inBetween = false;
        // Off all columns the index is -1. In that case the border flag is still updated, but the
        // hovered column is kept.
        if (columnIndex < 0)
            return;
        int old = currentColumnIndex;
        currentColumnIndex = table.convertColumnIndexToModel(columnIndex);
        // The header is repainted only when the hovered column changes while the pointer is off a
        // border.
        if (old != currentColumnIndex && !inBetween)    table.getTableHeader().repaint();
        //</editor-fold>
    }

    //##########################################################

    /**
     * @return the currentColumnIndex
     */
    public int getCurrentColumnIndex()
    {
        return currentColumnIndex;
    }
}
