/*
 * Routes named GUI actions from buttons, menu items and ribbon entries to the document controller,
 * the search tools and script engines of a document-management client. ravaActionPerformed starts
 * one thread per action, and that thread runs ravaActionPerformedE, a long chain of name tests;
 * most branches read their settings from the RavaData attributes and call the controller, and the
 * glass pane is removed and any failure shown afterwards. The inner MyRTT follows tree-table
 * selection and turns its modifier string into enable states for the ribbon, the quick-access
 * toolbar and the selects. MyMonitor wraps search result enumerations so that progress events
 * reach the registered listeners, and getMenuRRDD builds dynamic submenus by running searches. The
 * controller, the tree-table connection, the wrapper and the message tools must be set before any
 * action that uses them arrives.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.AgentTools;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;
import com.sytaza.app.dms.layers.interlayer.EventDef;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchResultMonitor;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocRelationPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocWhereUsedPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchControllerTool;
import com.sytaza.app.dms.layers.layer5.gui.search.SideView;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RRDDEditor2;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaMenu;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.testing.SemiAutoTester;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.ListSelectionListenerQueue;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Sleeper;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solrivex.util.Log;
import solrivex.util.SolrivexException;
import solrivex.util.Timer;

/**
 * ActionMediator is class connecting RavaActionListeners (like buttons and menu-items) to action points.
 */
public class ActionMediator implements RavaActionListener, SearchResultMonitor {
    /**
     * Target of most actions. It is set through setDocumentController and must be in place before
     * those branches run.
     */
    public DocumentController ctrl;
    private DocKeyProvider dkp;
    public Application app;
    /**
     * RavaActionListener instances that notifyListeners calls in the order they were added. They
     * receive the search progress events raised by MyMonitor and startedSearch.
     */
    private Vector listeners = new Vector();
    protected RavaPanel ribbon;
    private EnumerationAdapter enume;
    /**
     * Number of result elements delivered by the latest MyMonitor. It lives on the mediator, not
     * the monitor, so each new monitor resets it to 0, and the counts of overlapping searches
     * share it.
     */
    public int current = 0;
    /**
     * Selection tracker built by connect or given through setMyRTT. Selection-based actions and
     * dynamic menus read the tree table through its mediator field.
     */
    public ActionMediator.MyRTT myrtt;
    private QuickAccessToolbar qat;
    /**
     * Created on the first addRavaSelect call. Until then it is null, which sendMy allows for.
     */
    private ArrayList ravaSelects;
    public BookmarksMenu bm;
    public SearchControllerTool sct;
    public MessagesController messages;
    /**
     * Source of the glass pane shown during long actions. activateGlassPane returns it and does
     * nothing when it is null. The Event branch also reassigns it from that return value.
     */
    public WorkspaceMessageFactory wmf;
    public SideView sideView;
    /**
     * Keeps activateGlassPane from installing the pane twice. It is set only after a successful
     * install and cleared by deActivateGlassPane.
     */
    public boolean glassActivated = false;
    private TreeTableWrapper wrapper;

	/**
	 * Every constructed mediator adds itself here through addMe and stays until removeMe is
	 * called.
	 */
	static Vector ACTION_MEDIATORS = new Vector();
	/**
	 * Wall-clock milliseconds of the most recent ravaActionPerformed call on any instance, since
	 * the field is static.
	 */
	public static long actionTime;

	private static final String BUTTON_ACTIVATORS[] = new String[] {
		"file",
		"parent",
		"origin",
		"selected_none",
		"selected_one",
		"selected_two",
		"selected_one_or_more",
		"locked",
		"unlocked",
		"locked_by_me",
		"unlocked_by_me",
		"licence_bom",
		"licence_edit",
	};

	/**
	 * Registers the new instance in ACTION_MEDIATORS at once. The controller, wrapper, ribbon and
	 * message tools arrive later through setters and public fields.
	 */
	public ActionMediator(Application app) {
        this.app = app;
        addMe();
	}

