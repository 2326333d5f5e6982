/*
 * Holds the fixed catalogue of button and action names a GUI can offer, a parallel table marking
 * which of them count as editor buttons, and the default sets for edit and view modes.
 * isEditorButton finds a name in the catalogue and reads the flag at the same index, while
 * concrete subclasses supply the components through the two abstract lookups.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaSelect;

public abstract class ButtonProvider {
	public static final String[] AVAILABLE_BUTTONS = { 
		"GuiBtn_DocumentTemplates", "GuiAct_ExportMenu", "GuiAct_ImportMenu", "GuiAct_ImportManyMenu", "GuiAct_DocumentCommand", "GuiAct_DocumentExport", "GuiAct_SearchMatching",
		/* document browser buttons */ "GuiBtn_OldDocumentView", "GuiBtn_DocumentServletView", "GuiBtn_DocumentServletPlot", "GuiBtn_DocumentEdit", "GuiBtn_DocumentPlot", "GuiBtn_DocumentDelete", "GuiBtn_DocumentCopy", "GuiBtn_DocumentCheckOut",   
		"GuiBtn_DocumentCheckOutAs", "GuiBtn_DocumentUnlock", "GuiBtn_DocumentLink",
		/* actions exp-imp */"GuiAct_DocumentNew", "GuiAct_DocumentInfo", "GuiAct_DocumentCheckIn", "GuiAct_DocumentCheckInMany",
		"GuiAct_DocumentReplace", "GuiAct_DocumentReplaceMany",
		"GuiAct_DocumentReplaceKeepLock", "GuiAct_DocumentReplaceKeepLockMany",
		"GuiAct_DocumentApprove", "GuiAct_DocumentApproveMany",
		"GuiAct_DocumentFeedback",
		/* actions folder */ "GuiAct_OpenFolder", "GuiAct_OpenParentFolder",
		/* actions browser panel */ "GuiBtn_WhereUsed",
		/* search buttons */ "SeaBtn_AddSearch", "SeaBtn_ClearCriteria", "SeaBtn_ClearResult", "SeaBtn_Search", "SeaBtn_BtnHelp",
		/* system buttons */ "GuiBtn_ButtonAbout", "GuiBtn_Last10Errors",
		/* exit buttons */ "SeaMen_Exit"
	};
	
	/**
	 * Matched to AVAILABLE_BUTTONS by index, not by row: both hold 40 entries but break rows
	 * differently, so an entry added to one array must go at the same index in the other; for
	 * example "GuiBtn_DocumentEdit" is entry 10 and flag 10 is true.
	 */
	public static final boolean[] IS_EDITOR_BUTTON = {
		true, true, true, true, true, false, true,
		false, false, false, true, false, true, false, true, true, true, true, true,
		false, true, true, true, true, true, true, true,
		true, false, false, false,
		true, false, false, false,
		false, false, false, false, false
	};
	
	/**
	 * Linear scan: an unknown name gives false, and buttonName must not be null because equals is
	 * called on it.
	 */
	public static boolean isEditorButton(String buttonName) {
		for (int i = 0; i < AVAILABLE_BUTTONS.length; i++) {
			if (buttonName.equals(AVAILABLE_BUTTONS[i]) && IS_EDITOR_BUTTON[i]) {
				return true;
			}
		}
		return false;
	}
	
	public abstract RavaSelect getRavaSelect(String name);
	public abstract RavaAction getRavaAction(String name);
	
	/**
	 * Holds the same names as DEFAULT_VIEW_BUTTONS plus GuiBtn_DocumentEdit and
	 * GuiAct_DocumentNew, which are the only entries here flagged true in IS_EDITOR_BUTTON.
	 */
	public static final String[] DEFAULT_EDIT_BUTTONS = {
		"SeaBtn_Search",
		"SeaBtn_AddSearch",
		"SeaBtn_ClearCriteria",
		"GuiBtn_DocumentServletView",
		"GuiBtn_DocumentPlot",
		"GuiBtn_DocumentEdit",
		"GuiAct_DocumentNew",
		"SeaBtn_BtnHelp"
	};
	
	public static final String[] DEFAULT_VIEW_BUTTONS = {
		"SeaBtn_Search",
		"SeaBtn_AddSearch",
		"SeaBtn_ClearCriteria",
		"GuiBtn_DocumentServletView",
		"GuiBtn_DocumentPlot",
		"SeaBtn_BtnHelp"
	};
}
