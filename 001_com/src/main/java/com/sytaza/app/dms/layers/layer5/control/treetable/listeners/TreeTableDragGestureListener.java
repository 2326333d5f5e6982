/*
 * Receives drag gesture notifications for the tree table and prints each recognized gesture to
 * standard output. It keeps the wrapper given to its constructor in a field.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

public class TreeTableDragGestureListener implements DragGestureListener{

	private TreeTableWrapper wrapper;
	
	public TreeTableDragGestureListener(TreeTableWrapper wrapper){
		this.wrapper = wrapper;
	}
	
	public void dragGestureRecognized(DragGestureEvent dge) {
		System.out.println("Drag gesture recognized "+dge);
	}

}
