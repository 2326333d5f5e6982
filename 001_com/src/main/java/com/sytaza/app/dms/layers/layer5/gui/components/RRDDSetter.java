/*
 * Builds tree-table rows for the updated children or parents of a document. linksFromStylesheet
 * walks those updated entries and derives a document-key search criterion for each one. It passes
 * the criterion to searchAndAddChildData, which runs the search, or yields one no-permission
 * placeholder row when there are no criteria. searchAndAddChildData then renames and cleans each
 * result row, merges in the stylesheet row, resolves the link class through fixLinkClass and adds
 * the row to the mediator root. searchObjectKey and searchObject are lookup helpers over
 * SearchAdapter; they return arrays of keys or rows, or null on no hits or errors. The static
 * childCount is shared by every call and keeps row names distinct.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import solrivex.util.Log;

public class RRDDSetter {
	
	/**
	 * Direction values are also used as indexes into LINK_DIRECTION_NAMES, so CHILD must stay 0
	 * and PARENT 1.
	 */
	public static int LINK_DIRECTION_CHILD = 0;
	public static int LINK_DIRECTION_PARENT = 1;
	
	/**
	 * Incremented once per row added by searchAndAddChildData and never reset, so two rows with
	 * the same dockey pair still get different names.
	 */
	private static int childCount = 0;
	
	private static String [] LINK_DIRECTION_NAMES = {"CHILD", "PARENT"};
	
	/**
	 * True when the updated list for the given direction exists, even if it is empty; any
	 * direction other than CHILD or PARENT is logged and yields false.
	 */
	private static boolean ddContainsLinkedObjects(int direction, DocumentData dd){
		
		
		if (direction == LINK_DIRECTION_CHILD){
			
			return dd.updatedChilds != null;
			
		} else if (direction == LINK_DIRECTION_PARENT){
			
			return dd.updatedParents != null;
			
		}
		
		log("Could not determine link direction");
		return false;
		
	}
	
	/**
	 * Adds one searched row to the mediator for each updated child or parent of the document.
	 * Criteria go into one list that is emptied at the start of each row.
	 */
	public static void linksFromStylesheet(Application app, RavaRavaDataData rrdd, int event, Document d, TreeTableMediator mediator, int direction) throws Exception{
		// One criteria list is reused for every row; it is cleared at the start of each loop pass,
		// because each row's search finishes inside searchAndAddChildData before the next pass.
		RavaRavaDataData sac = new RavaRavaDataData("Criteria");
		// The same headers serve every row's search: two class-key columns set to -1, followed by
		// whatever columns the mediator wants, in its order.
		RavaRavaDataData sah = new RavaRavaDataData("Headers");
		sah.add(new RavaIntegerData("SeaCri_ClassKey", -1));
		sah.add(new RavaIntegerData("ClassKey", -1));
		
		{
			String [] cols = mediator.getWantedColumns();
			
			for (int i = 0; cols != null && i < cols.length; ++i)
				sah.add(new RavaStringData(cols[i]));
		}
		
		// Fails fast when the document, its data or the list for the chosen direction is missing,
		// so the loop below never sees a null list.
		if ((d == null) || (d.getDocumentData() == null) || !ddContainsLinkedObjects(direction, d.getDocumentData()))
			throw new Exception("Document Data contains no linked "+LINK_DIRECTION_NAMES[direction]+" objects after conversion");
		
		RavaRavaDataData updated;
		
		if (direction == LINK_DIRECTION_CHILD){
			
			updated = d.getDocumentData().updatedChilds;
			
		} else if (direction == LINK_DIRECTION_PARENT){
			
			updated = d.getDocumentData().updatedParents;
			
		} else throw new Exception("Can't determine link direction");
		
		Iterator names = updated.getRavaRavaDataDataNames(false);
		
		while (names.hasNext()){
			
			boolean criteriaFound = true;
			
			sac.clear();
			
			RavaRavaDataData row = (RavaRavaDataData)updated.get((String)names.next());
			
			boolean noPerm = isNoPerm(row);
			// The row's own DocKey becomes the first criterion; a branch below may add a second
			// SeaCri_DocKey entry alongside it.
			int parentKey = RavaIntegerData.getInt(row.get("DocKey")); 
			
			if (!noPerm && parentKey >= 0)
				sac.add(new RavaIntegerData("SeaCri_DocKey", parentKey));

			// A no-permission row is searched with empty criteria, which makes
			// searchAndAddChildData produce a single NO_PERM placeholder row; criteriaFound stays
			// true for this.
			if (noPerm){
				sac.clear();
				
			} else {
				
				log("ROW: "+row.dump());
				
				RavaData rd = row.fuzzyGet("docid"); 
				RavaData rdRev = row.fuzzyGet("docRev");
				RavaData rdKey = row.fuzzyGet("docKey");
				
				String id = rd != null ? rd.getSearchValue() : null;
				String rev = rdRev != null ? rdRev.getSearchValue() : null;
				String key = rdKey != null ? rdKey.getSearchValue() : null;
				
				log("TARGET key: "+key);
				
				// An explicit key is used only when it is non-empty and does not start with "-" or
				// "0": for example "42" becomes 42, while "0" or "-5" fall through to the id
				// checks; a non-numeric key makes parseInt throw out of this method.
				if ((key != null) && key.length() > 0 && !key.startsWith("-") && !key.startsWith("0"))
					sac.add(new RavaIntegerData("SeaCri_DocKey", Integer.parseInt(key)));
				
				else if ((id != null) && (rev != null) && !id.equals(rev)){
					log("NO PERMIÄ: "+parentKey);
					
					// With distinct id and revision, the exact id/revision lookup is used and only
					// its first key becomes a criterion; a null or empty result adds nothing.
					int [] keys = searchObjectKey(app, id, rev);
					
					if (keys != null && keys.length > 0)
						sac.add(new RavaIntegerData("SeaCri_DocKey", keys[0]));
					
				} else if (id != null){
					log("ID FOUND: "+id);
					
					// With only an id, the latest revision is looked up and its first key is used.
					int [] keys = searchObjectKey(app, id, true);
					
					if (keys != null && keys.length > 0)
						sac.add(new RavaIntegerData("SeaCri_DocKey", keys[0]));
					
				} else {
					log("No criterias found for "+LINK_DIRECTION_NAMES[direction]);
					// Rows without a key or an id are skipped entirely; no search runs and nothing
					// is added for them.
					criteriaFound = false;
				}
					
			}
			
			if (criteriaFound){
			
				log("Criteria found (parent="+parentKey+"), going for search: "+sac.dump());
				
				SearchArguments sa = new SearchArguments(sac, sah);
				sa.singleCall = true;
				
				// The stylesheet row is passed along so that its data is appended to every result
				// row.
				searchAndAddChildData(app, sa, row, event, mediator, direction, d);
			}
		
		}
		
	}
	
	/**
	 * Passing null criteria makes the general overload search by docid, optionally restricted to
	 * the latest revision.
	 */
	public static int [] searchObjectKey(Application app, String docId, boolean latestRev){
		
		return searchObjectKey(app, docId, latestRev, null);
		
	}
	
	/**
	 * Because the criteria are non-null, the general overload ignores its docId and latestRev
	 * arguments and searches on the exact id and revision.
	 */
	public static int [] searchObjectKey(Application app, String id, String rev){
		
		RavaRavaDataData sac = new RavaRavaDataData("Criteria");
		
		sac.add(new RavaStringData("SeaCri_DocID", id));
		sac.add(new RavaStringData("SeaCri_DocRev", rev));

		return searchObjectKey(app, null, false, sac);
		
	}
	
	/**
	 * Returns the dockey of every hit, in result order. It returns null when there are no hits and
	 * also when any step throws; the exception is only printed.
	 */
	public static int [] searchObjectKey(Application app, String docId, boolean latestRev, RavaRavaDataData criteria){
		
		try {
			
			if (criteria == null){
				
				criteria = new RavaRavaDataData("Criteria");
				
				criteria.add(new RavaStringData("docid", docId));
				
				if (latestRev)
					criteria.add(new RavaBooleanData(DMSConstants.SEARCH_DB_NAME[5], "true"));
				
			}
			
			RavaRavaDataData headers = new RavaRavaDataData("Headers");
			headers.add(new RavaStringData("docid", ""));
			headers.add(new RavaStringData("dockey", ""));
			
			Enumeration enume = SearchAdapter.search(app, criteria, headers, 1, true);
			Vector dbObjects = new Vector();
			
			while (enume.hasMoreElements())
				dbObjects.add((RavaRavaDataData) enume.nextElement());
			
			if (dbObjects != null && dbObjects.size() > 0){
				
				int [] ret = new int[dbObjects.size()];
				
				for (int x = 0; x < ret.length; ++x){
					
					RavaRavaDataData tmp = (RavaRavaDataData)dbObjects.get(x);
					
					// A hit without an integer dockey throws here; the catch below turns that into
					// a null result for the whole call.
					ret[x] = ((RavaIntegerData) tmp.get("dockey")).getIntValue();
				}
				
				return ret;
			}
			
			return null;
			
		} catch (Exception e){
			
			e.printStackTrace();
			
		}
		
		return null;
		
	}
	