	/**
	 * Installs wmf's glass pane on the main frame when the frame exists, otherwise through the
	 * frame's glass-pane provider, and returns wmf on every path, including null. A call made
	 * while the pane is already active returns early. A failure is printed and leaves
	 * glassActivated false, so the next call tries again.
	 */
	public WorkspaceMessageFactory activateGlassPane() {
		Log.log("JavaUI", 10, "Activate glass pane");
		if(glassActivated){
			Log.log("JavaUI", 10, "Glass pane already activated");
			return wmf;
		}
        if(wmf!=null){
        	try{

        		if(app.mainFrame.getFrame()!=null){
        			app.mainFrame.getFrame().setGlassComponent(wmf.getGlassPane());
        		}else{
        			app.mainFrame.getGlassPaneProvider().setGlassComponent(wmf.getGlassPane());

        		}
        		glassActivated = true;
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        	finally{
        		// The repaint sits in finally, so the frame is redrawn even when installing the
        		// pane failed.
        		if(app.mainFrame.getFrame()!=null)
        			app.mainFrame.getFrame().repaint();
        	}
        }
        return wmf;
    }

	/**
	 * Removes the glass component through the provider and clears the flag, so the next
	 * activateGlassPane installs again. Exceptions are printed, not thrown, because this runs
	 * inside the error handling of ravaActionPerformedNoThread.
	 */
	public void deActivateGlassPane(){
		try{
			app.mainFrame.getGlassPaneProvider().removeGlassComponent();
			glassActivated = false;
		}
		catch(Exception e){
	    	e.printStackTrace();
	    }
		finally{
    		if(app.mainFrame.getFrame()!=null)
    			app.mainFrame.getFrame().repaint();
    	}
	}

	
	/**
	 * Records the action for SemiAutoTester, stamps actionTime and hands the work to a new thread,
	 * so the caller returns at once while server calls and modal questions run elsewhere. Two
	 * quick actions can therefore run at the same time and share this mediator's fields.
	 */
	@Override
	public void ravaActionPerformed(final String name, final RavaData rd) {
		SemiAutoTester.add("ActionMediator: " + name, rd);
		final String fname=name;
		final RavaData frd=rd;
        actionTime=System.currentTimeMillis();
		new Thread(){
			@Override
            public void run(){
				ravaActionPerformedNoThread(fname, frd);
			}
		}.start();

    }

	/**
	 * Times and logs the action, runs it, then shows an optional success_message attribute as an
	 * info message and removes the glass pane on both the success and the exception path. An
	 * exception is shown through this mediator's messages, or through the application's when that
	 * field is null. The one exception is a SolrivexException marked as suppressed, which is
	 * dropped without a message.
	 */
	public void ravaActionPerformedNoThread(String fname, RavaData frd) {
		Timer timer=new Timer("ribbon action "+fname);
		if(frd!=null)
			log10("action: "+fname+"\n"+frd.dumpAllToString());
		try{
			ravaActionPerformedE(fname, frd);
			if(frd!=null) {
				// The success message is read only after ravaActionPerformedE returned normally,
				// so a failed action never shows it.
				String showSuccess = frd.getAttribute("success_message");
				if(showSuccess!=null && messages!=null) {
					messages.showInfoMessage(showSuccess);
				}
			}

			deActivateGlassPane();
		}
		catch(Exception e){
			deActivateGlassPane();
			try{
				deActivateGlassPane();
			}
			catch(Exception e2){
				e2.printStackTrace();
			}
			// The class check comes before the cast, so only SolrivexException instances are asked
			// isSupressed; every other exception is shown.
			if(!(SolrivexException.class.isAssignableFrom(e.getClass()) && ((SolrivexException)e).isSupressed())){
				if(messages !=null){
					messages.showException(e);
				}
				else{
					app.messages.showException(e);
				}
			}
		}
    timer.dump();
    // The completion log line is written on both paths, but only when app and its messages exist.
    if(app!=null && app.messages!=null)
    	app.messages.showLogMessage("action mediator event done: "+fname+ (frd==null?"":"\n"+frd.dumpAllToString()) );
	}

	/**
	 * Dispatches on the action name. The equalsIgnoreCase tests ignore case, while the startsWith
	 * tests are case-sensitive prefix matches, so the order of prefix branches matters:
	 * GuiAction_NewFromTemplateAndSelectedWithXsl is tested before GuiAction_NewFromTemplate,
	 * which is also its prefix. Unknown names are only printed, and exceptions go up to
	 * ravaActionPerformedNoThread.
	 */
	public void ravaActionPerformedE(String name, RavaData rd) throws Exception {

        if(app!=null && app.messages!=null && rd!=null)
        	app.messages.showLogMessage("action mediator event: "+name+"\n"+rd.dumpAttributes());

        String xsl, layout;

        RavaStringData rsd;
        // The name is upper-cased first, so odma_ and Odma_ prefixes also match.
        if (name.toUpperCase().startsWith("ODMA_")) {
            odmaActionPerformed(name);
        } else if (name.equalsIgnoreCase("GuiAction_ActSrv")) {
        	ctrl.plotDocumentServlet(messages);
        } else if (name.equalsIgnoreCase("GuiAction_Approve")) {
        	ctrl.approveDocument(messages);
        } else if (name.equalsIgnoreCase("GuiAction_CheckIn")) {
            xsl = rd.getAttribute("xsl");
            String autoGenerateRevFromXsl = rd.getAttribute("auto_generated_revision");
			// A missing auto_generated_revision attribute is read with true as the fallback.
			boolean autoGenerateRev = RavaBooleanData.getBoolean(autoGenerateRevFromXsl, true);

        	System.out.println("[ActionMediator] xsl: " + xsl + " , autoGenRev: " + autoGenerateRev);

        	ctrl.checkInDocument(xsl, messages, autoGenerateRev);
        } else if (name.equalsIgnoreCase("GuiAction_CheckInMany")) {
            xsl = rd.getAttribute("xsl");
			String autoGenerateRevFromXsl = rd.getAttribute("auto_generated_revision");
			boolean autoGenerateRev = RavaBooleanData.getBoolean(autoGenerateRevFromXsl, true);

			// Builds a question form with a revision-description field and a checkout-after
			// checkbox. An edit-after checkbox is added only when the selected row carries a
			// format description. showQuestion fills the values into these objects, which are then
			// read back.
			RavaRavaDataData rrdd=new RavaRavaDataData("GuiAct_DocumentCheckInMany");
            rsd=new RavaStringData("GuiLbl_GiveRevisionDescription");
            try {
            	RavaDataRenderer.Mapping map=RavaDataRenderer.getMapping("SeaCri_RevDescr");
            	log10("Revision Description isRequired: "+map.getConfig().isRequired());
            	// The required flag is copied from the renderer configuration of SeaCri_RevDescr.
            	// If that lookup throws, the field has no required attribute and the dialog still
            	// opens.
            	rsd.setAttribute("required", map.getConfig().isRequired() ? "true" : "false");
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
            rrdd.add(rsd);

			// The format description comes from the cached tree-table row, cast to RavaStringData.
			// With no selected row, or no such column, it stays null and the edit-after box is
			// left out.
			RavaRavaDataData selRRDD = myrtt.mediator.getSelectedRow();
			RavaData fmtDescr = selRRDD != null ? selRRDD.get("SeaCri_FmtDescr") : null;
			String formatDesc = fmtDescr != null ? ((RavaStringData) fmtDescr).getValue() : null;
			System.out.println("[ActionMediator] xsl: " + xsl + " , format desc: " + formatDesc + " , " + (selRRDD != null ? selRRDD.dump() : null));

			RavaBooleanData rbdEditAfter = null;
			RavaBooleanData rbdCheckoutAfter = null;

			boolean leaveLock = false;
			boolean checkoutAfter = false;
			boolean editAfter = false;

			rbdCheckoutAfter=new RavaBooleanData("GuiAct_CheckoutAfter", "true");
			rrdd.add(rbdCheckoutAfter);
			if(formatDesc!=null) {
				rbdEditAfter=new RavaBooleanData("GuiAct_EditAfter", "true");
				rrdd.add(rbdEditAfter);
			}

            messages.showQuestion(rrdd);
            activateGlassPane();

			String revDescr = rsd.getSearchValue();
			if(rbdCheckoutAfter!=null)
            	checkoutAfter=rbdCheckoutAfter.getValue(false);
			if(rbdEditAfter!=null)
            	editAfter=rbdEditAfter.getValue(false);

            // Nothing is checked in when the description field's search value is null.
            if(revDescr!=null){
				ctrl.checkInDocumentMany(revDescr, "*", ctrl.getKeys(), true, xsl, messages, false, autoGenerateRev);

				// Edit-after wins: with both boxes ticked only editDocuments runs, and
				// checkOutDocuments runs only when checkout is ticked alone.
				if(checkoutAfter && !editAfter)
					ctrl.checkOutDocuments(messages);
				else if (editAfter)
					ctrl.editDocuments(messages);
            }
        } else if (name.equalsIgnoreCase("GuiAction_Card")) {
			// The layout defaults to card_layout. The editor frame opens before the selection is
			// checked, so with no selected keys it stays open empty and the branch returns.
			layout="card_layout";
			if(rd.getAttribute("layout")!=null){
				layout=rd.getAttribute("layout");
			}
            RRDDEditor2 re2=RRDDEditor2.showFrame(rd.getName(), app.mainFrame.getRRDDFromURLSlow(layout));
            int[] keys=ctrl.getKeys();
            if(keys==null || keys.length==0){
            	return;
            }

			// With fast=true the editor is filled from the cached tree-table row; otherwise the
			// RRDD of the first key is fetched. Only keys[0] is shown, even when several rows are
			// selected.
			if(DMSConstants.getBoolean(rd.getAttribute("fast"),false)){
				re2.setValues(myrtt.mediator.getSelectedRow());
			}
			else{
				re2.setValues(app.mainFrame.getRRDD(keys[0]));
			}
			// Category rules for the session are set on the editor after its values.
			RavaRavaDataData rules=LocalLayer5.layer4.getCategoryModule().getRules(app.session);
			re2.setRules(rules);
        } else if (name.equalsIgnoreCase("GuiAction_SimpleNew")) {
			xsl = rd.getAttribute("xsl");
			String dialogLayout = rd.getAttribute("layout");
			boolean showId = DMSConstants.getBoolean(rd.getAttribute("show_id"),false);
			RavaRavaDataData rrdd;

			// Without a layout attribute the dialog is built here: a required description taken
			// from the selected row, and an id field that is also filled in but added only when
			// show_id is true. With a layout, the form comes from that URL.
			if(dialogLayout == null) {
				rrdd=new RavaRavaDataData("GuiAct_SimpleNew");
				RavaStringData rsd1=new RavaStringData("SeaCri_DocDescr");
				RavaStringData rsdid = new RavaStringData("SeaCri_DocId");
				RavaRavaDataData selRRDD = myrtt.mediator.getSelectedRow();

				if (selRRDD != null) {
					RavaData descr = selRRDD.get("SeaCri_DocDescr");
					rsd1.setValue(descr.getSearchValue());

					RavaData id =  selRRDD.get("SeaCri_DocID");
					rsdid.setValue(id != null ? id.getSearchValue() : null);
				}

				rsd1.setAttribute("required", "true");
				rsdid.setAttribute("required", "true");

				rrdd.add(rsd1);
				if(showId) {
					rrdd.add(rsdid);
				}
			}
			else {
				rrdd = app.mainFrame.getRRDDFromURLSpeed(dialogLayout);
			}

            messages.showQuestion(rrdd);
            activateGlassPane();

            // Creation is skipped when no form object was obtained. Otherwise the completed form,
            // the selected keys and the xsl are passed to createNewSimple.
            if(rrdd != null){
            	ctrl.createNewSimple(rrdd, "*", ctrl.getKeys(), true, xsl, messages);
            }
        } else if (name.equalsIgnoreCase("GuiAction_SimpleMetaReplace")) {
			xsl = rd.getAttribute("xsl");

			String dialogLayout = rd.getAttribute("layout");
			RavaRavaDataData rrdd;
			// Works like SimpleNew but has only the description field, and passes the form and all
			// selected keys to metaReplaceSimple.
			if(dialogLayout == null) {
				rrdd=new RavaRavaDataData("GuiAct_SimpleMetaReplace");
				RavaStringData rsd1=new RavaStringData("SeaCri_DocDescr");

				RavaRavaDataData selRRDD = myrtt.mediator.getSelectedRow();
				
				if (selRRDD != null) {
					RavaData descr = selRRDD.get("SeaCri_DocDescr");
					rsd1.setValue(descr.getSearchValue());
				}

				rsd1.setAttribute("required", "true");

				rrdd.add(rsd1);
			}
			else {
				rrdd = app.mainFrame.getRRDDFromURLSpeed(dialogLayout);
			}

			messages.showQuestion(rrdd);
            activateGlassPane();

            if(rrdd != null){
            	ctrl.metaReplaceSimple(rrdd, ctrl.getKeys(), xsl, messages);
            }
        } else if (name.equalsIgnoreCase("GuiAction_Copy")) {
            activateGlassPane();
            ctrl.copyDocuments(messages);
        } else if (name.equalsIgnoreCase("GuiAction_CopyToClipboard")) {
			// Puts the tree table's clipboard text for the selection on the system clipboard as
			// plain text. include_headers defaults to true.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringBuffer sbuff = myrtt.mediator.getContentsForClipboard(rd.getBooleanAttribute("include_headers", true));

			StringSelection data = new StringSelection(sbuff.toString());
    		clipboard.setContents(data, data);
        } else if (name.equalsIgnoreCase("GuiAction_CheckOut")) {
            activateGlassPane();
        	ctrl.checkOutDocuments(messages);
        } else if (name.equalsIgnoreCase("GuiAction_CheckOutAs")) {
            activateGlassPane();
        	ctrl.checkOutAsDocuments(messages);
        } else if (name.equalsIgnoreCase("GuiAction_Delete")) {
            activateGlassPane();
			ctrl.deleteDocuments(messages);
        } else if (name.equalsIgnoreCase("GuiAction_Demote")) {
            activateGlassPane();
			// Demote passes -1 to approveMany, where Promote passes 1.
			ctrl.approveMany(-1, messages);
		} else if (name.equalsIgnoreCase("GuiAction_Diff")) {
        	// Needs exactly two selected rows, though ctrl.diff() runs before that count is
        	// checked. Each row is diffed against the other row's document key, using the other
        	// row's baseline_key (-1 if absent), and is then redrawn by its identifier. Example:
        	// row A has key 10 and no baseline, row B has key 20 and baseline_key 5; the first
        	// call is setDiff(20, A, 5) and the second is setDiff(10, B, -1).
        	ctrl.diff();
        	RavaRavaDataData[] rrdd = myrtt.mediator.getSelectedRRDDs(false);
        	if(rrdd.length!=2){
        		app.messages.showErrorMessage("GuiTxt_Select2Objects");
        		return;
        	}
			int key = ((RavaIntegerData) rrdd[1].get("SeaCri_DocKey")).getIntValue();

			String bk = rrdd[1].getAttribute("baseline_key");
			int bkey = -1;
			if(bk != null) {
				bkey = Integer.parseInt(bk);
			}
			
			String rightRelationView = rd.getAttribute("relation_view");
            // cols_to_include falls back to --all--, and relation_view may be null.
            String cti=rd.getAttribute("cols_to_include", "--all--");
			SearchAdapter.setDiff(app, key, rrdd[0], bkey, rightRelationView, null, cti);
			String identifier=rrdd[0].getAttribute("identifier");
			myrtt.mediator.updateByIdentifier(Integer.parseInt(identifier), false);

			key = ((RavaIntegerData) rrdd[0].get("SeaCri_DocKey")).getIntValue();
			bk = rrdd[0].getAttribute("baseline_key");
			bkey = -1;
			if(bk != null) {
				bkey = Integer.parseInt(bk);
			}

			SearchAdapter.setDiff(app, key, rrdd[1], bkey, rightRelationView, null, cti);
			identifier=rrdd[1].getAttribute("identifier");
			myrtt.mediator.updateByIdentifier(Integer.parseInt(identifier), false);
        } else if (name.equalsIgnoreCase("GuiAction_DiffClear")) {
        	// Clears diff data from every selected row and redraws each with true as the second
        	// argument, where the set-diff branches pass false.
        	RavaRavaDataData[] rrdd = myrtt.mediator.getSelectedRRDDs(false);
        	for(int i=0; i<rrdd.length; i++){
        		SearchAdapter.clearDiff(rrdd[i]);
     
				String identifier=rrdd[i].getAttribute("identifier");
				myrtt.mediator.updateByIdentifier(Integer.parseInt(identifier), true);
        	}
        } else if (name.equalsIgnoreCase("GuiAction_DiffToKey")) {
        	// Fired by the dynamic items that getMenuRRDD builds, whose dockey and rtt_key
        	// attributes give the right-hand document and the row to redraw. The left side is the
        	// first selected row.
        	RavaRavaDataData left = myrtt.mediator.getSelectedRRDDs(false)[0];

			int bk = -1;
			try {
				// A missing or non-numeric baseline_key leaves bk at -1 without a message.
				bk = Integer.parseInt(left.getAttribute("baseline_key"));
			}
			catch(Exception e){
				// fail silently
			}
			
			String rightRelationView = rd.getAttribute("relation_view");
            String cti=rd.getAttribute("cols_to_include", "--all--");
        	SearchAdapter.setDiff(app, Integer.parseInt(rd.getAttribute("dockey")), left, bk, rightRelationView, null, cti);
			int identifier=Integer.parseInt(rd.getAttribute("rtt_key"));
			myrtt.mediator.updateByIdentifier(identifier, false);
        }
        else if (name.equalsIgnoreCase("GuiAction_DiffBase")) {
        	// Needs one selected row. The base id and revision are read from that document's
        	// fields, whose column names come from attributes with the defaults shown. getDocKey
        	// turns them into a key, taking the latest revision when there is no revision, and the
        	// row is diffed against that key with id_rev_map as the column map.
        	RavaRavaDataData[] rrdd = myrtt.mediator.getSelectedRRDDs(false);
        	if(rrdd.length!=1) {
        		app.messages.showErrorMessage("GuiTxt_SelectOneAndOnlyOneObject");
        		return;
        	}

			RavaRavaDataData left = rrdd[0];
			int leftDocKey = ((RavaIntegerData) left.get("SeaCri_DocKey")).getIntValue();

			String colBaseID = rd.getAttribute("BaseIDFieldName", "Base Item code");
			String colBaseRev = rd.getAttribute("BaseRevFieldName", "Base Item revision");
			RavaData rdBaseID =  getDocField(leftDocKey, colBaseID);
			RavaData rdBaseRev =  getDocField(leftDocKey, colBaseRev);

			String baseID = rdBaseID != null ? rdBaseID.getSearchValue() : null;
			String baseRev = rdBaseRev != null ? rdBaseRev.getSearchValue() : null;

			// Without a base id the action ends with an exception, which
			// ravaActionPerformedNoThread shows.
			if(baseID == null) {
				throw new Exception("Base ID required");
			}
			// getDocKey gives -1 when no document matches or the search fails, and that -1 is
			// still passed to setDiff.
			int rightDocKey = getDocKey(baseID, baseRev);

			int bk = -1;
			try {
				bk = Integer.parseInt(left.getAttribute("baseline_key"));
			}
			catch(Exception e){
				// fail silently
			}
			
			String rightRelationView = rd.getAttribute("relation_view");
			String map = rd.getAttribute("id_rev_map", "Base Item code.Base Item revision");
            String cti=rd.getAttribute("cols_to_include", "Base Item code.Base Item revision,TypeDescr");
			
			SearchAdapter.setDiff(app, rightDocKey, left, bk, rightRelationView, map, cti);
			String identifier=left.getAttribute("identifier");
			myrtt.mediator.updateByIdentifier(Integer.parseInt(identifier), false);
		}
        else if (name.equalsIgnoreCase("GuiAction_DiffVirtual")) {
        	RavaRavaDataData[] rrdd = myrtt.mediator.getSelectedRRDDs(false);
        	if(rrdd.length!=1){
        		app.messages.showErrorMessage("GuiTxt_SelectOneAndOnlyOneObject");
        		return;
        	}
			RavaRavaDataData left = rrdd[0];

            // The right-hand key is the row's own document key, so the row is compared with a diff
            // of its own document. Unlike the other diff branches, no row redraw follows.
            int rightDocKey = ((RavaIntegerData) left.get("SeaCri_DocKey")).getIntValue();
			int bk = -1;
			try {
				bk = Integer.parseInt(left.getAttribute("baseline_key"));
			}
			catch(Exception e){
				// fail silently
			}
			
			String rightRelationView = rd.getAttribute("relation_view");
            String cti=rd.getAttribute("cols_to_include", "--all--");
			SearchAdapter.setDiff(app, rightDocKey, left, bk, rightRelationView, null, cti);
        } else if (name.equalsIgnoreCase("GuiAction_DocumentLinkReadOnly")) {
			// The read-only variant passes true as the first linkDocuments argument;
			// select_relation_class defaults to false in both link branches.
			boolean selectRelationClass = rd.getBooleanAttribute("select_relation_class", false);
			System.out.println("[ActionMediator] Select relation class flag " + selectRelationClass);

        	ctrl.linkDocuments(true, selectRelationClass);
        } else if (name.equalsIgnoreCase("GuiAction_DocumentLink")) {
			boolean selectRelationClass = rd.getBooleanAttribute("select_relation_class", false);
			System.out.println("[ActionMediator] Select relation class flag " + selectRelationClass);

			ctrl.linkDocuments(false, selectRelationClass);
        } else if (name.equalsIgnoreCase("GuiAction_Event")) {
        	String sEvent=rd.getAttribute("event");
        	xsl = rd.getAttribute("xsl");
			boolean oldValues = DMSConstants.getBoolean(rd.getAttribute("read_links_from_db"), false);

			EventDef ed=LocalLayer5.layer4.getDocumentModule().getEvent(app.session, sEvent);

			RavaRavaDataData[] rrdd = myrtt.mediator.getSelectedRRDDs(false);
			for(int i=0; i<rrdd.length; i++){
				int key=((RavaIntegerData) rrdd[i].get("SeaCri_DocKey")).getIntValue();
				LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, key, ed.getKey());
			}

			if(ed.askConfirmation()){
            	// The question is built from a translated prefix, the event name and its
            	// description.
            	String question="" + Messages.get("Confirm, do you want selected object(s) ");
                      question+=""+ed.getName()+"?";
                      question+="\n";
                      question+="\n"+ed.getDescription();

				Sleeper.sleep(1000); // 1 second
            	boolean answer=messages.askQuestion(question, "TriDia_ButtonYes", null, true);
            	// Declining returns before the glass pane is raised, so nothing is shown or run.
            	if(!answer){
            		return;
            	}
            }

			wmf=activateGlassPane();
			wmf.showProcessing(new RavaString(rd.getName()));

			StringBuilder scriptLocal = null;

			String script=ed.getScript();

        	DocumentData[] dda=null;

		    // The sleep attribute is in seconds and is multiplied by 1000; sleep=3 waits 3000 ms
		    // before the script runs.
		    if(rd.getAttribute("sleep")!=null) {
		    	Sleeper.sleepNoException(Integer.parseInt(rd.getAttribute("sleep"))*1000);
		    }

			if(script!=null){
				ScriptEngineManager mgr=new ScriptEngineManager();
				System.out.println("load engine '"+rd.getAttribute("language", "JavaScript")+"'");
			    // The engine is looked up by the language attribute, with JavaScript as the
			    // default.
			    ScriptEngine jsEngine = mgr.getEngineByName(rd.getAttribute("language", "JavaScript"));
				Iterator iterator = mgr.getEngineFactories().iterator();
				// Only the first registered factory's name is checked. When it ends with nashorn
				// and not rhino, the mozilla_compat load statement is prepended. When there are no
				// factories, the script is used unchanged.
				if(iterator.hasNext()) {
					ScriptEngineFactory sef = (ScriptEngineFactory) iterator.next();
					scriptLocal = new StringBuilder();


					System.out.println("script engine name: " + sef.getEngineName());
					if (!sef.getEngineName().toLowerCase().endsWith("rhino") && sef.getEngineName().toLowerCase().endsWith("nashorn")){
						// NASHORN: prepend with load nashorn mozillaCompat
						scriptLocal.append("load('nashorn:mozilla_compat.js');");
					}
					scriptLocal.append(script);
				}

				if(scriptLocal == null) {
					scriptLocal = new StringBuilder(script);
				}

				System.out.println("engine: " + jsEngine);

				AgentTools.SolrivexTools solrivex = AgentTools.initSolrivexTools(rd.getAttribute("agent_name", "Unknown"), this);

				// Scripts reach the helper as the global solrivex. When evaluation throws,
				// checkCancel runs before the exception is rethrown. After a successful run,
				// getResultObjects supplies the documents passed to runEvent.
				jsEngine.put("solrivex", solrivex);
				try {
					jsEngine.eval(scriptLocal.toString());
				} catch (Exception e) {
					solrivex.checkCancel();
					throw e;
				}
				dda=solrivex.getResultObjects();
			}

			// dda stays null when the event has no script. The action's attributes are passed
			// through to runEvent.
			ctrl.runEvent(sEvent, dda, xsl, messages, rd.getAttributes(), oldValues);
        } else if (name.equalsIgnoreCase("GuiAction_JRuby")) {
			// Loads JRuby's ScriptingContainer by reflection, so the class is needed only when
			// this action runs. The loaded class is shown through the error-message channel, and
			// the action's search value runs as a scriptlet.
			Class c = Class.forName("org.jruby.embed.ScriptingContainer");
			app.messages.showErrorMessage("class: " + c);

			Constructor con = c.getDeclaredConstructor(new Class[0]);
			Object instance = con.newInstance(new Object[0]);

			Method run = c.getDeclaredMethod("runScriptlet", String.class);
			run.invoke(instance, rd.getSearchValue());
        } else if (name.equalsIgnoreCase("GuiAction_Script")) {
			// Evaluates the action's search value in the engine named by the language attribute.
			// Unlike Agent, it has no default language and binds no helper object.
			ScriptEngineManager mgr=new ScriptEngineManager();
			System.out.println("load engine '"+rd.getAttribute("language")+"'");
		    ScriptEngine jsEngine = mgr.getEngineByName(rd.getAttribute("language"));
			System.out.println("engine: "+jsEngine);

			jsEngine.eval(rd.getSearchValue());
        } else if (name.equalsIgnoreCase("GuiAction_Agent")) {
			// Same as Script, but JavaScript is the default language and the solrivex helper is
			// bound before evaluation.
			ScriptEngineManager mgr=new ScriptEngineManager();

			System.out.println("load engine '"+rd.getAttribute("language", "JavaScript")+"'");
		    ScriptEngine jsEngine = mgr.getEngineByName(rd.getAttribute("language", "JavaScript"));
			System.out.println("engine: "+jsEngine);
			AgentTools.SolrivexTools solrivex=AgentTools.initSolrivexTools(rd.getAttribute("agent_name", "Unknown"), this);

			jsEngine.put("solrivex", solrivex);
			jsEngine.eval(rd.getSearchValue());
        } else if (name.equalsIgnoreCase("GuiAction_Edit")) {
            ctrl.editDocuments(messages);
        } else if (name.equalsIgnoreCase("GuiAction_Feedback")) {
            ctrl.feedbackDocument();
        } else if (name.equalsIgnoreCase("GuiAction_Folder")) {
			// The target folder's key is the action's search value, and its id and revision come
			// from the docid and docrev attributes that getMenuRRDD's folder items set. add
			// defaults to true and move to false.
			log10("Folder action "+rd);
			String id, rev;
			boolean add=DMSConstants.getBoolean(rd.getAttribute("add"),true);
			boolean move=DMSConstants.getBoolean(rd.getAttribute("move"),false);
			int key=Integer.parseInt(rd.getSearchValue());
			id=rd.getAttribute("docid");
			rev=rd.getAttribute("docrev");
        	RavaRavaDataData rrdd=new RavaRavaDataData("target");
        		rrdd.add(new RavaIntegerData("DocKey", key));
        		rrdd.add(new RavaStringData("DocID", id));
        		rrdd.add(new RavaStringData("DocRev", rev));

			ctrl.folderDocument(rrdd, add, move, messages, rd.getAttributes());
        } else if (name.equalsIgnoreCase("GuiAction_ImportDatafile")) {
			String importPlugin = rd.getAttribute("import_plugin");
			String importPluginTemplate = rd.getAttribute("import_plugin_template");

    		log10("init FileDilog ...");
    		// The file chooser offers only the df extension, labelled Datafile.
    		FileDialog fd = new FileDialog(new String[]{"df"}, new String[]{"Datafile"}, null, app);
    		log10("call FileDilog.getFilesToOpen ...");
    		ctrl.importFromFile(fd.getFilesToOpen(null, false), importPlugin, importPluginTemplate);
        } else if (name.equalsIgnoreCase("GuiAction_Info")) {
        	ctrl.infoDocument();
        } else if (name.startsWith("GuiAction_ManyNew")) {
			xsl = rd.getAttribute("xsl");

			activateGlassPane();
			ctrl.manyTemplateDocument(xsl, messages);
        } else if (name.equalsIgnoreCase("GuiAction_MultiUpdate")) {
			xsl = rd.getAttribute("xsl");
            // The event defaults to replace. UpdateFrame gets the single key when one row is
            // selected and -1 for several: keys {7} give 7, and keys {7, 8} give -1.
            final String event = rd.getAttribute("event", "replace");


            final int[] keys=ctrl.getKeys();
            UpdateFrame uf=new UpdateFrame(rd.getName(), xsl, app, keys.length>1 ? -1 : keys[0], DMSConstants.getEvent(event) ) {
    			@Override
    			public boolean doIt(DocumentData dd, boolean descriptionIncluded) {
            		try{
						setVisible(false);
                        ActionMediator.this.activateGlassPane();
                        dd.event=DMSConstants.getEvent(event);
                        boolean ret=ActionMediator.this.ctrl.manyUpdateDocument(dd, ActionMediator.this.messages, keys, descriptionIncluded );
                        ActionMediator.this.deActivateGlassPane();
                        return ret;
            		}
            		catch(Exception e){
            			AuricException ae=new AuricException(43000, new String[]{e.getMessage()}, e);
            			if(!ae.isCancel()){
            				ae.setVisible(true);
                            ae.setModal(true);
                            ActionMediator.this.app.messages.showException(ae);
            			}
                        ActionMediator.this.deActivateGlassPane();
                        if(!ae.isCancel())
                        	setVisible(true);
                        return false;
            		}
            	}
			};
			// Places the frame so its bottom edge sits at the last menu click: a click at y=500
			// with a frame height of 300 puts the top at y=200, with x taken unchanged.
			if(RavaMenu.lastPoint!=null) {
				Point p = RavaMenu.lastPoint;
				Rectangle frameDim=uf.getBounds();
				uf.setLocation(p.x, p.y-frameDim.height);
				uf.setVisible(true);
			}
			else{
				uf.setVisible(true);
			}
        } else if (name.equalsIgnoreCase("GuiAction_New")) {
			// preselect_type defaults to true and is passed to newDocument.
			boolean selectType = DMSConstants.getBoolean(rd.getAttribute("preselect_type"),true);

			ctrl.newDocument(false, selectType);

		} else if (name.startsWith("GuiAction_NewFromSelectedWithXsl")) {
			xsl = rd.getAttribute("xsl");

			boolean toOne = DMSConstants.getBoolean(rd.getAttribute("to_one"),false);

			// The common parent and link keys describe the current selection. The two template
			// branches below fall back to -1 and null when no tree table is connected.
			int commonParent = myrtt.mediator.getSelectionCommonParent();
			String linkKeys = myrtt.mediator.getSelectionLinkKeys();

			ctrl.templateDocument(xsl, null, messages, toOne, commonParent, linkKeys, false);
		} else if (name.startsWith("GuiAction_NewFromTemplateAndSelectedWithXsl")) {
			xsl = rd.getAttribute("xsl");
			String template = rd.getAttribute("template");

			boolean toOne = DMSConstants.getBoolean(rd.getAttribute("to_one"),false);

			int commonParent = myrtt != null ? myrtt.mediator.getSelectionCommonParent() : -1; // -1 - no parent
			String linkKeys = myrtt != null ? myrtt.mediator.getSelectionLinkKeys() : null;

			// The last templateDocument argument is true here and false in the other two template
			// branches; to_one defaults to false in all three.
			ctrl.templateDocument(xsl, template, messages, toOne, commonParent, linkKeys, true);
		} else if (name.startsWith("GuiAction_NewFromTemplate")) {
			xsl = rd.getAttribute("xsl");
			String template = rd.getAttribute("template");

			boolean toOne = DMSConstants.getBoolean(rd.getAttribute("to_one"),false);

			int commonParent = myrtt != null ? myrtt.mediator.getSelectionCommonParent() : -1; // -1 - no parent
			String linkKeys = myrtt != null ? myrtt.mediator.getSelectionLinkKeys() : null;

			ctrl.templateDocument(xsl, template, messages, toOne, commonParent, linkKeys, false);
        } else if (name.equalsIgnoreCase("GuiAction_Plot")) {
        	// wmf is lent to app.messages only for the duration of the controller call and reset
        	// to null afterwards; Print and View do the same.
        	app.messages.setTmpMF(wmf);
        	ctrl.plotDocuments(messages);
        	app.messages.setTmpMF(null);
        } else if (name.equalsIgnoreCase("GuiAction_Print")) {
        	app.messages.setTmpMF(wmf);
        	ctrl.printDocuments(messages);
        	app.messages.setTmpMF(null);
        } else if (name.startsWith("GuiAction_Plugin")) {
        	// A comma-separated plugins attribute runs one export per plugin. Each command is
        	// Plugin_<name>, plus _<template> when a template is given, so plugins=a,b with
        	// template=t exports Plugin_a_t and Plugin_b_t. Without plugins the single plugin
        	// attribute is used, and if that is missing too the command becomes Plugin_null.
        	String plugins=rd.getAttribute("plugins");
        	if(plugins!=null){
            	String[] sa=plugins.split(",");
	            for(int i=0; i<sa.length; i++){
	            	String plugin=sa[i];
	        		String template=rd.getAttribute("template");
	                String s="Plugin_"+plugin+(template!=null ? "_"+template : "");
	            	log10("plugin command: "+s);
	            	ctrl.exportDocument(s, messages);
	            }
        	}else{
        		String plugin=rd.getAttribute("plugin");
        		String template=rd.getAttribute("template");
                String s="Plugin_"+plugin+(template!=null ? "_"+template : "");
            	log10("plugin command: "+s);
            	ctrl.exportDocument(s, messages);
        	}
        } else if (name.equalsIgnoreCase("GuiAction_Promote")) {
        	activateGlassPane();
        	ctrl.approveMany(1, messages);
        } else if (name.equalsIgnoreCase("GuiAction_QuickSearch")) {
			xsl = rd.getAttribute("xsl");
        	String template=rd.getAttribute("template");
        	String relationView = rd.getAttribute("relation_view");

            // Turns each selected document into search criteria by converting it through the xsl
            // without links, then runs those criteria as bookmark searches into the controller's
            // search. With nothing selected, a numeric template attribute serves as the only key.
            int[] keys=ctrl.getKeys();

        	if(keys.length==0 && template!=null){
        		keys=new int[]{Integer.parseInt(template)};
        	}

        	SearchController searchController=ctrl.getSearchController();
        	// Results are buffered during the loop. flushBuffers sits in finally, so buffered
        	// results are released after an exception or an early return as well.
        	searchController.startBuffering();
        	try{
        	for(int i=0; i<keys.length; i++){
        		app.uif.setCursor(false);
        		if(ctrl==null)
        			return;

    			ConversionSource cs=ConversionSource.getDataBaseInstance(keys[i]);
    			ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
    			cp.setStyleSheetName(xsl);
    			cp.setFillLinks(false);
    			ConversionDestination cd=LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);
    			RavaRavaDataData rrdd=(RavaRavaDataData)cd.getData();
    			log10("filterd search criteria: "+rrdd);
				String[][] saa=rrdd.getSearchCriteria();
				bm.searchBookmark(saa, ctrl.getSearchController(), false, false, relationView);
        	}
        	}
        	finally{
        		searchController.flushBuffers();
        	}
        } else if (name.equalsIgnoreCase("GuiAction_Replace")) {
			boolean selectRelationClass = rd.getBooleanAttribute("select_relation_class", false);
			System.out.println("[ActionMediator] Select relation class flag " + selectRelationClass);

            activateGlassPane();
        	ctrl.replaceDocument(messages, false, selectRelationClass);
        } else if (name.equalsIgnoreCase("GuiAction_ReplaceRelations")) {
			boolean selectRelationClass = rd.getBooleanAttribute("select_relation_class", false);
			System.out.println("[ActionMediator] Select relation class flag " + selectRelationClass);

			activateGlassPane();
        	ctrl.replaceDocument(messages, true, selectRelationClass);
        } else if (name.equalsIgnoreCase("GuiAction_ReplaceMany")) {
        	activateGlassPane();
        	try{
        		// Only error code 43104 is caught here; any other code is rethrown. After that
        		// code the user is asked about deleting the secondary format, and on yes the call
        		// is repeated with the third argument true.
        		ctrl.replaceDocumentMany(false, ctrl.getKeys(), false, null, 5, messages, true);
        	}
        	catch(AuricException ae){
        		if(ae.getErrorCode()!=43104){
        			throw ae;
        		}
        		log10("Show dialog to continue...");
        		boolean answer=messages.askQuestion("This operation will delete secondary format. Are you sure to continue?");
        		if(answer){
        			ctrl.replaceDocumentMany(false, ctrl.getKeys(), answer, null, 5, messages, true);
        		}
        	}
        }
        else if (name.startsWith("GuiAction_StructureAgent")){
			// The baseline key comes from the first selected row and stays -1 when there is no
			// selection or no valid attribute. With search=true a search agent runs with wmf,
			// which may drop the glass pane on cancel while it runs. Otherwise a servlet call is
			// made with the method attribute. Afterwards the cancel flag is cleared and the pane
			// is dropped.
			String agentName=rd.getAttribute("agent_name");
	        String urlTail=rd.getAttribute("url_tail");
	        String method=rd.getAttribute("method");
	        int baselineKey=-1;
	        try{
		        RavaRavaDataData left = myrtt.mediator.getSelectedRRDDs(false)[0];
		        baselineKey = Integer.parseInt(left.getAttribute("baseline_key"));
	        }
	        catch(Exception e){
	        	// fail silently - no baseline key means no problem
	        }
	        boolean search=DMSConstants.getBoolean(rd.getAttribute("search"),false);

        	activateGlassPane();
	        if(search){
	        	wmf.setCancelToDeactivateGlassPane(true);
		        ctrl.structureAgentSearch(agentName, urlTail, baselineKey, wmf, rd.getName());
	        }
	        else{
	        	ctrl.structureAgentServlet(agentName, urlTail, baselineKey, method);
	        }
	        wmf.setCancelToDeactivateGlassPane(false);
        	deActivateGlassPane();
        }
        else if(name.startsWith("GuiAction_SearchAgent")){
        	// Works like the search path of StructureAgent, but this branch neither raises nor
        	// drops the glass pane itself.
        	String agentName=rd.getAttribute("agent_name");
	        String urlTail=rd.getAttribute("url_tail");
        	int baselineKey=-1;
	        try{
		        RavaRavaDataData left = myrtt.mediator.getSelectedRRDDs(false)[0];
		        baselineKey = Integer.parseInt(left.getAttribute("baseline_key"));
	        }
	        catch(Exception e){
	        	// fail silently - no baseline key means no problem
	        }
	        wmf.setCancelToDeactivateGlassPane(true);

	        ctrl.structureAgentSearch(agentName, urlTail, baselineKey, wmf, rd.getName());
	        wmf.setCancelToDeactivateGlassPane(false);
        }
		else if(name.startsWith("GuiAction_SubtreeSearch")){
        	String workspace=rd.getAttribute("workspace");
        	String field=rd.getAttribute("field");
        	boolean openNew = DMSConstants.getBoolean(rd.getAttribute("open_new"),false);

        	// Opens the workspace named by the workspace attribute with a criteria list of the
        	// selected keys under the field attribute's name. open_new defaults to false.
        	RavaRavaDataData rrdd=new RavaRavaDataData("criteria");
        	rrdd.add(new RavaListData(field, ctrl.getKeys()));
			app.mainFrame.openWorkspace(workspace, rrdd, openNew);
        } else if (name.equalsIgnoreCase("GuiAction_Unlock")) {
            activateGlassPane();
            ctrl.freeChecked(ctrl.getKeys(), true, messages);
        } else if (name.equalsIgnoreCase("GuiAction_UpdateMany")) {
            activateGlassPane();
            ctrl.replaceDocumentMany(true, ctrl.getKeys(), false, null, 5, messages, true);
        } else if (name.equalsIgnoreCase("GuiAction_View")) {
        	activateGlassPane();
        	app.messages.setTmpMF(wmf);
        	ctrl.viewDocuments(messages);
        	app.messages.setTmpMF(null);
        } else if (name.equalsIgnoreCase("GuiAction_ViewInBrowser")) {
        	String url=rd.getAttribute("url");
            // DMSConstants.CGI_USE chooses the applet view; otherwise the servlet view is used.
            if(DMSConstants.CGI_USE){
            	ctrl.viewDocumentsApplet(url);
            }else{
            	ctrl.viewDocumentServlet(url);
            }
        } else if (name.equalsIgnoreCase("GuiAction_ViewInBrowserAnonymous")){
        	sct.publishInBrowser(true);
        } else if (name.equalsIgnoreCase("GuiAction_WhereUsed")) {
        	ctrl.whereUsed();
        } else if (name.equalsIgnoreCase("GuiAction_WhereUsedReadOnly")) {
        	ctrl.whereUsed(true);

        //
        // sct action mediated
        //
        } else if (name.equalsIgnoreCase("SeaBtn_AddSearch")) {
        	// AddSearch calls search() without arguments, while SeaBtn_Search passes true.
        	sct.search();
        } else if (name.equalsIgnoreCase("SeaBtn_ClearResult")) {
            sct.clearConsumers();
        } else if (name.equalsIgnoreCase("SeaBtn_Search")) {
            sct.search(true);
        } else if (name.equalsIgnoreCase("search_stopped")) {
            // Stops the enumeration that monitorRRDD last stored. Failures are only printed.
            try{
                enume.stop();
            }
            catch(Exception e1){
                e1.printStackTrace();
            }
        } else if (name.equalsIgnoreCase("GuiAction_OpenURL")) {
      	  	// The url attribute is prefixed with an empty string, so a missing attribute becomes
      	  	// the text null. The first selected key is appended as a search parameter: key 42 adds
      	  	// &search+seacri_dockey=42. If building or opening the URL throws, openUrl is called
      	  	// again with the string and true.
      	  	String url="" + rd.getAttribute("url");

        	int[] keys=ctrl.getKeys();
        	if(keys!=null && keys.length>0){
        		url+="&search+seacri_dockey="+keys[0];
        	}

      	  try{
      		  app.uif.openUrl(new URL(url), null, null);
      	  }
      	  catch(Exception e){
          	  app.uif.openUrl(url, true);
      	  }


		} else if (name.equalsIgnoreCase("Rib_WithLatestRevision")) {
        	// Both relation actions use the wrapper given through setWrapper.
        	wrapper.getRelationHandler().replaceSelectedWithLatestRevision(null);
		}else if (name.equalsIgnoreCase("Rib_RemoveSelectedRelations")) {
        	wrapper.getRelationHandler().removeSelectedRelations();
        } else {
             System.out.println("unknown button '"+name+"'");
        }
    }

