/*
 * Maps keys released in a tree table to mediator actions. F5 updates the selected rows and Delete
 * removes them from the model. Right or plus expands the selected rows, Left or minus collapses
 * them, and Enter or Tab starts editing the selected cell. Expanding and collapsing go through
 * toggle, which reselects rows by identifier because these actions shift row indices. After any
 * released key, the source component takes focus back.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.util.RavaRavaDataData;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

import solrivex.util.Log;

public class TreeTableKeyListener implements KeyListener
{
    //<editor-fold defaultstate="collapsed">
    private TreeTableMediator mediator;
    private TreeTableWrapper wrapper;
    //</editor-fold>
    
    public TreeTableKeyListener(TreeTableMediator mediator, TreeTableWrapper wrapper)
    {
        //<editor-fold defaultstate="collapsed">
        this.mediator = mediator;
        this.wrapper = wrapper;
        //</editor-fold>
    }
    
    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {}
    
    @Override
    public void keyReleased(KeyEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        if ( e.getKeyCode() == KeyEvent.VK_F5 ) 
        {
            mediator.updateSelectedRows();
        }
        else if ( e.getKeyCode() == KeyEvent.VK_DELETE )
        {
            // A failed delete is logged and swallowed, so the handler still goes on to refocus.
            try { mediator.deleteSelectedRowsFromModel(); }
            catch (Exception ex) { Log.e("JavaUI", 10, "Unable to delete rows", ex); }
        }
        else if ( e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyCode() == KeyEvent.VK_PLUS )
        {
            // Expand. Holding Shift or Alt passes true as the last argument of toggleRowExpansion.
            toggle(e, true);
        }
        else if ( e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_SUBTRACT || e.getKeyCode() == KeyEvent.VK_MINUS )
        {
            toggle(e, false);
        }
        else if ( e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB )
        {
            int col = wrapper.getTableComponent().getSelectedColumn();
            int row = wrapper.getTableComponent().getSelectedRow();
            // Editing starts only when both a row and a column are selected; -1 means none is.
            if ( col > -1 && row > -1 ) wrapper.getTableComponent().editCellAt(row, col);
        }
        // Runs for every released key, including keys not handled above.
        if ( JComponent.class.isAssignableFrom(e.getSource().getClass()) ) ((JComponent)e.getSource()).requestFocusInWindow();
        //</editor-fold>
    }
    
    //########################################################
    
    private void toggle(KeyEvent e, boolean open)
    {
        //<editor-fold defaultstate="collapsed">
        try
        {
            // With a null or empty selection there is nothing to toggle, so selection and focus
            // stay as they are.
            RavaRavaDataData[] rows = mediator.getSelectedRRDDs(false);
            if ( rows == null || rows.length == 0 ) return;
            //Backup selection -> after opening/closing the rowindex shift occurs
            int[] idents = new int[rows.length];
            for (int x=0; x < rows.length; x++)
            {
                // The row index is looked up fresh on each pass, because toggling an earlier row
                // can move the later ones.
                int index = wrapper.getTreeTableModel().getRowIndex(rows[x]);
                mediator.toggleRowExpansion(index, 0, open, (e.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK)) != 0);
                //Restore selection -> correct rows
                idents[x] = Integer.parseInt(rows[x].getAttribute("identifier"));
            }
            // Each row's identifier attribute must parse as an int, or the whole toggle stops in
            // the catch. The collected identifiers then reselect the same rows at their new
            // positions.
            wrapper.setSelectedRowsByIdentifier(idents);
            // After reselecting, focus moves to the header table component.
            wrapper.getHeaderTableComponent().requestFocusInWindow();
        }
        catch (Exception ex) { ex.printStackTrace(); }
        //</editor-fold>
    }
}
