/*
 * Handles drag and drop for a tree table wrapper. Dragging exports the selected rows as a
 * TreeTableTransferable. A drop does one of three things: it links the dragged rows under the
 * target row, appends them to the table, or turns dropped file paths into new documents. canImport
 * and importData apply the same workspace and lock rules. Link types between class keys come from
 * a relation cache built from the application.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.layer5.control.treetable.RelationPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.WhereUsedPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationHandlerPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import solrivex.util.Log;
import solrivex.util.OSValidator;

public class TreeTableTransferHandler extends TransferHandler {

	protected TreeTableWrapper ttw;
	private Application app;
	private static MyGhostPanel myGhostPanel;
	/**
	 * Queried by isPossibleRelation with the key "RelationHandler_LinkType" and the parent and
	 * child class keys joined by a comma.
	 */
	private RelationHandlerPanel.CacheProvider relationCache;
	
	
	public TreeTableTransferHandler(TreeTableWrapper ttw, Application app) {
		this.ttw = ttw;
		this.app = app;
		this.relationCache = new RelationHandlerPanel.CacheProvider(app);
	}
	
	@Override
	public boolean canImport(TransferSupport support) {
		if(support.isDataFlavorSupported(TreeTableTransferable.RAVADATA_FLAVOR)) {
			try {
				// The target row under the drop point can be null when dropping on empty space,
				// and isPossibleRelation then reports no relation.
				RavaRavaDataData rrdd = ttw.getRowAtLocation(support.getDropLocation().getDropPoint());
				if(rrdd != null && rrdd.fuzzyGet("dockey") != null) {
					int dockey = Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue());
					// Refuses the drop when the target document is in edit in some workspace other
					// than the active one.
					if((WorkSpace.isDockeyInEditInAnyWorkspace(dockey)) && !WorkSpace.isDockeyInEditInCurrentWorkspace(dockey, ttw.getActiveWorkspace())){
						// We entered into other workspace
						Log.log("JavaUI", 10, dockey+" is in edit mode in some other workspace");
						return false;
					}
				}
				// Only relation and where-used wrappers reach this check. For a linkable drop, the
				// answer is whether the current user holds the target's lock, and the flavor test
				// below is skipped.
				if((ttw instanceof RelationPanelTreeTableWrapper || ttw instanceof WhereUsedPanelTreeTableWrapper) && isPossibleRelation(rrdd, (RavaRavaDataData[]) support.getTransferable().getTransferData(TreeTableTransferable.RAVADATA_FLAVOR))) {
					return ttw.isLockedByMe(rrdd);
				}
			}catch (Exception e) {
				// Any failure here, such as a dockey that is not numeric, falls through to the
				// plain flavor test.
				Log.e("JavaUI", 10, "Error resolving possible link types", e);
			}
		} 
		// Otherwise any row, string or file-list flavor is accepted, so a non-linkable row drop is
		// allowed and importData appends it.
		return support.isDataFlavorSupported(TreeTableTransferable.RAVADATA_FLAVOR) || support.isDataFlavorSupported(DataFlavor.stringFlavor) || support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}
	
	@Override
	public boolean importData(TransferSupport support) {
		// Only drops are handled, and canImport is run again so that its workspace and lock rules
		// also hold here.
		if(support.isDrop() && canImport(support)) {
			try {
				if(support.isDataFlavorSupported(TreeTableTransferable.RAVADATA_FLAVOR)) {
					final RavaRavaDataData[] data = (RavaRavaDataData[]) support.getTransferable().getTransferData(TreeTableTransferable.RAVADATA_FLAVOR);
					if(data != null) {
						final RavaRavaDataData parent = ttw.getRowAtLocation(support.getDropLocation().getDropPoint());
						// One flag object, starting false, is shared by every addRelation call in
						// this drop.
						final RavaBooleanData rbd = new RavaBooleanData("GuiLbl_ApplyForAll", false);
						if(app.isEditor() && isPossibleRelation(parent, data) && ttw.isLockedByMe(parent)) {
							// Relations are added on a separate thread. Each child is tried on its
							// own so that one failure does not stop the rest, and edit-control
							// visibility is refreshed at the end.
							new Thread() {
								@Override
								public void run() {
									for(RavaRavaDataData child : data) {
										try {
											addRelation(parent, child, rbd);
										} catch (Exception e) {
											e.printStackTrace();
											Log.e("JavaUI", 10, "Error adding relation", e);
										}
									}
									ttw.checkEditControllerVisibility();
								}
							}.start();
						} 
						else {
							// dockeys only advances on a successful parse, so bad rows leave
							// trailing zeros. For example, three rows with the second one bad give
							// [k1, k3, 0].
							int[] dockeys = new int[data.length];
							int idx = 0;
							for(RavaRavaDataData rrdd : data) {
								// Any link carried over from the drag source is cleared before the
								// row is added to the model.
								rrdd.setLink(null);
								ttw.getTreeTableModel().add(rrdd);
								try {
									int dockey = Integer.parseInt(rrdd.fuzzyGet("dockey")+"");
									dockeys[idx] = dockey;
									idx++;
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("JavaUI", 10, "Error parsing dockey", e);
								}
							}
							// The mediator refreshes the added dockeys, and searchDone then tells
							// the model that adding has finished.
							ttw.getTreeTableMediator().update(dockeys, false, false);
							ttw.getTreeTableModel().searchDone();
						}
					}
					// Row-flavor drops return here, even when data is null, and never reach the
					// file handling below.
					return true;
				}
				
				// swap move and copy on Windows
				if(OSValidator.isWindows()) {
					// The swapped action sets the isMove flag passed to createNewObject.
					if(support.getDropAction() == TransferHandler.MOVE) {
	    	        	support.setDropAction(TransferHandler.COPY);
	    	        }
	    	        else if(support.getDropAction() == TransferHandler.COPY)  {
	    	        	support.setDropAction(TransferHandler.MOVE);
	    	        }
				}

    	        if(support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
    	        	// Each line must parse as a URL, and only its decoded path is kept. For
    	        	// example, "file:/tmp/a%20b.txt" gives "/tmp/a b.txt". A '+' is kept as it
    	        	// is.
    	        	String[] files = (""+support.getTransferable().getTransferData(DataFlavor.stringFlavor)).split("\n");

		        	// The default is one object per entry. The question is asked only when there
		        	// is more than one entry, and the entry count is passed to it.
		        	boolean multipleObjects = true;
		        	if(files.length>1) {
		        		multipleObjects = app.messages.mf.showQuestion("GuiMsg_CreateMultipleObjects", new Object[] { files.length }, "GuiBtn_MultipleObjects", "GuiBtn_OneObject", multipleObjects);
		        	}
		        	try {
		        		if(multipleObjects) {
		        			for(String s : files) {
		        				URL u = new URL(s);
		        				createNewObject(new String[] { URLDecoder.decode((""+u.getPath()).replace("+", "%2B"), "UTF-8") }, support.getDropAction() == TransferHandler.MOVE);
		        			}
		        		}
		        		else {
		        			// All decoded paths go into a single createNewObject call.
		        			String[] parsed = new String[files.length];
		        			for(int x=0;x<files.length;x++) {
		        				URL u = new URL(files[x]);
		        				parsed[x] = URLDecoder.decode((u.getPath()+"").replace("+", "%2B"), "UTF-8"); 
		        			}
		        			createNewObject(parsed, support.getDropAction() == TransferHandler.MOVE);
		        		}
		        	}catch(Exception e) {
		        		e.printStackTrace();
		        	}
    	        }
    	        else if(support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {     	        	
    	        	// Follows the string branch, but takes absolute file paths with no URL
    	        	// decoding.
    	        	List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
    	        	
		        	boolean multipleObjects = true;
		        	if(files.size()>1) {
		        		multipleObjects = app.messages.mf.showQuestion("GuiMsg_CreateMultipleObjects", new Object[] { files.size() }, "GuiBtn_MultipleObjects", "GuiBtn_OneObject", multipleObjects);
		        	}
		        	try {
		        		if(multipleObjects) {
		        			Iterator<File>  iter = files.iterator();
		        			while(iter.hasNext()) {
		        				File f = iter.next();
		        				createNewObject(new String[] { f.getAbsolutePath() }, support.getDropAction() == TransferHandler.MOVE);
		        			}
		        		}
		        		else {
		        			String[] parsed = new String[files.size()];
		        			Iterator<File>  iter = files.iterator();
		        			int x=0;
		        			while(iter.hasNext()) {
		        				File f = iter.next();
		        				parsed[x] = f.getAbsolutePath();
		        				x++;
		        			}
		        			createNewObject(parsed, support.getDropAction() == TransferHandler.MOVE);
		        		}
		        	}catch(Exception e) {
		        		e.printStackTrace();
		        	}
    	        }

			}catch(Exception e) {
				e.printStackTrace();
			}
			// Returns true for any drop that reaches the file handling, even if parsing or
			// creation failed inside it.
			return true;
		}
		return false;
	}
	
	
	@Override
	public int getSourceActions(JComponent c) {
		// Drags offer copy and link but not move.
		return TransferHandler.COPY | TransferHandler.LINK;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c) {
		// Each selected row loses its attributes and is tagged with its model row index, which
		// TreeTableTransferable parses to capture that row's cell on screen. Nested row data is
		// removed so that only the row itself is carried.
		RavaRavaDataData[] data = ttw.getSelectedRows();
		for(RavaRavaDataData rrdd : data) {
			rrdd.clearAttributes();
			rrdd.setAttribute("table_row", ttw.getTreeTableModel().getRowIndex(rrdd)+"");
			//remove children
			rrdd.removeRavaDataClass(RavaRavaDataData.class);
		}
		String columnName = ttw.getSelectedColumnName();
		int colIndex = ttw.getSelectedColumnIndex();
		// Counts as the header column only at index 0 with a name matching the first column's. The
		// transferable then builds its text from the header configuration instead of from one
		// cell.
		boolean headerColumn = columnName.equalsIgnoreCase(ttw.getColumnName(0, false)) && colIndex == 0;
		return new TreeTableTransferable(data, ttw.getSelectedColumnName(), ttw, headerColumn);
	}
	
	/**
	 * Does nothing when no application is set, as happens in WhereUsedPanelTransferHandler. Errors
	 * are only printed.
	 */
	private void createNewObject(String[] file, boolean isMove) {
		try {
			if(app != null)  {
				app.mainFrame.getDocumentController().newDocument(false, true, file, isMove);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Source of temporary negative DocKeys for new links, shared by all instances and counting
	 * down. For example, the first link gets -1000000 and the next gets -1000001.
	 */
	private static int SEQ = -1000000;
	private void addRelation(RavaRavaDataData parent, RavaRavaDataData child, RavaBooleanData apply) throws Exception {
		// The child gets a fresh link record, loses its changed date and attributes, and is marked
		// as added.
		child.setLink(new RavaRavaDataData());
		child.remove("seacri_changeddate");
		child.clearAttributes();
		child.setAttribute("added", "true");
		int seq;
		// Locked on the class because SEQ is static and addRelation runs on background threads.
		synchronized (TreeTableTransferHandler.class) {
			seq = SEQ--;
		}
		child.getLink().add(new RavaIntegerData("DocKey", seq));
		child.getLink().setAttribute("no_filters", "true");
		// Flags the parent as having children before the relation handler inserts the child.
		parent.add(new RavaBooleanData("SeaCri_HasChildren", true));
		// Update tree table
		ttw.getRelationHandler().addRelation(parent, child, apply, null);
		// Only the first relation added to an unmarked parent sets its edit event to Replace and
		// registers its dockey as in edit in the active workspace.
		if(parent.getAttribute("edit_event") == null) {
			parent.setAttribute("edit_event", "Replace");
			WorkSpace.addDockeyInEdit(Integer.parseInt(parent.fuzzyGet("dockey").getSearchValue()), ttw.getActiveWorkspace());
		}
	}
	
	/**
	 * Returns false for a null parent or for null or empty children. Otherwise it is true unless a
	 * child whose class key and the parent's are both present has no cached link type, and
	 * children without a class key are not checked.
	 */
	private boolean isPossibleRelation(RavaRavaDataData parent, RavaRavaDataData[] children) throws Exception {
		if(parent != null && children != null && children.length > 0) {
			boolean ret = true;
			for(RavaRavaDataData child : children) {
				parent.fuzzyGet("classname");
				child.fuzzyGet("classname");
				RavaData pck = parent.fuzzyGet("classkey");
				RavaData cck = child.fuzzyGet("classkey");
				if(pck != null && cck != null) {
					LinkType[] plt = (LinkType[]) relationCache.get("RelationHandler_LinkType", pck + "," + cck);
					ret = plt != null && plt.length > 0;
					if(!ret) {
						return ret;
					}
				}
			}
			return ret;
		}
		return false;
	}
	
	/**
	 * A panel that paints its image at the top-left corner, and paints nothing for a null image.
	 */
	private static class MyGhostPanel extends JPanel {
		private final BufferedImage bif;
		public MyGhostPanel(BufferedImage bi) {
			this.bif = bi;
		}
		
		@Override
		protected void paintComponent(Graphics g) {

			if (bif != null) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.drawImage(bif, null, 0, 0);
			}
		}
	}
}
