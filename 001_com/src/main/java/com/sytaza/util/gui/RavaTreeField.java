/*
 * Holds a string value picked from tree-shaped data. setRows(String) parses the rows into
 * RavaTreeData, and getDialogComponent turns that data into a JTree in which selecting a node
 * stores the node's text as the value. setRows must run before getDialogComponent.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaTreeData;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class RavaTreeField extends RavaListField {

	private String value;
	private RavaTreeData selection;
	private RavaTreeData values;
	
	public void set(String s) {
		value = s;
	}
	
	public void setRows(String s) {
		RavaTreeData rtd = new RavaTreeData(null, s);
		values = rtd;
	}
	
	public void setRows(Object [] rows) {
	}
	
	public String get() {
		return value;
	}
	
	/**
	 * Recurses over the children and casts each to RavaTreeData, so every nested entry must be of
	 * that type.
	 */
	private DefaultMutableTreeNode buildTree(RavaTreeData rtd) {
		
		DefaultMutableTreeNode ret = new DefaultMutableTreeNode(rtd.getName());
		
		for(RavaData rd: rtd) {
			ret.add(buildTree((RavaTreeData)rd));
		}
		
		return ret;
	}
	
	
	protected JComponent getDialogComponent() {
		
		DefaultMutableTreeNode root = buildTree(values);
		TreeModel tm = new DefaultTreeModel(root);
		JTree jt = new JTree(tm);
		jt.addTreeSelectionListener(new TreeSelectionListener(){
			
			public void valueChanged(TreeSelectionEvent e) {
				JTree tree = (JTree)e.getSource();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				// A cleared selection leaves the current value as it is.
				if (node == null) {
					return;
				}
				set(""+node);
			}
			
		});
		return jt;
	}

}
