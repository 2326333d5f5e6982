/*
 * Builds a production-view baseline for each document the plugin receives: it expands the original
 * base item's children through the configured production relation and records each parent,
 * relation object and child as a row of the Baseline table. doOp resolves the original item, then
 * pview walks the tree recursively, folding phantom children into their parent with multiplied
 * quantities and routing children with an operation through generated phase items. createPhaseDoc
 * converts and saves those phase items and reuses them through the shared phaseDocs cache, which
 * its callers fill after linking each new item. baselineAdvance creates a relation object with
 * createRelObj and inserts the Baseline row, and searchForDrawings links drawings the same way.
 * initArgs must run first, since the other methods read the fields it sets.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.Converter;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Hashtable;
import java.util.Vector;

public class ProductionView extends Baseliner {

	/**
	 * Built anew in initArgs; createPhaseDoc saves phase items through it, while createRelObj uses
	 * the layer's own trigger launcher instead.
	 */
	protected TriggerLauncher tl;
	/**
	 * Holds phase items keyed by docKey plus operation or group, lowercased. It is cleared for
	 * each baseline document in doOp.
	 */
	protected Hashtable<String, DocumentData> phaseDocs=new Hashtable<String, DocumentData>();
	/**
	 * Custom field names that hold the original item's code and revision on each baseline
	 * document; doOp skips a document whose code is missing.
	 */
	protected String baseItemIDTBName;
	protected String baseItemRevTBName;
	protected String searchRelClass;
	protected String phantomDocRelClass;
    protected String productionRelClass;
    /**
     * Stylesheet that turns the source item into a phase item; createPhaseDoc passes the operation
     * and level to it as variables.
     */
    protected String xslFile;
	/**
	 * When set, createPhaseDoc writes this default into the phantom field of a phase item whose
	 * possible event is 2.
	 */
	protected String customNamePhantom;
	protected String customPhantomDefault;
	protected String customNameOperation;
	protected String customNameOperationGroup;
	protected String customNamePos;
	protected String customNameQty;
	/**
	 * Comma-separated column names copied from each search row's link into new relation objects;
	 * initArgs makes sure ClassName and TypeDescr are listed, and linkDrwCols gets the same
	 * treatment for drawing links.
	 */
	protected String linkCols;
	protected String linkDrwCols;
	protected String relationType;
	protected String relationClass;
	protected String relationDescr;
	protected String relationStat;

    
    /**
     * Counters and summed milliseconds for debug output; doOp does not reset them, so repeated
     * runs add up.
     */
    protected long relObjCount=0;
    protected long relObjTime=0;
    protected long phaseObjCount=0;
    protected long phaseObjTime=0;
    protected long searchCount=0;
    protected long searchTime=0;
    
    protected boolean computeQty=true;
    /**
     * Key of the original item for the document being processed; new level-1 phase items pull that
     * item's drawings when sourceDrawing is on.
     */
    protected int docKeyOrig;
    protected String idRevOrig;
    protected String idRevPV;
    /**
     * When true, each newly created level-1 phase item gets the original item's drawings linked
     * beneath it.
     */
    protected boolean sourceDrawing=false;
    /**
     * Optional query run after every Baseline insert with the same four keys as parameters; its
     * msg column is only logged.
     */
    protected String baselineFixerSQL;
    protected String searchCriteria;
    
	@Override
	public void doOp(PluginData pd, OperationListener ol) throws Exception
	{
    	long time=System.currentTimeMillis();

		// The documents come from the inherited apd; each is a baseline document whose custom
		// fields name the original item.
		DocumentData[] dda=apd.getDocumentDatas();
		// Must run before the loop, because the custom field names read below are set there.
		initArgs();

    	for (DocumentData dd:dda)
    	{
    		Object oBaseItemID=dd.getCustom(baseItemIDTBName);
    		Object oBaseItemRev=dd.getCustom(baseItemRevTBName);
    		String baseItemID=oBaseItemID!=null ? oBaseItemID.toString() : null;
    		String baseItemRev=oBaseItemRev!=null ? oBaseItemRev.toString() : null;
    		
    		logi("Create priduction view baseline for "+baseItemID+"."+baseItemRev);
    		// A document without a base item code is skipped.
    		if (baseItemID==null)
    		{
    			continue;
    		}

    		// The tree is expanded from the original item, while the Baseline rows are tagged with
    		// the baseline document's own key.
    		docKeyOrig=layer2.tableDocument.getDocumentKey(sh, baseItemID, baseItemRev);
    		int docKeyBaseline=dd.docKey;
    		
    		// Phase items are cached per baseline; clearing here keeps one baseline from linking
    		// phase items that were made for another.
    		phaseDocs.clear();
    		baselineClear(sh, docKeyBaseline);
    		baselineTop(sh, docKeyOrig, docKeyBaseline);

    		Object phantom=dd.getCustom(customNamePhantom);
    		boolean parentPhantom= (phantom!=null&&phantom.toString()!=null&&!phantom.toString().equalsIgnoreCase("No")&&!phantom.toString().equalsIgnoreCase("*"));
    		parentPhantom=false;

    		
    		// These strings appear only in log lines and error messages.
    		idRevPV=dd.docID+"."+dd.docRev;
    		idRevOrig=baseItemID+"."+baseItemRev;
    		// Top call: the original item is both the top and the item searched, flpDocKey is -1
    		// because no phantom has been met yet, and both multipliers start at 1. Passing null
    		// for phases works only while parentPhantom is false, since phases is read only in the
    		// phantom-parent branch and every recursive phantom call passes its own vector.
    		pview(null, sh, docKeyOrig, -1, docKeyOrig, docKeyBaseline, 1, 1, parentPhantom, idRevPV);
    		
    	}
    	
    	
    	
    	long timeDelta=System.currentTimeMillis()-time;
    	if (debug)
    	{
	        log("total: "+timeDelta+"ms");
	        log(" - created "+phaseObjCount+" phase objects in "+phaseObjTime+"ms");
	        log(" - created "+relObjCount+" baseline relation objects in "+relObjTime+"ms");
	        log(" - done "+searchCount+" sub level searches in "+searchTime+"ms");
    	}
	
	}

	
	
	
	protected void initArgs() throws Exception
	{
		
		// info for creating new empty item
		tl=new TriggerLauncher(pm, pm.getDocumentModule(sh), new MessagesController(null, new SwingMessagesFactory(null)));
		baseItemIDTBName=getParam("BaseItemCodeTBName", "BASEITEMCODE");
		baseItemRevTBName=getParam("BaseItemRevisionTBName", "BASEITEMREVISION");
	    
	    // info for querying/expanding
		searchRelClass=getParam("RelationClass", null);
		phantomDocRelClass=getParam("PhantomDrawingRelationClass", null);
	    productionRelClass=getParam("ProductionViewRelationClass", null);
	    xslFile=getParam("meta_for_phase_item_xsl", "triggers/meta_for_phase_item");
	    customNamePhantom=getParam("Phantom", "Phantom");
	    customPhantomDefault=getParam("PhantomDefault", null);
	    customNameOperation=getParam("Operation", "Operation");
	    customNameOperationGroup=getParam("OperationGroup", "OperationGroup");
	    customNamePos=getParam("Pos", "Pos");
	    customNameQty=getParam("Qty", "Qty");
	    linkCols=getParam("LinkColumns");
	    linkDrwCols=getParam("LinkDrawingColumns");
		
	    // A missing list falls back to ClassName,TypeDescr; otherwise each of the two is appended
	    // when absent, matched as a case-insensitive substring. Example: "Pos" becomes
	    // "Pos,ClassName,TypeDescr", and an empty value becomes "ClassName,TypeDescr".
	    if (linkCols==null)
	    {linkCols="ClassName,TypeDescr";}
	    if (linkCols.toLowerCase().indexOf("classname")<0)
	    {if (linkCols.length()>0){linkCols+=",";}; linkCols+="ClassName";}
	    if (linkCols.toLowerCase().indexOf("typedescr")<0)
	    {if (linkCols.length()>0){linkCols+=",";}; linkCols+="TypeDescr";}

	    // Same completion for the columns copied onto drawing links.
	    if (linkDrwCols==null)
	    {linkDrwCols="ClassName,TypeDescr";}
	    if (linkDrwCols.toLowerCase().indexOf("classname")<0)
	    {if (linkDrwCols.length()>0){linkDrwCols+=",";}; linkDrwCols+="ClassName";}
	    if (linkDrwCols.toLowerCase().indexOf("typedescr")<0)
	    {if (linkDrwCols.length()>0){linkDrwCols+=",";}; linkDrwCols+="TypeDescr";}
	    
	    // info for creating relation objects
		relationType=getParam("RelationType", "Relations,Engineering BOM");
		relationClass=getParam("RelationClass", "ItemTree");
		relationDescr=getParam("RelationDescription", "Baseline autogenerated link");
		relationStat=getParam("RelationStatus", "DRF");
		sourceDrawing=getBooleanParam("SourceDrawing", false);
		baselineFixerSQL=getParam("BaselineFixSQL");
		searchCriteria=getParam("BaselineFilter");
	}
	

	
	/**
	 * Finds documents linked under searchParentDocKey, limited to the phantom drawing relation
	 * classes when configured, and links each one below newParentDocKey in the baseline with
	 * quantity 1 and no position or operation; parentIDRev only labels log lines.
	 */
	protected void searchForDrawings(SessionHandle sh, int newParentDocKey, int searchParentDocKey, int docKeyBaseline, String parentIDRev) throws Exception
	{
    	long time=System.currentTimeMillis();

    	RavaRavaDataData criteria = new RavaRavaDataData(  "criteria");
		criteria.add(new RavaIntegerData("SeaCri_LinkTo", searchParentDocKey));
		if (phantomDocRelClass!=null) {criteria.add(new RavaListData("LinkToClass", StringList.stringToArray(phantomDocRelClass)));}
		RavaRavaDataData resultHeader = new RavaRavaDataData(  "header");
			resultHeader.add(new RavaStringData("DocKey"));
			resultHeader.add(new RavaStringData("DocID"));
			resultHeader.add(new RavaStringData("DocRev"));
			if (linkDrwCols!=null) 
			{
				String sa[] = linkDrwCols.split(",");
				for (String s:sa)
				{
					resultHeader.add(new RavaStringData(s));
				}
			}

    	SearchArguments sa = new SearchArguments(criteria, resultHeader);
	
    	RMIEnumerationInterface sr=pm.getSearchModule(sh).doSearch(sh, sa);

		Vector rows=new Vector();
		while (sr.hasMoreElements())
		{
			rows.add(sr.nextElement());
		}

    	long timeDelta=System.currentTimeMillis()-time;
    	// Each call counts as one sub-level search in the debug totals.
    	searchCount++;
    	searchTime+=timeDelta;

    	if (rows.size()>0)
    	{
    		log("Found drawing: "+parentIDRev+" and place it under "+newParentDocKey);
    	}
    	else
    	{
    		log("Found no drawings: "+parentIDRev+" to place under "+newParentDocKey);
    	}
    	
    	for (int rowNo=0; rowNo<rows.size(); rowNo++)
    	{
			RavaRavaDataData row=(RavaRavaDataData)rows.elementAt(rowNo);
			String idRev=row.get("DocID")+"."+row.get("DocRev");

			
			int cDocKey=RavaIntegerData.getInt(row.get("DocKey"));
			// The columns copied from the found link come first in the relation row, followed by
			// the quantity 1.
			baselineAdvance(sh, newParentDocKey, cDocKey, docKeyBaseline, 1d, null, null, null, false, findWantedCols(linkDrwCols, row));
    	}    	
    	
		
	}
	
	
	
	/**
	 * Expands the children of psDocKey and links each into the baseline, recursing through phantom
	 * children. topDocKey is where results land, flpDocKey is the first phantom met below the top
	 * (-1 until then) with flpmultiplier its quantity, and cmultiplier is the product of deeper
	 * phantoms' quantities. phases collects level-1 phase items made under a phantom parent so the
	 * caller can hang that phantom's drawings under them; it must be non-null whenever
	 * parentPhantom is true.
	 */
	protected void pview(Vector<DocumentData> phases, SessionHandle sh, int topDocKey, int flpDocKey, int psDocKey, int docKeyBaseline, double flpmultiplier, double cmultiplier, boolean parentPhantom, String parentIDRev) throws Exception
	{
    	long time=System.currentTimeMillis();

    	RavaRavaDataData criteria = new RavaRavaDataData(  "criteria");
		criteria.add(new RavaIntegerData("SeaCri_LinkTo", psDocKey));
		// Only links of the production relation classes are followed when that parameter is
		// configured.
		if (productionRelClass!=null) {criteria.add(new RavaListData("LinkToClass", StringList.stringToArray(productionRelClass)));}
		RavaRavaDataData resultHeader = new RavaRavaDataData(  "header");
			resultHeader.add(new RavaStringData("DocKey"));
			resultHeader.add(new RavaStringData("DocID"));
			resultHeader.add(new RavaStringData("DocRev"));
			// Operation, group, phantom, quantity and position are read per row below; the
			// configured link columns follow so they can be copied onto relation objects.
			resultHeader.add(new RavaStringData(customNameOperation));
			if (customNameOperationGroup!=null) {resultHeader.add(new RavaStringData(customNameOperationGroup));}
			resultHeader.add(new RavaStringData(customNamePhantom));
			resultHeader.add(new RavaStringData(customNameQty));
			resultHeader.add(new RavaStringData(customNamePos));
			if (linkCols!=null) 
			{
				String sa[] = linkCols.split(",");
				for (String s:sa)
				{
					resultHeader.add(new RavaStringData(s));
				}
			}

    	SearchArguments sa = new SearchArguments(criteria, resultHeader);
	
    	RMIEnumerationInterface sr=pm.getSearchModule(sh).doSearch(sh, sa);

		Vector rows=new Vector();
		while (sr.hasMoreElements())
		{
			RavaRavaDataData row=(RavaRavaDataData)sr.nextElement();
			
    		// A multi-valued operation becomes one row per value, and the original row is dropped:
    		// each clone gets its own copy of the link with a single operation added, so values 10
    		// and 20 yield two rows that are linked separately.
    		RavaData operation=row.fuzzyGet("link."+customNameOperation);
    		if (operation!=null
    				&&operation.getSearchValue()!=null
    				&&RavaListData.class.isAssignableFrom(operation.getClass())
    				)
    		{
    			log("Splitting operation: "+operation);
    			row.remove("link."+customNameOperation);
    			RavaListData rld=(RavaListData)operation;

    			for (String s:rld.getStringArray())
    			{
    				RavaRavaDataData rowClone=(RavaRavaDataData)row.getFullCopy();
    				rowClone.setLink((RavaRavaDataData)row.getLink().getFullCopy());
    				RavaStringData rsd=new RavaStringData(customNameOperation, s);
    				rowClone.addLinkData(rsd);
    				rowClone.newName();
    				
    				rows.add(rowClone);
    			}

    			continue;
    		}

    		RavaData operationGroup=row.fuzzyGet("link."+customNameOperationGroup);
    		if (operationGroup!=null
    				&&operationGroup.getSearchValue()!=null
    				)
    	{
		}
			// Rows without a multi-valued operation are kept as they are.
			rows.add(row);
		}

    	long timeDelta=System.currentTimeMillis()-time;
    	searchCount++;
    	searchTime+=timeDelta;

		// empty parent?
		if (rows.size()==0)
		{
			throw new RFException(113001, new String[]{getName()+" phantom and no children", parentIDRev});
		}
		
		
    	for (int rowNo=0; rowNo<rows.size(); rowNo++)
    	{
			RavaRavaDataData row=(RavaRavaDataData)rows.elementAt(rowNo);
			String idRev=row.get("DocID")+"."+row.get("DocRev");
			int cDocKey=RavaIntegerData.getInt(row.get("DocKey"));

			// Phantom is read from the child's own fields and the rest from the link; the group
			// uses an exact get, the others fuzzyGet.
			RavaData phantom=row.get(customNamePhantom);
    		RavaData operation=row.fuzzyGet("link."+customNameOperation);
    		RavaData operationGroup=row.get("link."+customNameOperationGroup);
    		RavaData qty=row.fuzzyGet("link."+customNameQty);
    		RavaData pos=row.fuzzyGet("link."+customNamePos);

    		
			// A link without a quantity counts as 1.
			double multiplier=1d;
			if (qty!=null
    				&&qty.getSearchValue()!=null
    				)
    		{
    			multiplier=RavaDecimalData.getDouble(qty);
    		}

			// Any value other than No, compared case-insensitively, marks a phantom; a missing
			// value does not.
			boolean childPhantom=(phantom!=null&&phantom.getSearchValue()!=null&&!phantom.getSearchValue().equalsIgnoreCase("No"));
			boolean relationPhase=(operation!=null&&operation.getSearchValue()!=null);
			RavaStringData ppos=null;
			
			log("==== Child ID "+row.get("DocID"));
			
			log("Parent Phantom:\tChild Phantom:\t\tRelation Phase:");
			log(parentPhantom+"\t\t\t"+childPhantom+"\t\t\t"+relationPhase);

			// The operation number is the text before the first dash, so "20 - Welding" gives
			// "20"; it becomes the pos value on phase links, and a parameter operation_group_20,
			// if set, replaces the link's group.
			if (operation!=null
    				&&operation.getSearchValue()!=null
    				)
			{
				String spos=operation.getSearchValue().split("-")[0].trim();
				ppos=new RavaStringData("pos", spos);
				String sopg=getParam("operation_group_"+spos);
				if(sopg!=null)
				{
					operationGroup = new RavaStringData("link."+customNameOperationGroup, sopg);
				}
			}
			
			// evaluate all possible cases and act on each accordinaly
			if (parentPhantom)
			{
				if (childPhantom)
				{
					// A phantom child with an operation is rejected under either kind of parent.
					if (relationPhase)
					{
						log("-> ERROR");
						throw new RFException(113001, new String[]{getName()+" phantom and operation", idRev});
					}
					else
					{
						// The phantom's children fold into the same top and first-level phantom,
						// with its quantity multiplied into cmultiplier, so quantities 2 and then
						// 3 give 6. The phase items made below come back in subPhases, and the
						// phantom's drawings are linked under each one.
						log("-> Skip row, but continue further down");
						Vector<DocumentData> subPhases=new Vector<DocumentData>();
						pview(subPhases, sh, topDocKey, flpDocKey, cDocKey, docKeyBaseline, flpmultiplier, cmultiplier*multiplier, childPhantom, idRev);
						
						for (DocumentData phase:subPhases)
						{
							searchForDrawings(sh, phase.docKey, cDocKey, docKeyBaseline, idRev);
						}
					}
				}
				else
				{
					if (relationPhase)
					{
						log("-> create/reuse phase item from the parent,");
						log("   - for each parent-phase combination");
						log("   link child to new parent, with calculated QTY and first POS");
						
						// Level 0: the group phase item sits directly under the top and is created
						// and linked once per baseline and group.
						DocumentData ddtopphasegroup=null;
						if (operationGroup!=null && !operationGroup.isEmpty()) {
							String ptopgid=""+topDocKey+operationGroup;
							ddtopphasegroup=createPhaseDoc(sh, topDocKey, operation, operationGroup, 0);
							
							if(phaseDocs.get(ptopgid.toLowerCase())==null) {
								log("++ CREATED "+ddtopphasegroup.docID);
								baselineAdvance(sh, topDocKey, ddtopphasegroup.docKey, docKeyBaseline, 1, null, null, operationGroup, false, findWantedCols(linkCols, row));
								phaseDocs.put(ptopgid.toLowerCase(), ddtopphasegroup);
							}
						}
						
						// Level 1: one phase item per top and operation, linked under the group
						// item when there is one, otherwise under the top; it is also reported to
						// the caller through phases.
						DocumentData ddtopphase=createPhaseDoc(sh, topDocKey, operation, operationGroup, 1);
						String ptopid=""+topDocKey+operation;
						if(!phases.contains(ddtopphase)) {phases.add(ddtopphase);}
											
						// Level 2: one phase item per first-level phantom and operation, linked
						// below the level-1 item with the phantom's quantity.
						String pid=""+flpDocKey+operation;
						// A null cache entry means createPhaseDoc has just made this item, so it
						// is linked and cached here; later rows with the same key reuse it without
						// a second link.
						if(phaseDocs.get(ptopid.toLowerCase())==null)
						{ 
							log("++ CREATED "+ddtopphase.docID);
							baselineAdvance(sh, ddtopphasegroup==null ? topDocKey : ddtopphasegroup.docKey, ddtopphase.docKey, docKeyBaseline, 1, ppos, operation, null, false, findWantedCols(linkCols, row));
							phaseDocs.put(ptopid.toLowerCase(), ddtopphase);
							if (sourceDrawing)
							{
								searchForDrawings(sh, ddtopphase.docKey, docKeyOrig, docKeyBaseline, idRevOrig);
							}
						}
						
						DocumentData ddphase=createPhaseDoc(sh, flpDocKey, operation, operationGroup, 2);
						if(phaseDocs.get(pid.toLowerCase())==null)
						{ 
							log("++ CREATED "+ddphase.docID);
							baselineAdvance(sh, ddtopphase.docKey, ddphase.docKey, docKeyBaseline, flpmultiplier, ppos, operation, null, false, findWantedCols(linkCols, row));
							phaseDocs.put(pid.toLowerCase(), ddphase);
						}
	
						
						// The child hangs under the level-2 item, whose link already carries
						// flpmultiplier, so that factor is left out of both the product and the
						// sign check. Example: phantom quantity 2 and child quantity 3 give a
						// level-2 link of 2 and a child link of 3.
						checkMultipliers(0d, multiplier, cmultiplier, idRev);
						//this adds link situation once per every child increasing the qty
						baselineAdvance(sh, ddphase.docKey, cDocKey, docKeyBaseline, multiplier*cmultiplier, pos, operation, null, false, findWantedCols(linkCols, row));
					}
					else
					{
						log("-> Skip parent and list below skipped object parent");
						log("   Do not break down further");
						// Without an operation the child goes straight under the top with the full
						// product, so 2 × 1 × 3 gives 6, and all three factors are checked.
						checkMultipliers(flpmultiplier, multiplier, cmultiplier, idRev);

						//this adds link situation once per every child increasing the qty
						baselineAdvance(sh, topDocKey, cDocKey, docKeyBaseline, flpmultiplier*cmultiplier*multiplier, pos, null, null, false, findWantedCols(linkCols, row));
					}
				}
			}
			else
			{
				if (childPhantom)
				{
					if (relationPhase)
					{
						log("-> ERROR");
						throw new RFException(113001, new String[]{getName()+" phantom and operation", idRev});
					}
					else
					{
						log("-> Skip row, but continue further down");
						log("this is first level phantom");
						Vector<DocumentData> subPhases=new Vector<DocumentData>();
						// This phantom becomes the first-level phantom: its key and quantity pass
						// down as flpDocKey and flpmultiplier, while cmultiplier stays unchanged.
						pview(subPhases, sh, topDocKey, cDocKey, cDocKey, docKeyBaseline, flpmultiplier*multiplier, cmultiplier, childPhantom, idRev);
						
						for (DocumentData phase:subPhases)
						{
							searchForDrawings(sh, phase.docKey, cDocKey, docKeyBaseline, idRev);
						}
						// The phantom's drawings are also linked under the top item itself.
						searchForDrawings(sh, topDocKey, cDocKey, docKeyBaseline, idRev);
					}
				}
				else
				{
					if (relationPhase)
					{
						log("-> List row as such");
						log("   Do not break down further");
						
						// Same level-0 and level-1 phase items as under a phantom parent, but with
						// no level-2 item and no phases entry; the child links to the level-1
						// item.
						DocumentData ddtopphasegroup=null;
						if (operationGroup!=null && !operationGroup.isEmpty()) {
							String ptopgid=""+topDocKey+operationGroup;
							ddtopphasegroup=createPhaseDoc(sh, topDocKey, operation, operationGroup, 0);
							
							if(phaseDocs.get(ptopgid.toLowerCase())==null) {
								log("++ CREATED "+ddtopphasegroup.docID);
								baselineAdvance(sh, topDocKey, ddtopphasegroup.docKey, docKeyBaseline, 1, null, null, operationGroup, false, findWantedCols(linkCols, row));
								phaseDocs.put(ptopgid.toLowerCase(), ddtopphasegroup);
							}
						}
						
						DocumentData ddtopphase=createPhaseDoc(sh, topDocKey, operation, operationGroup, 1);
						String ptopid=""+topDocKey+operation;
						if(phaseDocs.get(ptopid.toLowerCase())==null)
						{ 
							log("++ CREATED "+ddtopphase.docID);
							baselineAdvance(sh, ddtopphasegroup==null ? topDocKey : ddtopphasegroup.docKey, ddtopphase.docKey, docKeyBaseline, 1, ppos, operation, null, false, findWantedCols(linkCols, row));
							phaseDocs.put(ptopid.toLowerCase(), ddtopphase);
							if (sourceDrawing)
							{
								searchForDrawings(sh, ddtopphase.docKey, docKeyOrig, docKeyBaseline, idRevOrig);
							}
						}

						
						checkMultipliers(0d, multiplier, cmultiplier, idRev);
						//this adds link situation once per every child increasing the qty
						baselineAdvance(sh, ddtopphase.docKey, cDocKey, docKeyBaseline, multiplier*cmultiplier, pos, operation, null, false, findWantedCols(linkCols, row));
					}
					else
					{
						// A plain child is linked under the top with its own quantity.
						log("-> List row as such");
						log("   Do not break down further");
						checkMultipliers(0d, multiplier, cmultiplier, idRev);

						//this adds link situation once per every child increasing the qty
						baselineAdvance(sh, topDocKey, cDocKey, docKeyBaseline, multiplier*cmultiplier, pos, null, null, false, findWantedCols(linkCols, row));
					}
				}
			}
			
			
			
		}
		
	}
	
	
	
	/**
	 * Rejects a combination where more than one factor is negative, while a single negative factor
	 * passes: (0, -2, 3) is accepted, (-1, -2, 3) throws. Callers pass 0 as the first factor when
	 * flpmultiplier is not part of the product, so it never counts.
	 */
	private void checkMultipliers(double m1, double m2, double m3, String idRev) throws Exception {
		int negCount=0;
		if (m1<0) {negCount++;}
		if (m2<0) {negCount++;}
		if (m3<0) {negCount++;}
		
		if (negCount>1) {throw new RFException(113001, new String[]{getName()," Multiple negative quantitys at "+idRev});}	
	}


	
	
	/**
	 * Returns the cached phase item for docKey plus the group (level 0) or the operation (levels 1
	 * and 2); otherwise converts docKey's item through xslFile into a new phase item and saves it.
	 * It does not cache the result, so callers put it into phaseDocs, or each call would save
	 * another item. operation must be non-null at every level, because its number builds the ID
	 * suffix.
	 */
	private DocumentData createPhaseDoc(SessionHandle sh, int docKey, RavaData operation, RavaData operationGroup, int plevel) throws Exception {
		
		String pid=""+docKey+(plevel==0 ? operationGroup : operation);
		DocumentData ddOld=phaseDocs.get(pid.toLowerCase());
		if(ddOld!=null) {return ddOld;}
		
    	long time=System.currentTimeMillis();

    	ConversionSource cs=ConversionSource .getDataBaseInstance(docKey);
    	ConversionParameters cp=new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);

    	// Links, locations and virtual data are not filled; the stylesheet receives the operation
    	// number, the full operation text, the group and the level as variables.
    	cp.setFillLinks(false);
    	cp.fillLocations=false;
    	cp.setStyleSheetName(xslFile);
    	cp.fillVirtual=false;
    	Hashtable ht=new Hashtable();
    	if (operation!=null&&operation.getSearchValue()!=null) {ht.put("operation", operation.getSearchValue().split("-")[0].trim());}
    	if (operation!=null&&operation.getSearchValue()!=null) {ht.put("operation_description", operation.getSearchValue().trim());}
    	if (operationGroup!=null&&operationGroup.getSearchValue()!=null) {ht.put("operation_group", operationGroup.getSearchValue().trim());}
    	ht.put("phase_item_level", ""+plevel);
    	cp.xslVariables=ht;

    	ConversionDestination cd=Converter.convert(layer2.getLayer4(), null, cs, cp);
    	// Only the first converted document is used.
    	DocumentData dd=((DocumentData[])cd.getData())[0];
    	
    	// The ID gets a suffix unless it already contains a dash plus the operation number: level
    	// 0 adds -group, level 1 adds -20 and level 2 adds --20, so A100 with operation "20 -
    	// Weld" becomes A100-20 at level 1 and A100--20 at level 2.
    	String idtail=operation.getSearchValue().split("-")[0].trim();
    	if(dd.docID.indexOf("-"+idtail)<0) {
    		if (plevel==0) {dd.docID=dd.docID+'-'+operationGroup;}
        	else if (plevel==1) {dd.docID=dd.docID+'-'+idtail;}
        	else {dd.docID=dd.docID+"--"+idtail;}
    	}
    	
		// The event is chosen from the converted document and then passed to the operation below.
		int event=layer2.getDocumentModule().getPossibleEvent(sh, dd);


	    OperationArguments opArgs=new OperationArguments();
	    // Locks and file triggers are bypassed and default answers are taken, but non-file
	    // triggers still run.
	    opArgs.ignoreLockRequirements=true;
		opArgs.ignoreLockOldRevsError=true;
		opArgs.allowEmptyRevisionDescription=true;
		opArgs.defaultDialogAnswer=Boolean.TRUE;
		opArgs.useDefaultValues=true;
		opArgs.ignoreFileTriggers=true;
		opArgs.ignoreNonFileTriggers=false;
		opArgs.ignoreNonFileServerTriggers=false;
		opArgs.useOldValues=true;
		opArgs.event=event;
		if (event==2 && customPhantomDefault!=null)
		{
			dd.addCustom(customNamePhantom, customNamePhantom, customPhantomDefault);
		}
	    DocumentData ddaRes[] = tl.doOperation(sh, new DocumentData[]{dd}, opArgs);
	    
    	long timeDelta=System.currentTimeMillis()-time;
		log("generated phase object in "+timeDelta+"ms");
        phaseObjCount++;
        phaseObjTime+=timeDelta;
	    
        // The saved document is returned, so its docKey is the key of the stored item.
        return ddaRes[0];
		
	}

	
	/**
	 * Creates a relation object that carries only the configured defaults.
	 */
	protected int createRelObj(SessionHandle sh) throws Exception
	{
		RavaRavaDataData row= new RavaRavaDataData("row");
		return createRelObj(sh, row);
	}
	
	/**
	 * Fills a missing type and class from the defaults, always adds the description and status,
	 * saves the row as a new document through the layer's trigger launcher with triggers and most
	 * checks skipped, and returns the new key. The passed row is changed in place.
	 */
	protected int createRelObj(SessionHandle sh, RavaRavaDataData row) throws Exception
	{
    	long time=System.currentTimeMillis();
		
		if (row.fuzzyGet("typedescr")==null)
		{
	        row.add(new RavaStringData("typedescr", relationType));
		}
		if (row.fuzzyGet("classname")==null)
		{
	        row.add(new RavaStringData("classname", relationClass));
		}
        row.add(new RavaStringData("docdescr", relationDescr));
        row.add(new RavaStringData("statusname", relationStat));
	    DocumentData dd=new DocumentData(row, true);
	    
	    OperationArguments opArgs=new OperationArguments();
		opArgs.ignoreLockOldRevsError=true;
		opArgs.allowEmptyRevisionDescription=true;
		opArgs.defaultDialogAnswer=Boolean.TRUE;
		opArgs.useDefaultValues=true;
		opArgs.ignoreFileTriggers=true;
		opArgs.ignoreNonFileTriggers=true;
		opArgs.ignoreNonFileServerTriggers=true;
		opArgs.ignoreCustomRequirements=true;
	    opArgs.ignoreMostChecks=true;
		opArgs.useOldValues=true;
		opArgs.event=2;
		

	    DocumentData ddaRes[] = layer2.triggerLauncher.doSubOperation(sh, new DocumentData[]{dd}, opArgs, null);


    	long timeDelta=System.currentTimeMillis()-time;
		log("generated relation object in "+timeDelta+"ms");
        relObjCount++;
        relObjTime+=timeDelta;
	    
        return ddaRes[0].docKey;
	} 
	
	/**
	 * Records one edge of the baseline: a relation object carrying the copied link columns,
	 * quantity, position and operation or group, plus a Baseline row tying the from item, the
	 * relation, the to item and the baseline document together. Calling it twice for the same pair
	 * makes two relation objects and two rows, since nothing here merges them.
	 */
	protected void baselineAdvance(SessionHandle sh, int docKeyFrom, int docKeyTo, int docKeyBaseline, double multipler, RavaData pos, RavaData operation, RavaData operationGroup, boolean sumQty, RavaRavaDataData copyCols) throws Exception{

		// create row Object, insert in order from left to right
		RavaRavaDataData row = new RavaRavaDataData("row");

		// add link source object columns
		if (copyCols!=null)
		{
			for (RavaData rd:copyCols)
			{
				row.add(rd);
			}
		}

		// add qty
		if (computeQty)
		{
			// The quantity is the product the caller computed, such as 6 for 2 × 3.
			row.add(new RavaDecimalData(customNameQty, multipler));
		}
		
		// add pos
		if (pos!=null)
		{
			row.add(pos);
		}
		
		// add operation(best suits own column) or Operation Group info
		if (operationGroup!=null)
		{
			row.add(operationGroup);
		}
		else if (operation!=null)
		{
			row.add(operation);
		}

			
		// The relation object has to exist before the insert, which needs its key.
		int docKeyRel= createRelObj(sh, row);
		log("++ generate link ("+docKeyFrom+") --"+docKeyRel+"-> ("+docKeyTo+") x"+multipler);
		
		Object[] oa={docKeyFrom, docKeyRel, docKeyTo, docKeyBaseline};
		RavaQuery rq=new RavaQuery("INSERT INTO Baseline (DocKeyFrom,DocKeyRel,DocKeyTo,DocKeyBaseline) VALUES (?,?,?,?)", oa);
		layer2.connectionModule.update(sh, rq);
		
		if (baselineFixerSQL!=null)
		{
			// The fixer query receives the same four values in the same order.
			String msg=layer2.connectionModule.getQueryResultAsString(sh, "msg", null, new RavaQuery(baselineFixerSQL, oa));
			log("baseline fixes sql returns: '"+msg+"'");
		}
	}
	
	
	/**
	 * Picks the named link columns from a search row in list order, by a fuzzy lookup of
	 * link.<name>; returns null for a null or empty list, which baselineAdvance treats as nothing
	 * to copy. Names are split on commas without trimming.
	 */
	protected static RavaRavaDataData findWantedCols(String linkCols, RavaRavaDataData row) {
		
		if (linkCols==null || linkCols.length()==0){return null;}
		
		RavaRavaDataData ret= new RavaRavaDataData("copy cols");
		String[] a=linkCols.split(",");
		for (String s:a)
		{
			RavaData rd=row.fuzzyGet("link."+s);
			ret.add(rd);
		}

		return ret;
		
	}

	@Override
	public String getName() {
		return "ProductionView";
	}

	@Override
	public String getDescription() {
		return "ProductionView";
	}

	/**
	 * Prints only when debug is on, prefixed with the plugin name.
	 */
	public void log(String s) {
		if(debug) {System.out.println("ProductionView --  "+s);}
	}
	

}
