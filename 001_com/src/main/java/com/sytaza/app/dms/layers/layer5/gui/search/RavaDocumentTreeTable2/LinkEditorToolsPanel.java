/*
 * A horizontal strip of "Del" and "Undo" buttons that act on the row currently selected in the
 * given RavaTreeTable. Each button looks up the node behind the selected row through the table's
 * model adapter, casts it to RavaRavaDataDataTreeTableModel.RavaNode and prints its document key
 * to standard output.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.util.gui.RavaButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class LinkEditorToolsPanel extends JPanel {

	RavaButton butDelete;
	RavaButton butUndo;
	RavaTreeTable table;
	
	public LinkEditorToolsPanel(RavaTreeTable table) {
		this.table = table;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		butDelete =  new RavaButton("Del");
		butUndo =  new RavaButton("Undo");
		this.add(butDelete);
		this.add(butUndo);
		createActionListeners();
	}
	
	private void createActionListeners() {
		
		butDelete.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// With no row selected, getSelectedRow returns -1, so this return keeps nodeForRow
				// from being asked for a negative row.
				if (table.getSelectedRow() < 0) return;
				System.out.println("Delete : "+((RavaRavaDataDataTreeTableModel.RavaNode)table.getTreeTableModelAdapter().nodeForRow(table.getSelectedRow())).getDocKey());
			}
		});
		
		butUndo.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (table.getSelectedRow() < 0) return;
				System.out.println("Undo : "+((RavaRavaDataDataTreeTableModel.RavaNode)table.getTreeTableModelAdapter().nodeForRow(table.getSelectedRow())).getDocKey());
			}
		});
	}
	
}
