/*
 * Turns left-button releases on a tree table into row actions. A release on a row's expander icon
 * toggles its expansion. A release in the fixed checkbox band at table x 16 to 32 toggles the
 * row's lock. Mouse moves record whether the pointer is over that band, and isSelectionAllowed
 * reports it.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.util.RavaRavaDataData;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

public class TreeTableMouseListener implements MouseListener, MouseMotionListener
{
    //<editor-fold defaultstate="collapsed">
    private JTable table;
    private TreeTableMediator mediator;
    /**
     * False while the pointer is over the checkbox band, as set by mouseMoved.
     */
    private boolean allowSelection = true;
    //</editor-fold>
    
    public TreeTableMouseListener(TreeTableMediator mediator, JTable table)
    {
        //<editor-fold defaultstate="collapsed">
        this.table = table;
        this.mediator = mediator;
        //</editor-fold>
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {}
    
    @Override
    public void mousePressed(MouseEvent e) {}
    
    @Override
    public void mouseReleased(MouseEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        try
        {
            if ( e.getButton() != MouseEvent.BUTTON1 ) return;
            //Check if clicked in icon
            Point p = new Point(e.getX(), e.getY());
            int col = table.columnAtPoint(p);
            int row = table.rowAtPoint(p);
            // Releases outside any cell are ignored.
            if ( row < 0 || col < 0 ) return;
            Rectangle cellRect = table.getCellRect(row, col, false);
            RavaRavaDataData rowData = mediator.getRow(row);

            if ( isIconActive(p, cellRect, rowData) )
            {
                // null is passed for the open argument here. Holding Shift or Alt sets the last
                // flag.
                mediator.toggleRowExpansion(table.rowAtPoint(p), col, null, (e.getModifiers() & (MouseEvent.SHIFT_MASK | MouseEvent.ALT_MASK)) != 0);
            }
            else if ( isCheckBoxActive(p) )
            {
                // The checkbox test uses table x only, so it hits in whichever column covers x 16
                // to 32.
                mediator.toggleRowLock(table.rowAtPoint(p), col);
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        //</editor-fold>
    }
    
    @Override
    public void mouseEntered(MouseEvent e){}

    @Override
    public void mouseExited(MouseEvent e){}

    @Override
    public void mouseDragged(MouseEvent e){}

    @Override
    public void mouseMoved(MouseEvent e)
    {
        allowSelection = !isCheckBoxActive(e.getPoint());
    }
    
    public boolean isSelectionAllowed()
    {
        return allowSelection;
    }
    
    //########################################################
    
    private boolean isIconActive(Point p, Rectangle cellRect, RavaRavaDataData rowData)
    {
        //<editor-fold defaultstate="collapsed">
        int iconx = cellRect.x + Integer.parseInt(rowData.getAttribute("level")) * 16 + 16 + 9 + 6;
        // The icon starts 16 px per value of the row's level attribute in, plus a fixed 31 px, and
        // is 16 px wide. Example: a level 2 row in a cell at x 0 has its icon at x 63 to 79. The
        // bounds are inclusive.
        return (p.getX() >= iconx && p.getX() <= (iconx + 16));
        //</editor-fold>
    }
    
    private boolean isCheckBoxActive(Point p)
    {
        //<editor-fold defaultstate="collapsed">
        int checkboxx = 16;
        // Both bounds are inclusive, so x 16 and x 32 both hit.
        return (p.getX() >= checkboxx && p.getX() <= (checkboxx + 16));
        //</editor-fold>
    }
}
