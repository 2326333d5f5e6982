/*
 * Supplies dynamic menu contents and threaded action handling for a tree table. getMenuRRDD
 * answers menu requests by name: for the two search-result menus it builds one string entry per
 * selected row of the active workspace's tree table, each tagged with the action string to run
 * when chosen, while the relation menus are delegated to the wrapper's relation handler.
 * ravaActionPerformedExx runs an action on a new thread and clears the glass pane when it ends.
 * setWrapper must be called first, since the exception, glass pane and relation paths all use the
 * wrapper.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.components.ActionMediator;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.DynamicMenuProvider;

public class TreeTableActionMediator extends ActionMediator implements DynamicMenuProvider {

	private TreeTableWrapper wrapper;
	
	public TreeTableActionMediator(Application app) {
		super(app);
	}

	public void setWrapper(TreeTableWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public void ravaActionPerformedExx(String name, RavaData rd) {
		log10("Rava action performed "+name+" "+rd);
		// Copied to finals so the anonymous thread can read them.
		final String fname = name;
		final RavaData frd = rd;
		new Thread() {
			public void run() {
				try {
					// Runs off the calling thread, so the caller returns at once; any exception is
					// shown through the wrapper's messages controller.
					ravaActionPerformedE(fname, frd);
				} catch (Exception e) {
					log("EXCEPTION: "+e);
					log("e.class: "+e.getClass());
					e.printStackTrace();
					if (messages != null)
						wrapper.getMessagesController().showException(e);
					else wrapper.getMessagesController().showException(e);
				} finally {
					// Runs on success and on failure, so the glass pane is turned off even when
					// the action throws.
					wrapper.toggleGlassPane(false);
				}
			}
		}.start();
	}

	public void ravaActionPerformedEx(String name, RavaData rd) throws Exception {
		// "Rib_AddFromClipboard" does nothing here; every other name goes to the superclass.
		if (name.equalsIgnoreCase("Rib_AddFromClipboard")) {
		} else
			super.ravaActionPerformedE(name, rd);
	}

	public RavaRavaDataData getMenuRRDD(String name, RavaData rd) {
		if (name == null)
			return null;
		log10("dynamic by name "+name);
		if (name.equalsIgnoreCase("Rib_AddFromSearchResult") || name.equalsIgnoreCase("Rib_BySearchResultSelection")) {
			// Both names build the same entries; they differ only in the action string attached
			// and in whether the mediator is attached.
			boolean replace = name.equalsIgnoreCase("Rib_BySearchResultSelection");
			try {
				TreeTableMediator mediator = app.mainFrame.getActiveWorkSpace().getTreeTableMediator();
				RavaRavaDataData[] data = mediator.getSelectedRRDDs();
				RavaRavaDataData ret = new RavaRavaDataData();
				// Several selected rows may give the same label, so duplicate names must be
				// accepted.
				ret.setAcceptSameName(true);
				ret.setAttribute("class_name", "SearchResult");
				if (data != null)
					for (RavaRavaDataData rrdd : data) {
						// The label is "id.rev description", e.g. id 1234, rev 2 and "Spec" give
						// "1234.2 Spec"; labels over 80 characters become the first 78 plus "...",
						// 81 in all.
						String s = rrdd.get("SeaCri_DocID")+"."+rrdd.get("SeaCri_DocRev")+" "+rrdd.get("SeaCri_DocDescr");
						if (s.length() > 80)
							s = s.substring(0, 78)+"...";
						// The entry's value is the document key as text.
						int value = RavaIntegerData.getInt(rrdd.get("SeaCri_DocKey"));
						if (!replace) {
							RavaStringData rid = new RavaStringData(s, ""+value);
							rid.setAttribute("ActionString", "Rib_AddFromSelected");
							rid.setAttribute("class_name", ""+rrdd.get("SeaCri_ClassName"));
							rid.setAttribute("row_name", rrdd.getName());
							// Only the add entries carry the mediator as an object attribute.
							rid.setObjectAttribute("mediator", mediator);
							ret.add(rid);
						} else {
							RavaStringData rid = new RavaStringData(s, ""+value);
							rid.setAttribute("ActionString", "GuiAction_ReplaceSelectedRelations");
							rid.setAttribute("class_name", ""+rrdd.get("SeaCri_ClassName"));
							rid.setAttribute("row_name", rrdd.getName());
							ret.add(rid);
						}
					}
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else if (
				name.equalsIgnoreCase("Rib_ReplaceRelation")
				) {
			try {
				log10("Get Search matching "+rd.dumpAttributes());
				// The replace menu is built by the relation handler from the clicked item's data.
				return wrapper.getRelationHandler().getSearchSelect(rd);
			} catch (Exception e) {
				log("Action "+name+" caused exception");
				e.printStackTrace();
				return null;
			}
		} else if (name.equalsIgnoreCase("Rib_AddFromClipboard")) {
			try {
				return wrapper.getRelationHandler().getAddFromClipboardRRDD();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} else if (name.equalsIgnoreCase("Rib_AddFromOtherDisplays")) {
			try {
				return wrapper.getRelationHandler().getAddFromOtherDisplaysRRDD();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} return null;
	}
}
