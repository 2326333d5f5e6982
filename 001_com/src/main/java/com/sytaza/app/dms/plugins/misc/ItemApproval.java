/*
 * Server-side trigger that redirects relations to each selected document. For every selected
 * document it queries parent documents whose DocRel rows point at a different document with the
 * same DocID. It then rewrites those rows to point at the selected document's key. Trigger
 * parameters choose the relation classes that count, the parent statuses to skip, and whether
 * parents must be last revisions, latest released, or either. The SQL text is rebuilt per
 * document, with the DocID bound as its only argument.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.RMIEnumerationInterface;

/**
* Item approval process trigger.
*
* For each selected document, finds the parent documents that refer to another
* document with the same id and points those relations to the selected document.
*/
public class ItemApproval extends AuricServerPlugin {

    @Override
	public void doOp(PluginData pd, OperationListener ol) throws Exception {
        // needs to run in server, and this is checked by checking if layer2 != null

        if (layer2 == null) {
            // layer2 is only present on the server, and the class lookup and all queries below go
            // through it.
            throw new Exception("ItemApproval trigger must be run on server");
        }
        layer2.getLogModule();

        // get selected
        DocumentData dda[] = apd.getDocumentDatas();
        // search approved documents from relation
        String searchRelClass = getParam("RelationClass", "ItemTree");
        // Each listed class name is mapped to its class key; the default 'ItemTree' gives a
        // one-element key array for the ClassKey filter.
        String[] searchRelClassA = StringList.stringToArray(searchRelClass);
        int[] searchRelClassIA = new int[searchRelClassA.length];
        for (int i=0; i<searchRelClassA.length; i++) {
            searchRelClassIA[i] = layer2.tableClassDef.getKey(sh, searchRelClassA[i]);
        }
        // ignore statuses
        String searchStatIgnore = getParam("ObsoleteParentStatuses", "INA,OBS");
        String[] searchStatIgnoreA = StringList.stringToArray(searchStatIgnore);

        // Both flags default to true, so by default a parent qualifies if it is the last revision
        // or the latest released one.
        boolean searchLatestRel = getBooleanParam("IncludeLatestReleased", true);
        boolean searchLastRev = getBooleanParam("IncludeLastRevisions", true);

        // Per selected document, each result row pairs a parent d (column 0) with an old document
        // o (column 1) that d relates to, sharing dd's DocID but not its DocKey.
        for (DocumentData dd : dda) {
            // find rel
            String query = "SELECT d.DocKey as parentdockey, o.DocKey as olddockey FROM Document d JOIN Document o ON o.DocID=? AND NOT o.DocKey="+dd.docKey+" JOIN DocRel dr ON d.DocKey=dr.DocKeyFrom AND dr.DocKeyTo=o.DocKey";

            // r is joined only when class keys exist, and the ClassKey filter below has the same
            // condition, so r is never referenced unjoined.
            if (searchRelClassIA.length > 0) {
                query += " JOIN Document r ON r.DocKey=dr.DocKeyRel";
            }
            // A WHERE clause is always appended, so the later filters can begin with AND; with
            // both flags false, DocKey<0 matches no parent and nothing is updated.
            if (!searchLatestRel && searchLastRev) {
                query += " WHERE d.LastRev=1";
            } else if (searchLatestRel && !searchLastRev) {
                query += " WHERE d.StatLatestRel=1";
            } else if (searchLatestRel && searchLastRev) {
                query += " WHERE (d.LastRev=1 OR d.StatLatestRel=1)";
            } else {
                // should not return any document
                query += " WHERE d.DocKey<0";
            }

            String s = null;

            // Builds the key list, e.g. keys 5 and 9 give '5,9'; s stays null for an empty array,
            // which leaves the filter out.
            for (int classKey : searchRelClassIA) {
                if (s == null) {
                    s = "";
                } else {
                    s += ",";
                }
                s += "" + classKey;
            }

            if (s != null) {
                query += " AND r.ClassKey IN (" + s + ")";
            }

            // ignore statuses
            s = null;
            for (String stat : searchStatIgnoreA) {
                if (s == null) {
                    s = "";
                } else {
                    s += ",";
                }
                s += SQLStringFilter.getString(stat);
            }
            if (s != null) {
                query += " AND d.DocStat NOT IN (" + s + ")";
            }

            System.out.println("RUN SQL: "+query);

            // replace
            RMIEnumerationInterface enume = layer2.connectionModule.getQueryResultAsDataEnumeration(sh, new RavaQuery(query, new Object[] {dd.docID}), false, null, true);
            int i=0;
            // Each row redirects every DocRel row from that parent to the old document, whatever
            // its relation class, to the selected document's key.
            while (enume.hasMoreElements()) {
                DataObject d = (DataObject) enume.nextElement();

                int parentDocKey = (Integer) d.getCol(0);	// starts from 0
                int oldDocKey = (Integer) d.getCol(1);

                // update reference
                RavaQuery updateQuery = new RavaQuery("UPDATE DocRel SET DocKeyTo=? WHERE DocKeyFrom=? AND DocKeyTo=?", new Object[] {dd.docKey, parentDocKey, oldDocKey});
                layer2.connectionModule.update(sh, updateQuery);

                i++;
            }

        }
    }

    /**
     * Deletes the Baseline rows tagged docKeyBaseline and inserts a root row linking it to
     * docKeyOrig. Each later pass copies DocRel rows leaving an already reached document that are
     * not yet recorded for that pair, so the tree grows one level per pass.
     */
    private void baseline(SessionHandle sh, int docKeyOrig, int docKeyBaseline) throws Exception {
        Object oa[] = new Object[] {docKeyBaseline};
        RavaQuery rq = new RavaQuery("DELETE FROM Baseline WHERE DocKeyBaseline=?", oa);
        layer2.connectionModule.update(sh, rq);

        oa = new Object[] {docKeyBaseline, -1002, docKeyOrig, docKeyBaseline};
        rq = new RavaQuery("INSERT INTO Baseline (DocKeyFrom,DocKeyRel,DocKeyTo,DocKeyBaseline) VALUES (?,?,?,?)", oa);
        int found = layer2.connectionModule.update(sh, rq);

        int safetyCounter = 100;

        // found is tested first, so the counter only drops for a pass that runs, capping the walk
        // at 100 passes.
        while (found > 0 && safetyCounter -- > 0) {
            oa = new Object[] {docKeyBaseline,docKeyBaseline};
            rq = new RavaQuery("INSERT INTO Baseline (SELECT dr.DocKeyFrom,dr.DocKeyRel,dr.DocKeyTo,b.DocKeyBaseline FROM DocRel dr JOIN Baseline b ON dr.dockeyfrom=b.dockeyto AND b.DocKeyBaseline=? LEFT OUTER JOIN Baseline bnull ON dr.dockeyfrom=bnull.dockeyfrom AND dr.dockeyto=bnull.dockeyto AND bnull.DocKeyBaseline=? WHERE bnull.dockeyfrom IS NULL)", oa);
            found = layer2.connectionModule.update(sh, rq);
        }
    }

    @Override
	public String getName() {
        return "ItemApproval";
    }

    @Override
	public String getDescription() {
        return "ItemApproval";
    }

}