    public void odmaActionPerformed(String name){
    }

    public void setDocumentController(DocumentController ctrl){
        this.ctrl=ctrl;
    }

    public void setDocKeyProvider(DocKeyProvider dkp){
        this.dkp=dkp;
    }

    public void setWrapper(TreeTableWrapper wr){
        wrapper=wr;
    }

    /**
     * Stores the adapter so that a later search_stopped action can stop it, and returns a
     * MyMonitor wrapping it for the search result consumer.
     */
    @Override
    public Enumeration monitorRRDD(EnumerationAdapter enume){
        this.enume=enume;
        return new MyMonitor(enume);
    }

    @Override
    public void startedSearch(SearchController sc){
    	notifyListeners("search_started", null);
    }

    /**
     * Passes result elements through unchanged and raises progress events on the mediator's
     * listeners. object_max_count_changed carries the adapter's size and fires after every
     * element. object_count_changed carries the shared count and fires on every tenth element.
     * search_stopped fires once, the first time the results run out.
     */
    public class MyMonitor implements Enumeration{
        private EnumerationAdapter enume;
        private int total=-1;
		private boolean running;

        public MyMonitor(EnumerationAdapter enume) {
            this.enume = enume;
            this.running=true;
            // Resets the mediator-wide counter, so progress counts start at zero for each search.
            current = 0;
            total = -1;
        }

