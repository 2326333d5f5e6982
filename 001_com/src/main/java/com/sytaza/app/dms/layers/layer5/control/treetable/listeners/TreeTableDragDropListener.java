/*
 * Declares an empty class, with no members, in the tree table listeners package.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

public class TreeTableDragDropListener {

}
