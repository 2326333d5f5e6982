/*
 * Makes a component a drag source that copies a string. For a RavaButton the string is its s
 * field, or hiddenS when s is null or empty; for any other component it is the toString text. The
 * constructor installs the default gesture recognizer for copy actions, and dragGestureRecognized
 * starts the drag. When a RavaMenuItem is dragged out of a RavaMenu or RavaPopupMenu, that menu is
 * hidden.
 */
package com.sytaza.util.gui;

import java.awt.Component;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JComponent;

/**
 * Drag listener that drags the text of a RavaButton's "s" field (or "hiddenS" when "s" is empty),
 * or the component's string form for other components.
 */
public class RavaDragGestureListener implements DragGestureListener, DragSourceListener
{
	private DragSource ds;
    
    public RavaDragGestureListener(DragSource ds, JComponent c) {
        this(ds,(Component)c);
    }
	
    public RavaDragGestureListener(DragSource ds, Component c){
        this.ds=ds;
        // Only copy gestures are recognized, and they are reported to this object's
        // dragGestureRecognized.
        ds.createDefaultDragGestureRecognizer(c, DnDConstants.ACTION_COPY, this);
	}
	
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) 
	{
        // The source must be a JComponent; the menu check below uses this cast.
        JComponent c=(JComponent)dge.getComponent();
        String data=null;
        if(RavaButton.class.isAssignableFrom(dge.getComponent().getClass())){
            data=((RavaButton)dge.getComponent()).s;
            if(data==null || data.length()==0) data=data=((RavaButton)dge.getComponent()).hiddenS;
            ( (RavaButton) dge.getComponent() ).setEnabled(false);
            ( (RavaButton) dge.getComponent() ).setEnabled(true);
        }
        
		// Falls back to the component's toString text when neither button string is set or the
		// component is not a RavaButton.
		Transferable t= new StringSelection(data!=null?data:dge.getComponent().toString());
        	// Uses the default copy cursor and no flavor map; this object receives the drag-source
        	// events.
        	ds.startDrag(dge, DragSource.DefaultCopyDrop, t, this, (FlavorMap)null);
        
        // hide the menu the dragged item belongs to
        if(RavaMenuItem.class.isAssignableFrom(c.getClass())){
            Component parent=c.getParent();
            if(parent!=null){
                if( RavaMenu.class.isAssignableFrom(parent.getClass())){
                   ((RavaMenu)parent).setVisible(false);
                }
                if( RavaPopupMenu.class.isAssignableFrom(parent.getClass())){
                    ((RavaPopupMenu)parent).setVisible(false);
                }
            }
        }
    }
	
	/**
	 * The drag-source callbacks do nothing, so nothing happens after the drop.
	 */
	@Override
	public void dragEnter(DragSourceDragEvent dsde) {}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {}

	@Override
	public void dragExit(DragSourceEvent dse) {}
	
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {}
	
}