        @Override
		public boolean hasMoreElements() {
            // The running flag makes search_stopped fire only on the first false result; later
            // calls return false quietly. A null adapter counts as exhausted at once.
            boolean ret = enume != null && enume.hasMoreElements();
            if(running && !ret){
				this.running=false;
            	notifyListeners("search_stopped", null);
            }
			return ret;
        }

        @Override
		public Object nextElement() {
            if(enume==null)
                return null;

            Object ret = enume.nextElement();
            // The total is refreshed from the adapter after each element, since its size can grow
            // while results stream in.
            total=enume.getSize();

            notifyListeners("object_max_count_changed", new RavaIntegerData("total", total));

            current++;
			// The step is 10, or 100 once the count reaches 100 and the total is unknown (zero or
			// less). With an unknown total, events fire at 10, 20 … 100, then at 200 and 300. With
			// a known total they fire at 110, 120 and every further tenth element.
			if((current%(current>=100 && total<=0 ? 100 : 10))==0){
				notifyListeners("object_count_changed", new RavaIntegerData("count", current));
			}

            return ret;
        }

        /**
         * Gives -1 when there is no adapter, the same value used for an unknown total.
         */
        public int getSize(){
            return (enume!=null ? enume.getSize() : -1);
        }
    }

    /**
     * Log level 10 under the ActionMediator category; log below uses level 0.
     */
    public static void log10(String s){
    	Log.log("ActionMediator", 10, s);
    }