public static RavaRavaDataData [] searchObject(Application app, String docId, boolean latestRev){
		
		return searchObject(app, docId, latestRev, null, null);
		
	}
	
	/**
	 * Works like searchObjectKey but returns the full result rows. Default headers are created
	 * only when none are passed, and they add docrev to docid and dockey.
	 */
	public static RavaRavaDataData [] searchObject(Application app, String docId, boolean latestRev, RavaRavaDataData criteria, RavaRavaDataData headers){
		
		try {
			
			if (criteria == null){
				
				criteria = new RavaRavaDataData("Criteria");
				
				criteria.add(new RavaStringData("docid", docId));
				
				if (latestRev)
					criteria.add(new RavaBooleanData(DMSConstants.SEARCH_DB_NAME[5], "true"));
				
			}
			
			if (headers == null){
				headers = new RavaRavaDataData("Headers");
				headers.add(new RavaStringData("docid", ""));
				headers.add(new RavaStringData("docrev", ""));
				headers.add(new RavaStringData("dockey", ""));
			}
			
			
			
			Enumeration enume = SearchAdapter.search(app, criteria, headers, 1, true);
			Vector dbObjects = new Vector();
			
			while (enume.hasMoreElements())
				dbObjects.add((RavaRavaDataData) enume.nextElement());
			
			if (dbObjects != null && dbObjects.size() > 0){
				
				RavaRavaDataData [] ret = new RavaRavaDataData [dbObjects.size()];
				
				for (int x = 0; x < ret.length; ++x){
					ret[x] = (RavaRavaDataData) dbObjects.get(x);
				}
				
				return ret;
			}
			
			return null;
			
		} catch (Exception e){
			
			e.printStackTrace();
			
		}
		
		return null;
		
	}
	
	public static void searchAndAddChildData(Application app, SearchArguments sa, RavaRavaDataData fromStylesheet, int event, TreeTableMediator mediator, int direction, Document d) throws Exception{
		
		
		searchAndAddChildData(app, sa, fromStylesheet, event, mediator, direction, null, d);
		
	}
	
	/**
	 * Emits one row per search result; null or empty criteria bypass the search module and produce
	 * the single NO_PERM placeholder instead.
	 */
	public static void searchAndAddChildData(Application app, SearchArguments sa, RavaRavaDataData fromStylesheet, int event, TreeTableMediator mediator, int direction, RavaRavaDataData parentRRDD, Document d) throws Exception{
	
		RMIEnumerationInterface rmie;
		
		if ((sa.getCriteria() == null) || (sa.getCriteria().size() == 0)){
			
			// No criteria: yield a single row flagged as having no permission
			rmie = new RMIEnumerationInterface(){
				
				boolean running = true;
				
				public boolean hasMoreElements() throws RemoteException {
					return running;
				}

				public Object nextElement() throws RemoteException {
					
					running = false;
					
					RavaRavaDataData rrddChild = new RavaRavaDataData("NO_PERM");
					
					rrddChild.add(new RavaBooleanData("NO_PERM_ROW", true));
					
					return rrddChild;
					
				}

				public void stop() throws RemoteException {
					running = false;
				}

				public int getSize() throws RemoteException {
					return 1;
				}
				
			};
			
		} else rmie = LocalLayer5.layer4.getSearchModule().doSearch(app.session, sa);
		
		
		
		int loops = 0;
		
		while (rmie.hasMoreElements()){
		
			++loops;
			
			RavaRavaDataData rrddChild = (RavaRavaDataData) rmie.nextElement();
			rrddChild.setAcceptSameName(false);
			
			// Name format is row dockey, link dockey and counter joined by "_", for example
			// "12_7_3"; a missing dockey shows as "null" in the name.
			rrddChild.setName(getDockey(rrddChild)+"_"+getDockey(rrddChild.getLink())+"_"+(childCount++));
			
			// Move the link dockey into an attribute and drop the link identity data
			if (event == 2 || event == 4){
				RavaData rid = rrddChild.removeLinkData("DocKey");
				if (rid != null)
					rrddChild.setAttribute("id_attribute_link.dockey", ""+rid.getSearchValue());
				
				rrddChild.removeLinkData("SeaCri_DocID");
				rrddChild.removeLinkData("SeaCri_DocRev");
				rrddChild.removeLinkData("DocID");
				rrddChild.removeLinkData("DocRev");
			}
			
			// The stylesheet row is appended after the first cleanup, which is why the same
			// cleanup runs a second time.
			if (fromStylesheet != null) rrddChild.append(fromStylesheet);
			
			// Same again for link data appended from the stylesheet
			if (event == 2 || event == 4){
				RavaData rid = rrddChild.removeLinkData("DocKey");
				if (rid != null)
					rrddChild.setAttribute("id_attribute_link.dockey", ""+rid.getSearchValue());
				
				rrddChild.removeLinkData("SeaCri_DocID");
				rrddChild.removeLinkData("SeaCri_DocRev");
				rrddChild.removeLinkData("DocID");
				rrddChild.removeLinkData("DocRev");
			}
			
			// Root level object without a link is presented as a folder
			if (fromStylesheet == null && rrddChild.getLink() == null)
				rrddChild.addLinkData(new RavaIntegerData("ClassKey", -1001));
			
			// Only stylesheet rows or event 2 or 4 are marked: children get added=true, while
			// parents copy the stylesheet's locked attribute, which defaults to "true".
			if (fromStylesheet != null || event == 2 || event == 4){
				
				if (direction == LINK_DIRECTION_CHILD)
					rrddChild.setAttribute("added", "true");
				
				else if (direction == LINK_DIRECTION_PARENT && fromStylesheet != null)
					rrddChild.setAttribute("locked", fromStylesheet.getAttribute("locked", "true"));
				
			}
			try {
			// A link-class failure is only printed, so the row is still added to the mediator
			// without those fixes.
			fixLinkClass(rrddChild, d, app, direction);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			mediator.addChildToRoot(rrddChild, true);
			
		}
		
	}
	
	/**
	 * Reads dockey, falling back to seacri_dockey, and re-parses its search value as an integer;
	 * it returns null when the data or both fields are missing.
	 */
	public static Integer getDockey(RavaRavaDataData data){
		
		if (data == null) return null;
		
		RavaData rd = data.get("dockey");
		
		if (rd == null) rd = data.get("seacri_dockey");
		
		if (rd == null) return null;
		
		RavaIntegerData rid = new RavaIntegerData("no_name", rd.getSearchValue());
		
		return rid != null ? rid.getValue() : null;
		
	}
	
	public static RavaData getRavaData(RavaRavaDataData data, String name){
		
		return getRavaData(data, name, 0, false);
		
	}
	
	public static RavaData getRavaData(RavaRavaDataData data, String name, boolean linkData){
		
		return getRavaData(data, name, 0, linkData);
		
	}
	
	/**
	 * Retries a missing name with the SeaCri_ prefix toggled, at most twice: "SeaCri_DocKey" tries
	 * "DocKey" at depth 1 and then "SeaCri_DocKey" again at depth 2, then returns whatever was
	 * found.
	 */
	private static RavaData getRavaData(RavaRavaDataData data, String name, int depth, boolean linkData){
		
		log("Getting RavaData by name "+name+" at depth "+depth);
		
		if (data == null) return null;
		
		RavaData ret;
		
		if (linkData)
			ret = data.getLinkData(name);
		else ret = data.get(name);
		
		if (ret == null && depth < 2){
			
			if (name.toLowerCase().startsWith("seacri_")){
				
				return getRavaData(data, name.substring("seacri_".length()), ++depth, linkData);
				
			} else if (name.indexOf("seacri_") < 0){
				
				return getRavaData(data, "SeaCri_"+name, ++depth, linkData);
				
			}
		
		}
		
		return ret;
		
	}
	
	private static void log(String s){
		Log.log("JavaUI", 10, s);
	}
	
	/**
	 * Removes entries whose locked attribute is false, which defaults to true. In the remaining
	 * entries it moves the link DocKey into an attribute and drops the link id and revision data.
	 */
	public static void fixDocumentDataChildren(RavaRavaDataData rrdd){
		
		if (rrdd == null) return;
		
		for (int x = 0; x < rrdd.size(); ++x){
			
			try {
				if (!DMSConstants.getBoolean(((RavaRavaDataData) rrdd.get(x)).getAttribute("locked", "true"), true)){
					// Decrementing x makes the next pass revisit this index, which now holds the
					// following entry.
					rrdd.remove(x--);
					continue;
				}
			} catch (Exception e){
				
				e.printStackTrace();
			}
			
			RavaRavaDataData rrddChild = (RavaRavaDataData) rrdd.get(x);
			
			RavaData rid = rrddChild.removeLinkData("DocKey");
			
			if (rid != null)
				rrddChild.setAttribute("id_attribute_link.dockey", ""+rid.getSearchValue());
			
			rrddChild.removeLinkData("SeaCri_DocID");
			rrddChild.removeLinkData("SeaCri_DocRev");
			rrddChild.removeLinkData("DocID");
			rrddChild.removeLinkData("DocRev");

			
		}
		
	}
	
	/**
	 * Completes the link of a row with a link class key, a type key and a class key, using link
	 * types cached per pair of class keys.
	 */
	private static void fixLinkClass(RavaRavaDataData rrdd, Document d, Application app, int direction) throws Exception {
		
		log("Fix relation object "+rrdd);
		
		if (rrdd == null || d == null){
			
			log("Missing either child or parent");
			return;
			
		}
		
		int classKeyFrom = d.getClassData().getKey();
		
		RavaData rd = rrdd.fuzzyGet("SeaCri_ClassKey");
		
		int classKeyTo = RavaIntegerData.getInt(rd, -1);
		RavaData rdClassName = rrdd.fuzzyGetLinkData("classname");
		
		String classNameTo = null;
		
		if (rdClassName != null)
			classNameTo = rdClassName.getSearchValue();
		
		// The target class must be known either by key or by link class name; otherwise error
		// 44002 is raised.
		if (classKeyTo < 0 && classNameTo == null)
			throw new AuricException(44002, new Exception("can't find classkey or classname"));
		
		// The cache key orders the classes as parent,child: with document class 5 and row class 9,
		// a child link looks up "5,9" and a parent link looks up "9,5".
		LinkType [] plt = (LinkType[])app.cache.get("RelationHandler_LinkType", (direction == LINK_DIRECTION_CHILD ? classKeyFrom : classKeyTo)+","+(direction == LINK_DIRECTION_CHILD ? classKeyTo : classKeyFrom));
		
		if (plt == null || plt.length == 0){
			
			String s = rrdd.fuzzyGet("DocID")+"."+rrdd.fuzzyGet("DocRev")+" - "+rrdd.fuzzyGet("DocDescr");
			
			throw new AuricException(60102, new String [] { s });
			
		}
		
		int linkClassKey = -1;
		String linkClassName = "";
		
		if (linkClassKey == -1 && rrdd.fuzzyGetLinkData("ClassKey") != null){
			linkClassKey = Integer.parseInt( rrdd.fuzzyGetLinkData("ClassKey").getSearchValue() );
			
		} else try {
			
			// When ClassName is not a number, this is only printed and the key stays -1.
			linkClassKey = Integer.parseInt( rrdd.fuzzyGetLinkData("ClassName").getSearchValue() );
			
		} catch (Exception e){
			
			System.out.println("Can't parse link key from name");
		}
		
		if (rrdd.fuzzyGetLinkData("ClassName") != null)
			linkClassName = rrdd.fuzzyGetLinkData("ClassName").getSearchValue();
		
		// A single link type that is a folder makes this a folder link, marked by -1001.
		if (plt != null && plt.length == 1 && plt[0].getCD().getFolder()){
		
			linkClassKey = -1001;
			
		}
		
		log("Class key from link object "+linkClassKey);
		log("Class name from link object "+linkClassName);
		
		// Not a folder link: exactly one non-folder link type must exist between the classes
		if (linkClassKey != -1001){
			
			log("Looking for key: "+linkClassKey+" or name "+classNameTo+" or link class name "+linkClassName);
			
			boolean containsFolder = false;
	
			for (int x = 0; (plt != null) && (x < plt.length); ++x){
				if (plt[x].getCD().getFolder())
					containsFolder = true;
			}
			
			// At most one non-folder link type is allowed: three types including one folder leave
			// two and raise error 60101, while two types including one folder pass.
			if (plt.length - (containsFolder ? 1 : 0) > 1){
						
				String s = rrdd.fuzzyGet("DocID")+"."+rrdd.fuzzyGet("DocRev")+" - "+rrdd.fuzzyGet("DocDescr");
			
				throw new AuricException(60101, new String [] { s });
						
			}
			
			LinkType lt = null;
			
			// When several types pass the count check, the last non-folder type in the array wins.
			for (int x = 0; plt != null && x < plt.length; ++x)
				if (!plt[x].getCD().getFolder())
					lt = plt[x];
			
			linkClassKey = lt.getKey();	
			
		}
		
		if (linkClassKey != -1001 && rrdd.getLinkData("typekey") == null && rrdd.getLinkData("seacri_typekey") == null){
			
			// Type key is looked up in the cache by link class key, and only when the link has
			// none yet.
			Integer typeKeyForClass = (Integer)app.cache.get("RelationHandler_TypeClass", new Integer(linkClassKey));
			
			int typeKey = typeKeyForClass;
			
			rrdd.getLink().add(new RavaIntegerData("typekey", typeKey));
			
		}
		
		// Class key is set only when the link exists and has no class key yet; a folder link gets
		// -1001.
		if (rrdd.getLinkData("classkey") == null && rrdd.getLinkData("seacri_classkey") == null && rrdd.getLink() != null){
			
			rrdd.getLink().add(new RavaIntegerData("classkey", linkClassKey));
			
		}

		log("After fix relation object "+rrdd);

	}

	// Rows without permission carry a no_perm_row flag
	public static boolean isNoPerm(RavaRavaDataData rrdd){
		
		// Fuzzy lookup; a missing flag counts as false.
		RavaData rd = rrdd.fuzzyGet("no_perm_row");
		
		return RavaBooleanData.getBoolean(rd, false);
		
	}
	
}
