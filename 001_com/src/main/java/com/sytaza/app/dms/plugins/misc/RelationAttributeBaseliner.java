/*
 * For each document in the plugin data, reads a base item ID and revision from two custom
 * attributes, looks up the key of that original document, clears the baseline held by the current
 * document and rebuilds it from the original's relation tree. copyBaseline runs one search per
 * visited document for the documents linked to it, adds a baseline link from parent to child for
 * each result row, and recurses into children not seen before. visitedDocKeys is shared by the
 * whole recursion and reset for each document. Search counts and times build up in fields and are
 * logged with the totals at the end.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
* RelationAttributeBaseliner
*/
public class RelationAttributeBaseliner extends ProductionView 
{

	public void doOp( PluginData pd, OperationListener   ol   ) throws Exception
	{
		this.computeQty = false;
		long time = System.currentTimeMillis();
		DocumentData dda[] = apd.getDocumentDatas();

		initArgs();

		for( DocumentData dd : dda )
		{
			Object oBaseItemID = dd.getCustom( this.baseItemIDTBName );
			Object oBaseItemRev = dd.getCustom( this.baseItemRevTBName );

			String baseItemID = oBaseItemID != null ? oBaseItemID.toString() : null;
			String baseItemRev = oBaseItemRev != null ? oBaseItemRev.toString() : null;
			logi( "Create baseline (with args) for " + baseItemID + "." + baseItemRev );
			
			// A document without a base item ID is skipped.
			if( baseItemID == null )
				continue;

			// baseItemRev may be null here, since only a missing ID causes a skip.
			int docKeyOrig = layer2.tableDocument.getDocumentKey( sh, baseItemID, baseItemRev );
			int docKeyBaseline = dd.docKey;

			// The old baseline is cleared before the top link is written, so a rerun replaces the
			// baseline rather than adding to it.
			baselineClear( sh, docKeyBaseline );
			baselineTop( sh, docKeyOrig, docKeyBaseline );
			
			// The original's key is seeded into the set, so a relation that leads back to the top
			// is linked but its tree is not searched a second time.
			visitedDocKeys.clear();
			visitedDocKeys.add( docKeyOrig );
			copyBaseline( sh, docKeyOrig, docKeyOrig, docKeyBaseline, searchRelClass, dd.docID + "." + dd.docRev );
		}

		long timeDelta = System.currentTimeMillis() - time;
		log( "total: " + timeDelta + "ms" );
		log( " - created " + this.relObjCount + " baseline relation objects in " + this.relObjTime + "ms" );
		log( " - done " + this.searchCount + " sub level searches in " + this.searchTime + "ms" );
	}

	/**
	 * Walks the relation tree below parentDocKey depth first, with one search per visited
	 * document, adding a baseline link from the parent to each child before descending into that
	 * child the first time it is reached.
	 */
	protected void copyBaseline( SessionHandle sh, int topDocKey, int parentDocKey, 
								 int docKeyBaseline, String searchRelClass, String parentIDRev ) throws Exception
	{
		long time = System.currentTimeMillis();
		// create search
		RavaRavaDataData criteria = new RavaRavaDataData( "criteria" );
		// When searchCriteria is set, it replaces the empty criteria, parsed from URL form; the
		// link-to condition below is added to either one.
		if( searchCriteria != null )
			criteria = RavaRavaDataData.getUrlInstance( "criteria", searchCriteria );
		criteria.add( new RavaIntegerData( "SeaCri_LinkTo", parentDocKey ) );
		// searchRelClass is split into a list, so several relation classes can be searched at
		// once.
		if( searchRelClass != null )
			criteria.add( new RavaListData( "LinkToClass", StringList.stringToArray( searchRelClass ) ) );

		RavaRavaDataData resultHeader = new RavaRavaDataData("header");
		resultHeader.add(new RavaStringData("DocKey"));
		resultHeader.add(new RavaStringData("DocID"));
		resultHeader.add(new RavaStringData("DocRev"));
		// Each comma-separated name in linkCols becomes an extra result column; for "Qty,Pos" the
		// header is DocKey, DocID, DocRev, Qty, Pos, and findWantedCols later picks these columns
		// from each row.
		if( this.linkCols != null )
		{
			for( String s : this.linkCols.split( "," ) )
				resultHeader.add(new RavaStringData(s));
		}

		SearchArguments sa = new SearchArguments( criteria, resultHeader );

		RMIEnumerationInterface sr = pm.getSearchModule( sh ).doSearch( sh, sa );

		// read search results
		Vector rows = new Vector<>();

		// All rows are read before any recursion, so this search's enumeration is fully drained
		// before nested searches start.
		while( sr.hasMoreElements() )
			rows.add( sr.nextElement() );

		// The time counted covers building the search and reading its results, not the recursion
		// below.
		long timeDelta = System.currentTimeMillis() - time;
		this.searchCount++;
		this.searchTime += timeDelta;

		// do the baseline
		for( int rowNo = 0; rowNo < rows.size(); rowNo++ )
		{
			RavaRavaDataData row = (RavaRavaDataData)rows.elementAt( rowNo );
			String idRev = row.get( "DocID" ) + "." + row.get( "DocRev" );
			
			int cDocKey = RavaIntegerData.getInt( row.get( "DocKey" ) );

			// A link is added for every row, even for a child already visited, so a child under
			// two parents gets a link from each while its own tree is searched only once.
			baselineAdvance( sh, parentDocKey, cDocKey, docKeyBaseline, findWantedCols( this.linkCols, row ) );

			// Set.add returns false for a key already present, which ends the recursion on repeats
			// and on cycles.
			if( visitedDocKeys.add( cDocKey ) )
				copyBaseline( sh, topDocKey, cDocKey, docKeyBaseline, searchRelClass, idRev );
		}
	}


	/**
	 * Shared by all levels of the recursion and cleared in doOp before each document's walk.
	 */
	private final Set<Integer> visitedDocKeys = new HashSet<>();

	protected void baselineAdvance( SessionHandle sh, int docKeyFrom, int docKeyTo, int docKeyBaseline, RavaRavaDataData copyCols ) throws Exception
	{
		// Passes fixed values for the other parameters of the superclass method, so only the
		// columns copied from the search row vary per link.
		super.baselineAdvance( sh, docKeyFrom, docKeyTo, docKeyBaseline, -1.0, null, null, null, false, copyCols );
	}

	public String getName()
	{
		return "RelationAttributeBaseliner";
	}
	public String getDescription()
	{
		return "RelationAttributeBaseliner";
	}

	public void log( String s )
	{
		// Output is produced only when debug is set.
		if( debug )
			System.out.println( "RelationAttributeBaseliner --  " + s  );
	}
}