	public static void log(String s){
    	Log.log("ActionMediator", 0, s);
    }


    public void addRavaActionListener(RavaActionListener listener){
        listeners.add(listener);
    }

    public void removeRavaActionListener(RavaActionListener listener){
        listeners.remove(listener);
    }

    /**
     * Informs all registered listeners about the named action.
     * @param name
     * @param rd
     */
    public void notifyListeners(String name, RavaData rd){
        // Listeners run one after another on the caller's thread. For MyMonitor events that is the
        // thread iterating the results, so a slow listener slows the delivery of results.
        RavaActionListener listener;
        for(int i=0;i<listeners.size();i++){
            listener=(RavaActionListener)listeners.elementAt(i);
            listener.ravaActionPerformed(name, rd);
        }
    }

    private void addMe(){
        ACTION_MEDIATORS.add(this);
    }

    public void removeMe(){
        ACTION_MEDIATORS.remove(this);
    }

    public static RavaRavaDataData getSelections(){
        Enumeration e=ACTION_MEDIATORS.elements();
        RavaRavaDataData ret=new RavaRavaDataData("TreeTableSelections");
        if(e.hasMoreElements()){
            ActionMediator am=(ActionMediator)e.nextElement();
            throw(new UnsupportedOperationException("Implementation missing"));
        }
        return ret;
    }

