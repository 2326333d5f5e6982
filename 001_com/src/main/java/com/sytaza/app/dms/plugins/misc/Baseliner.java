/*
 * Builds a baseline for each document passed to the plugin. The document's base item code and
 * revision custom fields name an original document, and the relation tree below that original is
 * copied into Baseline rows keyed by the baselining document. For each document the steps run in a
 * fixed order: old rows for the baseline are deleted, one top row links the baseline to the
 * original, and DocRel rows are then pulled in level by level. An optional RelationClass parameter
 * becomes an extra join that limits which relations are followed. The session, layer and plugin
 * data come from inherited fields.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.OperationListener;

public class Baseliner extends AuricServerPlugin {

	public void doOp(PluginData pd, OperationListener opPerformer) throws Exception {
		layer2.getLogModule();
		
		DocumentData[] dda = apd.getDocumentDatas();

		String baseItemIDTBName = getParam("BaseItemCodeTBName", "BASEITEMCODE");
		String baseItemRevTBName = getParam("BaseItemRevisionTBName", "BASEITEMREVISION");
		boolean copyRelObjects = getBooleanParam("CopyRelationObjects", false);
		String searchRelClass = getParam("RelationClass");
		// Built once before the loop, since the class filter is the same for every document.
		String relClassJoin   = getRelClassJoin(searchRelClass);
		
		for (DocumentData dd: dda) {
			Object oBaseItemID = dd.getCustom(baseItemIDTBName);
			Object oBaseItemRev = dd.getCustom(baseItemRevTBName);
			String baseItemID = oBaseItemID!=null?oBaseItemID.toString():null;
			String baseItemRev = oBaseItemRev!=null?oBaseItemRev.toString():null;
			
			// Logged before the null check, so a skipped document still appears in the log.
			logi("Create baseline for "+baseItemID+"."+baseItemRev);
			
			// A document without a base item ID is skipped.
			if(baseItemID == null) continue;
			
			// The revision may be null and is passed through as is.
			int docKeyOrig = layer2.tableDocument.getDocumentKey(sh, baseItemID, baseItemRev);
			int docKeyBaseline = dd.docKey;

			// Clearing first matters because baselineLoop's outer join treats any existing row for
			// a from/to pair as already present, so old rows would stop new relations from being
			// copied.
			baselineClear(sh, docKeyBaseline);
			
			baselineTop(sh, docKeyOrig, docKeyBaseline);
			
			baselineLoop(sh, docKeyBaseline, relClassJoin);
		}
	}
	
	/**
	 * Turns the class names into a JOIN fragment for baselineLoop's query, which must supply the
	 * dr alias. Each listed name is resolved to its class key, so two names with keys 7 and 9 give
	 * " JOIN Document dc ON dr.DocKeyRel=dc.DocKey AND dc.ClassKey IN (7,9)". A null parameter
	 * gives an empty string and no filter.
	 */
	protected String getRelClassJoin(String searchRelClass) throws Exception {
		String ret = "";
		if(searchRelClass != null) {
			String[] searchRelClassA = StringList.stringToArray(searchRelClass);
			ret += " JOIN Document dc ON dr.DocKeyRel=dc.DocKey AND dc.ClassKey IN (";
			for(int i=0; i<searchRelClassA.length; i++) {
				int srClass = layer2.tableClassDef.getKey(sh, searchRelClassA[i]);
				if(i>0) ret += ",";
				ret += srClass;
			}
			ret += ")";
		}
		return ret;
	}

	protected boolean createOrReplaceRelationObject(SessionHandle sh, int docKeyFrom, int docKeyTo, int docKeyRel, int docKeyBaseline, RavaRavaDataData row) {
		Object[] oa = new Object[]{docKeyFrom, docKeyTo, docKeyBaseline};
		RavaQuery rq = new RavaQuery("SELECT COUNT(*) FROM Baseline WHERE DocKeyFrom=? AND DocKeyTo=? AND DocKeyBaseline=?", oa);
		
		return true;
	}
	
	protected void baselineClear(SessionHandle sh, int docKeyBaseline) throws Exception {
		Object[] oa = new Object[]{docKeyBaseline};
		layer2.connectionModule.getQueryResultAsSize(sh, "SELECT Lib.deleteBaselineRelations("+docKeyBaseline+")");
	}

	protected void baselineTop(SessionHandle sh, int docKeyOrig, int docKeyBaseline) throws Exception {
		// The top row runs from the baseline document to the original with a fixed DocKeyRel of
		// -1002, seeding the set that baselineLoop expands.
		Object[] oa = new Object[]{docKeyBaseline, -1002, docKeyOrig, docKeyBaseline};
		RavaQuery rq = new RavaQuery("INSERT INTO Baseline (DocKeyFrom,DocKeyRel,DocKeyTo,DocKeyBaseline) VALUES (?,?,?,?)", oa);
		layer2.connectionModule.update(sh, rq);
	}

	/**
	 * Each pass inserts DocRel rows whose source is already a target in this baseline and whose
	 * from/to pair is not yet in it, so one pass adds one level of the tree. The loop ends when a
	 * pass inserts nothing. The counter is checked only after a pass, so starting from 100 at most
	 * 101 passes run.
	 */
	protected void baselineLoop(SessionHandle sh, int docKeyBaseline, String relClassJoin) throws Exception {
		int found;
		int safetyCounter = 100;
		do {
			Object[] oa = new Object[]{docKeyBaseline, docKeyBaseline};
			RavaQuery rq = new RavaQuery("INSERT INTO Baseline (SELECT DISTINCT dr.DocKeyFrom,dr.DocKeyRel,dr.DocKeyTo,b.DocKeyBaseline FROM DocRel dr JOIN Baseline b ON dr.dockeyfrom=b.dockeyto AND b.DocKeyBaseline=?"+relClassJoin+" LEFT OUTER JOIN Baseline bnull ON dr.dockeyfrom=bnull.dockeyfrom AND dr.dockeyto=bnull.dockeyto AND bnull.DocKeyBaseline=? WHERE bnull.dockeyfrom IS NULL)", oa);
			found = layer2.connectionModule.update(sh, rq);
		} while(found > 0 && safetyCounter-- > 0);
	}
	
	public String getName() { return "Baseliner"; }
	
	public String getDescription() { return "Baseliner"; }
}