    /**
     * These three methods read from the connected tree table, so connect or setMyRTT must have
     * been called first.
     */
    public int getResultCount(){
        return myrtt.mediator.getRowCount();
    }

    public RavaRavaDataData getTreeTableBookmark(){
        return myrtt.mediator.getBookmark();
    }
    
    public RavaRavaDataData getSearchResultConfiguration(){
    	return myrtt.mediator.getSearchResultConfiguration();
    }

    /**
     * The no-argument form recomputes modifiers from the current selection, while the other pushes
     * the given string as it is.
     */
    public void sendEnable(){
        myrtt.send();
    }

    public void sendEnable(String modifiers){
        sendMy(modifiers);
    }

    public DocumentController getDocumentController(){
        return ctrl;
    }


	/**
	 * Searches by document id, adding the revision when one is given and the latest-revision flag
	 * otherwise. It returns the DocKey of the last result row, or -1 when there are no rows or the
	 * search throws.
	 */
	@SuppressWarnings("unchecked")
	public int getDocKey(String id, String rev){
        RavaRavaDataData sac=new RavaRavaDataData("Criteria");
            sac.add(new RavaStringData("SeaCri_DocId", id));
            if(rev!=null){
                sac.add(new RavaStringData("SeaCri_DocRev", rev));
            }else{
            	sac.add(new RavaBooleanData("SeaCri_LastRev", true));
            }

        RavaRavaDataData sah=new RavaRavaDataData("Headers");
        	sah.add(new RavaStringData("SeaCri_DocId", null));
        	sah.add(new RavaStringData("SeaCri_DocRev", null));
        	sah.add(new RavaStringData("SeaCri_DocKey", null));

        SearchArguments sa=new SearchArguments(sac, sah);
        int docKey=-1;
		try {
			RMIEnumerationInterface rmie = LocalLayer5.layer4.getSearchModule().doSearch(app.session, sa);
			while(rmie.hasMoreElements()){
				RavaRavaDataData data4=(RavaRavaDataData)rmie.nextElement();
				// Each row overwrites docKey, so when several documents match, the last one
				// returned wins.
				docKey=RavaIntegerData.getInt(data4.fuzzyGet("DocKey"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        return docKey;
    }

	/**
	 * Searches by document key with the requested field as the only header column, and returns
	 * that field from the last result row. It gives null when nothing matches or the search
	 * throws, which the DiffBase branch handles by treating the value as absent.
	 */
	@SuppressWarnings("unchecked")
	public RavaData getDocField(int docKey, String field){
        RavaRavaDataData sac=new RavaRavaDataData("Criteria");
        sac.add(new RavaIntegerData("SeaCri_DocKey", docKey));

        RavaRavaDataData sah=new RavaRavaDataData("Headers");
        	sah.add(new RavaStringData(field, null));

        SearchArguments sa=new SearchArguments(sac, sah);
        RavaData ret=null;
		try {
			RMIEnumerationInterface rmie = LocalLayer5.layer4.getSearchModule().doSearch(app.session, sa);
			while(rmie.hasMoreElements()){
				RavaRavaDataData data2=(RavaRavaDataData)rmie.nextElement();
				ret=data2.fuzzyGet(field);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        return ret;
    }

    public void setRibbon(RavaPanel ribbon){
        this.ribbon=ribbon;
    }

    /**
     * Connects this mediator to the given tree table mediator.
     * @param mediator
     */
    public void connect(TreeTableMediator mediator){
        // Creates a MyRTT with no extra modifiers. Its constructor registers the selection
        // listener and pushes the current enable state straight away.
        myrtt=new MyRTT(mediator, "");
    }

	/**
	 * The modifier string is captured once here, so the returned selector reflects the selection
	 * at the time of the call. An item is enabled when it has no modifiers_enable list or when any
	 * entry of that list occurs in the modifier string. After that, any matching modifiers_disable
	 * entry turns it off. A '*' cuts the pattern to the text before it, so a lone * becomes the
	 * empty string and matches any modifier string.
	 */
	public RavaRavaDataData.Selector getEnabled() {
		final String modifier=myrtt.getModifiers();
		return new RavaRavaDataData.Selector(){
			@Override
			public boolean select(RavaData rd) {
				String me=rd.getAttribute("modifiers_enable");
				String md=rd.getAttribute("modifiers_disable");
				String[] mi = StringList.stringToArray(me != null ? me : "");
				String[] md2 = StringList.stringToArray(md != null ? md : "");

				boolean enable=mi==null || mi.length==0;

				for(int i=0; mi!=null && i<mi.length; i++) {
					String mod=mi[i].indexOf("*")>=0 ? mi[i].substring(0, mi[i].indexOf("*")) : mi[i];
					// The match is a plain substring test: modifiers xy with enable entry x* give
					// x, which is found, so the item is enabled; a disable entry y then turns it
					// off.
					if(modifier.indexOf(mod)>=0){
						enable=true;
						break;
					}
				}

				for(int i=0; md2!=null && i<md2.length; i++) {
					String mod=md2[i].indexOf("*")>=0 ? md2[i].substring(0, md2[i].indexOf("*")) : md2[i];
					if(modifier.indexOf(mod)>=0){
						enable=false;
						break;
					}
				}

				return enable;
			}
		};
	}

	/**
	 * Pushes one modifier string to every registered select, then to the ribbon and the
	 * quick-access toolbar when they are set, and logs the change through app.messages.
	 */
	private void sendMy(String modifiers) {
        for(int x=0; ravaSelects!=null && x<ravaSelects.size(); x++) {
            RavaSelect2 rs=(RavaSelect2)ravaSelects.get(x);
            rs.enable(modifiers);
        }
        if(ribbon!=null)
            ribbon.enable(modifiers);
        if(qat!=null)
            qat.enable(modifiers);

        app.messages.showLogMessage("action mediator modifiers updated: "+modifiers);
    }

    public void setMyRTT(MyRTT myrtti){
        myrtt=myrtti;
    }

    /**
     * Follows table selection through a ListSelectionListenerQueue wrapper. On each settled change
     * it builds the selection modifiers plus extraMod, pushes the enable states and points the
     * side view at the first two values of the selection key.
     */
    public class MyRTT implements ListSelectionListener{
        public TreeTableMediator mediator;
        private String extraMod;
        public DocRelationPanel relationPanel;
        public DocWhereUsedPanel whereUsedPanel;

        public MyRTT(TreeTableMediator mediator, String extraMod){
            this.mediator=mediator;
            this.extraMod=extraMod;
            // The listener is registered before the first send. At that point the ribbon, toolbar
            // or selects may not be set yet; sendMy skips them, and they get the state on a later
            // send.
            mediator.addTableSelectionListener(new ListSelectionListenerQueue(this));
            send();
        }

        public void send(){
            String modifiers=mediator.getSelectionModifiers()+extraMod;
            sendMy(modifiers);
            int[] ia=mediator.getSelectionKey();
            // The side view is updated only when one is set and the selection gives a key array.
            // Both ia[0] and ia[1] are read from that array.
            if(sideView!=null && ia!=null){
                sideView.set(ia[0], ia[1]);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Events that are still adjusting are skipped, so the enable states are recomputed
            // once per finished change.
            if(!e.getValueIsAdjusting()){
                send();
            }
        }

        public void setRelationPanel(DocRelationPanel drp){
            relationPanel=drp;
        }

        public void setWhereUsedPanel(DocWhereUsedPanel dwup){
            whereUsedPanel=dwup;
        }

        public String getModifiers(){
            return mediator.getSelectionModifiers()+extraMod;
        }
    }

    /**
     * When a tree table is connected, the new toolbar gets the current enable state at once;
     * otherwise it waits for the first send.
     */
    public void setQuickAccessToolbar(QuickAccessToolbar qat){
        this.qat=qat;
        if(myrtt!=null)
            myrtt.send();
    }

    /**
     * No send follows here, so a new select gets its enable state at the next selection change or
     * sendEnable call.
     */
    public void addRavaSelect(RavaSelect2 rs){
        if(ravaSelects==null)
            ravaSelects=new ArrayList();
        ravaSelects.add(rs);
    }


    /**
     * Builds dynamic submenus for three families: diff targets, all events, and folder add or
     * remove. It returns null for any other name, when required selection data is missing, and
     * when the search throws.
     */
    @SuppressWarnings("unchecked")
	public RavaRavaDataData getMenuRRDD(String name, RavaData rd){
    	log10("dynamic? "+name);
		// DiffRevisions lists every revision of the selected id. DiffMatching uses either criteria
		// made by converting each selected document with the xsl, or the meaningful part of the id
		// restricted to latest revisions. Each result becomes an item that fires
		// GuiAction_DiffToKey for the selected node.
		if(name.equals("GuiAction_DiffRevisions") || name.equals("GuiAction_DiffMatching")){
			RavaRavaDataData left=myrtt.mediator.getSelectedRow();
    		if(left==null)
    			return null;

    		int identifier = myrtt.mediator.getSelectedNodeIdentifiers()[0];
    		String id = null;

    		RavaRavaDataData sac=new RavaRavaDataData("Criteria");
    		// The label column is SeaCri_ plus the show attribute, DocDescr by default.
    		// DiffRevisions overrides it with SeaCri_RevDescr.
    		String show="SeaCri_"+rd.getAttribute("show", "DocDescr");

    		if (name.equals("GuiAction_DiffRevisions")) {
    			id = ""+left.get("SeaCri_DocId");
    			sac.add(new RavaStringData("SeaCri_DocRev", "*"));
    			show = "SeaCri_RevDescr";
			}
    		else {
    			String xsl = rd.getAttribute("xsl");

    			if (xsl != null) {
    				int[] keys = ctrl.getKeys();

    				for (int i = 0; i < keys.length; i++) {
    					try {
		    			ConversionSource cs = ConversionSource.getDataBaseInstance(keys[i]);
		    			ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
		    			cp.setStyleSheetName(xsl);
		    			cp.setFillLinks(false);
		    			ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);
		    			RavaRavaDataData rrdd = (RavaRavaDataData) cd.getData();
		    			log10("filterd search criteria: " + rrdd);
						// A key whose conversion fails is printed and skipped, while the other
						// keys still add their criteria. On this path id stays null, and
						// SeaCri_DocId is added below with a null value.
						sac.append(rrdd);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				}
    			} else {
    				id = SearchAdapter.getMeaningful("" + left.get("SeaCri_DocId"), true);
    				sac.add(new RavaStringData("SeaCri_LastRev", "true"));
				}
    		}

        	sac.add(new RavaStringData("SeaCri_DocId", id));
        	RavaRavaDataData sah=new RavaRavaDataData("Headers");
            	sah.add(new RavaStringData("SeaCri_DocId", null));
            	sah.add(new RavaStringData("SeaCri_DocKey", null));
            	sah.add(new RavaStringData("SeaCri_DocRev", null));
            	sah.add(new RavaStringData("SeaCri_ClassName", null));
			sah.add(new RavaStringData(show, null));

            SearchArguments sa=new SearchArguments(sac, sah);
            RavaRavaDataData ret=new RavaRavaDataData("GuiAction_DiffRevisionsResults");
    		try {
    			RMIEnumerationInterface rmie = LocalLayer5.layer4.getSearchModule().doSearch(app.session, sa);
    			while(rmie.hasMoreElements()){
    				RavaRavaDataData data6=(RavaRavaDataData)rmie.nextElement();
    				// Labels read <id>.<rev> - <label value>, built from the string form of each
    				// RavaData. rtt_key ties the item back to the node that was selected when the
    				// menu was built.
    				RavaStringData rsd=new RavaStringData(data6.get("SeaCri_DocId")+"."+data6.get("SeaCri_DocRev")+" - "+data6.get(show));
    				rsd.setAttribute("ActionString", "GuiAction_DiffToKey");
    				rsd.setAttribute("dockey", ""+data6.get("SeaCri_DocKey"));
    				rsd.setAttribute("rtt_key", ""+identifier);
    				rsd.setAttribute("class_name", ""+data6.get("SeaCri_ClassName"));
					ret.add(rsd);
    			}
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			return null;
    		}
        	return ret;
    	}
    	// Lists every event known to the session as an item that fires GuiAction_Event, carrying
    	// the event name and the menu's xsl attribute. The items are sorted before they are
    	// returned.
    	if(name.equalsIgnoreCase("Rib_AllEvents")){
    		try {
				EventDef[] events=LocalLayer5.layer4.getDocumentModule().getEvents(app.session, null);
				RavaRavaDataData ret=new RavaRavaDataData(name);
				for(int i=0; i<events.length; i++){
					String event=events[i].getName();
					RavaStringData menuItem=new RavaStringData(event);
					menuItem.setAttribute("ActionString", "GuiAction_Event");
					menuItem.setAttribute("event", event);
					menuItem.setAttribute("xsl", rd.getAttribute("xsl"));
					ret.add(menuItem);
				}
				ret.sort();
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
    	}
    	else if(name.equalsIgnoreCase("Rib_AddToFolder")||name.equalsIgnoreCase("Rib_RemoveFromFolder")){
    		// Both folder menus need a selection and a menu definition; without them there is no
    		// submenu.
    		int[] keys=ctrl.getKeys();
    		if(rd==null || keys==null || keys.length==0)
    			return null;
			String fs=rd.getAttribute("criteria");
			boolean add=name.equalsIgnoreCase("Rib_AddToFolder");
			boolean move=DMSConstants.getBoolean(rd.getAttribute("move"),false);
			String show=rd.getAttribute("show");

			// Adding needs a criteria attribute, parsed as URL-style criteria for candidate
			// folders. Removing searches the folders linked from each selected key. Adding without
			// criteria falls through to the final null.
			if(fs!=null || add==false){
				RavaRavaDataData ret=new RavaRavaDataData(name);
				RavaRavaDataData criteria;

				if(add)
	    			criteria=RavaRavaDataData.getUrlInstance("Criteria", fs);
	    		else{
	    			criteria=new RavaRavaDataData("Criteria");
	    			for(int i=0; i<keys.length; i++){
	    				// One LinkFrom and IsFolder pair is added for each selected key, so three
	    				// selected keys add six criteria.
	    				criteria.add(new RavaIntegerData("SeaCri_LinkFrom", keys[i]));
	    				criteria.add(new RavaBooleanData("IsFolder", Boolean.TRUE));
	    			}
	    		}

				RavaRavaDataData header=new RavaRavaDataData("Header");
					header.add(new RavaStringData("DocKey", null));
					header.add(new RavaStringData("DocID", null));
					header.add(new RavaStringData("DocRev", null));
					header.add(new RavaStringData("DocDescr", null));
					header.add(new RavaStringData("ClassName", null));
					// Extra columns named in show are requested as headers and appended, separated
					// by spaces, to each item label.
					if(show!=null){
						String[] sa=StringList.stringToArray(show);
						for(int i=0; i<sa.length; i++){
			    			header.add(new RavaStringData(sa[i], null));
						}
					}

				SearchArguments sa=new SearchArguments(criteria, header);

				try{
	    			RMIEnumerationInterface rmiei=LocalLayer5.layer4.getSearchModule().doSearch(app.session, sa);
	    			while(rmiei!=null && rmiei.hasMoreElements()){
	    				RavaRavaDataData data5=(RavaRavaDataData)rmiei.nextElement();
	    				String s="";
	    				if(show!=null){
	    					String[] sarr=StringList.stringToArray(show);
	    					for(int i=0; i<sarr.length; i++){
			    				s+=" "+data5.get(sarr[i]);
	    					}
	    				}
		    			// The item's value is the folder's dockey as a string, which the Folder
		    			// branch later parses as the target key.
		    			RavaStringData menuItem=new RavaStringData(data5.get("docid")+"."+data5.get("docrev")+" - "+data5.get("docdescr")+s, ""+(RavaIntegerData)data5.get("dockey"));
		    				menuItem.setAttribute("ActionString", "GuiAction_Folder");
		    				menuItem.setAttribute("docid", ""+data5.get("docid"));
		    				menuItem.setAttribute("docrev", ""+data5.get("docrev"));
		    				menuItem.setAttribute("docdescr", ""+data5.get("docdescr"));
		    				menuItem.setAttribute("move", ""+move);
		    				menuItem.setAttribute("class_name", ""+data5.get("classname"));
		    				menuItem.setAttribute("add", ""+add);

		    			ret.add(menuItem);
	    			}
	    		}
	    		catch(Exception e){
	    			e.printStackTrace();
	    			return null;
	    		}

	        	ret.sort();
				return ret;
			}
    	}
        return null;
    }

	/**
	 * Delegates to the controller, so setDocumentController must have been called first.
	 */
	public TriggerLauncher getTriggerLauncher(){
    	return ctrl.getTriggerLauncher();
    }
}
