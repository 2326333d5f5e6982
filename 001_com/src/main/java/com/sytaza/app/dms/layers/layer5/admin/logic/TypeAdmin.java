/*
 * Keeps an in-memory tree of document types loaded from the TypeDef table, lets callers edit it,
 * and writes pending changes back. The constructor reads every row and links each type under its
 * parent. Each type is indexed by key and by full name, which joins descriptions from the top
 * level down with '|'. Edits such as createType, setDescr, setDocs and deleteType change only the
 * tree, queue deletions and notify listeners. Nothing reaches the database until commit runs the
 * deletions, inserts and updates; postcommit then makes the current values the new baseline, while
 * rollback discards creations, reverts edits and restores deleted types. Each operation records
 * its outcome in an error code read through getLastError.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TypeAdmin
{
	/**
	 * Full name of the hidden root type, and the parent name callers pass to work at the top
	 * level.
	 */
	public static final String ROOT="";
	
	/**
	 * Codes stored in errno by the operations below and returned by getLastError.
	 */
	public static final int NO_ERROR=0;
	public static final int TYPE_EXISTS=1;
	public static final int TYPE_DOES_NOT_EXIST=2;
	public static final int EXECUTE_UPDATE_FAILED=3;
	public static final int GET_NEXT_KEY_FAILED=4;
	public static final int INVALID_ACTION_CODE=5;
	public static final int INVALID_TYPE_NAME=6;
	public static final int TYPE_IS_IN_USE = 7;

	private AdminController admin;
	
	/**
	 * Holds key 0 and name ROOT; every loaded or created type hangs below it.
	 */
	private TypeDef root;
	/**
	 * All live types in the order they were added, root included; commit and rollback walk this
	 * list in that order.
	 */
	private Vector vectTypes;
	/**
	 * Keys are the decimal text of typeKey; a type created but not yet committed sits under "-1".
	 */
	private Hashtable hashByKey;
	/**
	 * Full name to type; the entries for a type and all its descendants must be re-keyed whenever
	 * a description changes.
	 */
	private Hashtable hashByName;

	/**
	 * Types removed by deleteType that already have a database row, waiting for commit to delete
	 * it.
	 */
	private Vector deleted;	
	
	private int errno;
	
	/**
	 * The same Vector the caller passed in, so listeners added here are shared with that caller.
	 */
	private Vector listeners;

	public TypeAdmin(AdminController admin, Vector listeners)
	{
		this.admin=admin;
		
		vectTypes=new Vector();
		hashByKey=new Hashtable();
		hashByName=new Hashtable();
		
		deleted=new Vector();
		
		this.listeners=listeners;

		errno=NO_ERROR;
		
		
		// Rows whose parent row has not been seen yet, keyed by the text of their own key.
		Hashtable possibleOrphans=new Hashtable();
		
		//Create the root type
		root=new TypeDef(TypeDef.ACTION_NONE,null,0,ROOT,false,0);
		// Registers root so it can be found by key 0 and by the name ROOT.
		initType(root,null);
		
		// Rows come in ascending key order, so a parent with a smaller key than its child is
		// already indexed when the child arrives.
		DataObject[] data=admin.executeQuery("SELECT ParentKey,TypeKey,TypeDescr,AllowDocs FROM TypeDef ORDER BY TypeKey");
		for(int i=0;i<data.length;i++)
		{
			int col=0;

			int parentKey=((Integer)data[i].getCol(col++)).intValue();
			int typeKey=((Integer)data[i].getCol(col++)).intValue();
			String typeDescr=(String)data[i].getCol(col++);
			boolean allowDocs=SQLStringFilter.getBoolean(data[i].getCol(col++));
			
			TypeDef type;
			// A parent key of 0 means top level; any other key must already be in hashByKey.
			TypeDef parent=(parentKey!=0 ? (TypeDef)hashByKey.get(""+parentKey) : root);
			
			// The parent may simply come later in key order, e.g. key 3 under parent 7, so the row
			// is parked rather than dropped.
			if (parent==null)
			{
				// Possible orphan
				type=new TypeDef(TypeDef.ACTION_NONE,null,typeKey,typeDescr,allowDocs,parentKey);
				possibleOrphans.put(""+type.typeKey,type);
				
			}else
			{
				type=new TypeDef(TypeDef.ACTION_NONE,parent,typeKey,typeDescr,allowDocs,parentKey);
				initType(type,parent);
			}
		}
		
		// Each pass links every parked type whose parent is now indexed, and a parent linked
		// earlier in the same pass can already adopt its children. Passes stop when nothing is
		// left or after 1000 passes, so types whose parent never appears, or that form a cycle,
		// stay unlinked.
		for(int loops=0;loops<1000 && possibleOrphans.size()>0;loops++)
		{
			ArrayList al=new ArrayList(possibleOrphans.keySet());
			// Keys are strings, so the sort is by text: "10" comes before "9".
			Collections.sort(al);
			
			Iterator iter=al.iterator();
			while(iter.hasNext())
			{
				Object key=iter.next();
				TypeDef orphan=(TypeDef)possibleOrphans.get(key);
				TypeDef parent=(TypeDef)hashByKey.get(""+orphan.parentKey);
				if (parent==null)
				{
					continue;
				}else
				{
					System.out.println("parent found connect " + parent.typeDescr + " => " + orphan.typeDescr);
					orphan.parent=parent;
					initType(orphan,parent);
					possibleOrphans.remove(key);
				}
			}
			System.out.println("Orphanage size " + possibleOrphans.size() );
		}
		
		
		// Unlinked types stay out of every index and cannot be reached through this class.
		if (possibleOrphans.size()>0)
		{
			System.out.println("WARNING!! You have orphaned types in database " + possibleOrphans);
		}
		
	}

	/**
	 * Adds a type to the list, both indexes and its parent's child list. The parent must be linked
	 * first, because getName reads the parent chain to build the name key.
	 */
	private void initType(TypeDef type,TypeDef parent)
	{
		vectTypes.add(type);
		hashByKey.put(""+type.typeKey,type);
		hashByName.put(type.getName(),type);
		
	 	if (parent!=null)
			parent.addChild(type);
	}

	/**
	 * oldName is the full name the type had before its description changed. Each child's old full
	 * name is rebuilt from it: renaming "A" to "B" turns the child key "A|C" into "B|C", both in
	 * hashByName and in the child index. The walk then goes one level deeper with "A|C" as the old
	 * name.
	 */
	private void renameDescendants(TypeDef type,String oldName)
	{
		for(int i=0;i<type.getChildCount();i++)
		{
			TypeDef child=(TypeDef)type.children.elementAt(i);
			String oldChildName=oldName + "|" + child.getDescr();
			hashByName.remove(oldChildName);
			hashByName.put(child.getName(),child);
			type.renameChild(child,oldChildName,child.getName());
			renameDescendants(child,oldChildName);
		}
	}
	
	
	/**
	 * Adds a new, unsaved type under parentName (ROOT for top level) with documents disallowed,
	 * and fires TYPE_ADDED. It fails with TYPE_DOES_NOT_EXIST for an unknown parent, or with
	 * TYPE_EXISTS when a sibling already has that description.
	 */
	public boolean createType(Object source,String parentName,String typeDescr)
	{
		errno=NO_ERROR;
		
		TypeDef parent=root;
		if (!parentName.equals(ROOT))
		{
			parent=(TypeDef)hashByName.get(parentName);
			if (parent==null)
			{
				errno=TYPE_DOES_NOT_EXIST;
				return false;
			}
		}
		
		// Full name the new type would get, e.g. parent "Letters" and description "Outgoing" give
		// "Letters|Outgoing".
		String oldName=(parentName.equals(ROOT) ? typeDescr : parentName + "|" + typeDescr );

		if (hashByName.get(oldName)!=null)
		{
			errno=TYPE_EXISTS;
			return false;
		}
			
		// Key -1 marks the type as unsaved; commit replaces it with a sequence value.
		TypeDef type=new TypeDef(TypeDef.ACTION_CREATE,parent,-1,typeDescr,false,parent.typeKey);
		vectTypes.add(type);
		hashByKey.put(""+type.typeKey,type);
		hashByName.put(type.getName(),type);
		parent.addChild(type);
		
		// 1 = type added
		fireTypeAdminEvent(new TypeAdminEvent(source,TypeAdminEvent.TYPE_ADDED,parentName,type.getName()));
		
		return true;
	}
	
	/**
	 * Changes a type's description, which also changes its full name and the full name of every
	 * descendant, then fires TYPE_CHANGED with the old and new names. An unchanged description
	 * succeeds without an event; a blank one fails with INVALID_TYPE_NAME.
	 */
	public boolean setDescr(Object source, String typeName, String newDescr)
	{
		errno = NO_ERROR;

		TypeDef type = (TypeDef) hashByName.get(typeName);
		if (type == null)
		{
			errno = TYPE_DOES_NOT_EXIST;
			return false;
		}

		if(newDescr.equals(type.getDescr()))
		{
			return true;
		}
		
		if(newDescr.trim().equals(""))
		{
			errno=INVALID_TYPE_NAME;
			return false;
		}
		
		// oldName here holds the full name the type would take after the change; it is checked for
		// a clash with a sibling.
		String oldName = (type.getParentName().equals(ROOT) ? newDescr : type.getParentName() + "|" + newDescr );

		if (hashByName.get(oldName) != null)
		{
			errno=TYPE_EXISTS;
			return false;
		}

		// The description must change before the indexes are updated, because getName builds the
		// new key from it.
		type.setDescr(newDescr);
		
		hashByName.remove(typeName);
		hashByName.put(type.getName(),type);
		
		// typeName is still the old full name, so it finds the parent's child-index entry and is
		// the base for rebuilding descendant names.
		type.getParent().renameChild(type,typeName,type.getName());
		renameDescendants(type,typeName);
		
		// 3 = type changed
		fireTypeAdminEvent(new TypeAdminEvent(source,TypeAdminEvent.TYPE_CHANGED,type.getParentName(),typeName,type.getName()));

		return true;
	}


	/**
	 * Only the flag changes and no event is fired; commit picks the change up through isModified.
	 */
	public boolean setDocs(Object source, String typeName, boolean allowDocs)
	{
		errno = NO_ERROR;

		TypeDef type = (TypeDef) hashByName.get(typeName);
		if (type == null)
		{
			errno = TYPE_DOES_NOT_EXIST;
			return false;
		}

		type.setDocs(allowDocs);
		
		return true;
	}
	
	
	/**
	 * Names come back in the parent's child order; an unknown parent gives an empty array.
	 */
	public String[] getChildTypeNames(String parentName)
	{
		TypeDef parent = (parentName.equals(ROOT) ? root : (TypeDef) hashByName.get(parentName));
		if (parent == null)
			return new String[0];
		
		String[] names = new String[parent.getChildCount()];
		for(int i = 0; i < parent.getChildCount(); i++)
			names[i] = parent.getChildName(i);
		return names;
	}


	/**
	 * ROOT resolves to root and an unknown name gives 0; like the other child getters, this leaves
	 * errno untouched.
	 */
	public int getChildCount(String parentName)
	{
		TypeDef parent = (parentName.equals(ROOT) ? root : (TypeDef) hashByName.get(parentName));
		return (parent==null ? 0 : parent.getChildCount());
	}
	
	public String getChildName(String parentName, int index)
	{
		TypeDef parent = (parentName.equals(ROOT) ? root : (TypeDef) hashByName.get(parentName));
		return (parent==null ? null : parent.getChildName(index));
	}

	public String getChildDescr(String parentName, int index)
	{
		TypeDef parent = (parentName.equals(ROOT) ? root : (TypeDef) hashByName.get(parentName));
		return (parent==null ? null : parent.getChildDescr(index));
	}

	public int getIndexOfChild(String parentName, String childName)
	{
		TypeDef parent = (parentName.equals(ROOT) ? root : (TypeDef) hashByName.get(parentName));
		return (parent==null ? -1 : parent.getIndexOfChild(childName));
	}

	/**
	 * Key 0 is root and returns ROOT without a lookup.
	 */
	public String getTypeName(int typeKey)
	{
		errno=NO_ERROR;
		
		if (typeKey==0)
			return ROOT;
		
		TypeDef type=(TypeDef)hashByKey.get(""+typeKey);
		if (type==null)
		{
			errno=TYPE_DOES_NOT_EXIST;
			return null;
		}
		
		return type.getName();
	}
	
	public String getTypeDescr(int typeKey)
	{
		errno = NO_ERROR;

		if (typeKey == 0)
			return ROOT;

		TypeDef type = (TypeDef) hashByKey.get(""+typeKey);
		if (type == null)
		{
			errno = TYPE_DOES_NOT_EXIST;
			return null;
		}

		return type.getDescr();
	}
	
	public int getKey(String typeName)
	{
		errno=NO_ERROR;
		
		TypeDef type=(TypeDef)hashByName.get(typeName);
		if (type==null)
		{
			errno=TYPE_DOES_NOT_EXIST;
			return -1;
		}
		
		return type.getKey();
	}


	public String getDescr(String typeName)
	{
		errno = NO_ERROR;

		TypeDef type = (TypeDef) hashByName.get(typeName);
		if (type == null)
		{
			errno = TYPE_DOES_NOT_EXIST;
			return null;
		}

		return type.getDescr();
	}


	public String getParentTypeName(String typeName)
	{
		TypeDef type=(TypeDef)hashByName.get(typeName);
		return (type!=null ? type.getParentName() : null );
	}
	/**
	 * Builds the chain of full names from the top level down to the given type, leaving root out.
	 * For example, "A|B|C" gives ["A", "A|B", "A|B|C"], and an unknown name gives an empty array.
	 */
	public String[] getTypeTreePath(String typeName)
	{
		Vector branch = new Vector();
		// Walk up to, but not including, the root
		for(TypeDef type = (TypeDef)hashByName.get(typeName); type!=null && type!=root; type = type.getParent())
			branch.insertElementAt(type.getName(),0);

		String[] array = new String[branch.size()];
		for (int i=0; i<branch.size(); i++)
			array[i] = (String)branch.elementAt(i);

		return array;
	}
	public boolean getDocs(String typeName)
	{
		errno = NO_ERROR;

		TypeDef type = (TypeDef) hashByName.get(typeName);
		if (type == null)
		{
			errno = TYPE_DOES_NOT_EXIST;
			return false;
		}

		return type.getDocs();
	}


	/**
	 * Removes a leaf type from the tree, queues its row for deletion if it is already saved, and
	 * fires TYPE_REMOVED with the position it held. Root, unknown names, types with children, and
	 * saved types still referenced by a Document row all fail.
	 */
	public boolean deleteType(Object source,String typeName)
	{
		errno=NO_ERROR;
		
		TypeDef type=(TypeDef)hashByName.get(typeName);
		if (type==null||type==root)
		{
			errno=TYPE_DOES_NOT_EXIST;
			return false;
		}
		
		if(type.getChildCount() > 0)
		{
			errno= TYPE_IS_IN_USE;
			return false;
		}
		
		// An unsaved type (key -1) cannot have documents, so the query is skipped.
		if (type.getTypeKey() != -1)
		{
			String stmt = "SELECT DocKey FROM Document WHERE TypeKey=" + SQLStringFilter.getString(type.getTypeKey());
			DataObject[] data = admin.executeQuery(stmt);
			if(data != null && data.length > 0)
			{
				errno = TYPE_IS_IN_USE;
				return false;
			}
		}
		
		// The position is taken before removal so listeners learn where the child was.
		int index=type.getParent().getIndexOfChild(typeName);
		
		vectTypes.remove(type);
		// The key index entry is left in place; when rollback puts the type back, it restores only
		// the name index.
		hashByName.remove(typeName);
		
		type.getParent().removeChild(type);
		
		// A type created since the last commit has no row, so it is simply dropped; a saved one is
		// flagged and queued for commit.
		if (!type.isCreated())
		{
			type.setDeleted();
			deleted.add(type);
		}
		
		// 2 = type removed
		fireTypeAdminEvent(new TypeAdminEvent(source,TypeAdminEvent.TYPE_REMOVED,type.getParentName(),type.getName(),index));
		
		return true;
	} 

	/**
	 * Checks the name index only, so it returns true for ROOT because root is indexed under that
	 * name.
	 */
	boolean typeNameExists(String name)
	{
		return (hashByName.get(name) != null);
	}
	
	/**
	 * Returns the whole tree as nested nodes under a top node named "TypeTree".
	 */
	public RavaRavaDataData getTypeTreeDump()
	{
		RavaRavaDataData ret = new RavaRavaDataData("TypeTree");
		dumpTypeHierarchy(ret, root);
		return ret;
	}
	
	/**
	 * Adds one node for parent, named "Root" for root and by full name otherwise, with the
	 * allowed-documents flag and the description as attributes, plus one nested node per child. A
	 * child with children of its own is passed back in as the target, so its subtree appears as a
	 * further node of the same name inside the child's node.
	 */
	private void dumpTypeHierarchy(RavaRavaDataData rrdd, TypeDef parent)
	{
		RavaRavaDataData rrddParent = new RavaRavaDataData(parent == root ? "Root" : parent.getName());

		rrddParent.setAttribute("AllowDocs", ""+parent.allowDocs);
		rrddParent.setAttribute("TypeDescr", parent == root ? "Root" : parent.getDescr());

		if(parent.getChildCount() > 0)
			for(int x = 0; x < parent.getChildCount(); x++)
			{
				TypeDef temp = (TypeDef)parent.children.get(x);
				RavaRavaDataData rrddTemp = new RavaRavaDataData(temp.getName());

				if(temp.getChildCount() > 0)
					dumpTypeHierarchy(rrddTemp, temp);

				rrddTemp.setAttribute("AllowDocs", ""+temp.allowDocs);
				rrddTemp.setAttribute("TypeDescr", temp == root ? "Root" : temp.getDescr());

				rrddParent.add(rrddTemp);
				}
		rrdd.add(rrddParent);
	}
	
	/**
	 * Collects what is needed to copy a type: its last name segment, its document flag, and the
	 * definitions held by the data, class, trigger, revision, status and identifier admins.
	 * Revisions, statuses and identifiers the type does not define itself are recorded as empty
	 * nodes with Inherited set to "true", which pasteSingleType skips.
	 */
	public RavaRavaDataData dumpSingleType(String typeName)
	{
		RavaRavaDataData rrddType = new RavaRavaDataData(typeName == null || typeName.length() < 1 ? "Root" : typeName);
		
		// Keeps only the last '|' segment, e.g. "Letters|Outgoing" gives "Outgoing".
		String[] s = typeName.split("\\|");
		rrddType.add(new RavaStringData("TypeName", (s == null ? typeName : s[(s.length - 1)])));
		rrddType.add(new RavaBooleanData("AllowDocs", this.getDocs(typeName)));
		rrddType.add(admin.getTypeDataAdmin().dumpDatas(typeName));
		rrddType.add(admin.getTypeClassAdmin().dumpClasses(typeName));	
		rrddType.add(admin.getTypeTriggerAdmin().dumpTriggers(typeName));
		
		if(admin.getRevisionAdmin().hasRevisionDefinition(typeName))
			rrddType.add(admin.getRevisionAdmin().dumpRevisions(typeName));
		else
		{
			RavaRavaDataData inherited = new RavaRavaDataData("Revisions");
			inherited.setAttribute("Inherited", "true");
			rrddType.add(inherited);
		}
		
		if(admin.getStatusAdmin().hasStatusDefinition(typeName))
			rrddType.add(admin.getStatusAdmin().dumpStatuses(typeName));
		else
		{
			RavaRavaDataData inherited = new RavaRavaDataData("Statuses");
			inherited.setAttribute("Inherited", "true");
			rrddType.add(inherited);
		}
		
		if(admin.getTypeIdentifierAdmin().hasIdentifierDefinition(typeName))
			rrddType.add(admin.getTypeIdentifierAdmin().dumpIdentifiers(typeName));
		else
		{
			RavaRavaDataData inherited = new RavaRavaDataData("Identifiers");
			inherited.setAttribute("Inherited", "true");
			rrddType.add(inherited);
		}
		
		System.out.println("Copied data\n" + rrddType.dump());
		return rrddType;
	}
	
	/**
	 * Creates a copy of a dumped type under parentType and replays its settings onto the copy.
	 * Entries the admins report as missing are shown in one error message, and any exception is
	 * only printed.
	 */
	public void pasteSingleType(RavaRavaDataData rrddType, String parentType)
	{
		try
		{
			// Picks the first free name: "Copy of X", then "Copy of X(0)", "Copy of X(1)" and so
			// on.
			String typeName = "Copy of " + rrddType.get("TypeName");
			String prefix = (parentType.equals(ROOT) ? "" : parentType + "|");
			for(int x = 0; admin.typeNameExists(prefix + typeName); x++)
				typeName = "Copy of " + rrddType.get("TypeName") + "("+x+")";
			
			if(!createType(this, parentType, typeName))
				return;
			
			// From here on, typeName is the full name of the new type, which the admins below
			// expect.
			typeName = prefix + typeName;
			
			this.setDocs(this, typeName, ((RavaBooleanData)rrddType.get("AllowDocs")).getValue(false));
			
			// Each paste call below may add entries describing data it could not carry over.
			Vector missing = new Vector();
			
			admin.getTypeDataAdmin()	.pasteDatas((RavaRavaDataData)rrddType.get("Datas"), typeName, missing);
			admin.getTypeClassAdmin()	.pasteClasses((RavaRavaDataData)rrddType.get("Classes"), typeName, missing);
			
			RavaRavaDataData revisions = (RavaRavaDataData)rrddType.get("Revisions");
			// Inherited placeholders from dumpSingleType are skipped so the copy keeps inheriting.
			if(revisions.getAttribute("Inherited") == null)
				admin.getRevisionAdmin()	.pasteRevisions(revisions, typeName, missing);
			
			RavaRavaDataData statuses = (RavaRavaDataData)rrddType.get("Statuses");
			if(statuses.getAttribute("Inherited") == null)
				admin.getStatusAdmin()		.pasteStatuses(statuses, typeName, missing);
			
			RavaRavaDataData identifiers = (RavaRavaDataData)rrddType.get("Identifiers");
			if(identifiers.getAttribute("Inherited") == null)
				admin.getTypeIdentifierAdmin().pasteIdentifiers(identifiers, typeName, missing);
			
			admin.getTypeTriggerAdmin()	.pasteTriggers((RavaRavaDataData)rrddType.get("Triggers"), typeName, missing);
			
			if(missing.size() > 0)
			{
				StringBuffer sb = new StringBuffer("MISSING INFORMATION!!!\n\n");
				
				Enumeration enume = missing.elements();
				while(enume.hasMoreElements())
					sb.append(enume.nextElement() + "\n");
				
				admin.getApplication().messages.showErrorMessage(sb.toString());
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Returns the keys from root down to the type with the given key, with root's 0 first. For
	 * example, type 12 under type 5 gives [0, 5, 12]. Key 0 gives [0], and an unknown key gives an
	 * empty array with errno set by getTypeName.
	 */
	public int[] getTypeTreeKeyPath(int typekey)
	{
		Vector<Integer> branch = new Vector<Integer>();
		TypeDef type = (TypeDef)hashByName.get(getTypeName(typekey));
		boolean finish=false;
		if(type!=null)
		{
			// The loop adds the current type before deciding whether to climb, so root is included
			// and the walk ends right after it.
			do
			{
				if (type==root)
				{
					finish=true;
				}
				branch.add(0,Integer.valueOf(type.getKey()));
				if(!finish)
					type = type.getParent();
			}while(!finish);
		}
		int[] array = new int[branch.size()];
		for (int i=0; i<branch.size(); i++)
			array[i] = branch.elementAt(i).intValue();

		return array;
	}

	/**
	 * Same walk as the key version, but starting from a full name; ROOT gives [0].
	 */
	public int[] getTypeTreeKeyPath(String typeName)
	{
		Vector<Integer> branch = new Vector<Integer>();
		TypeDef type = (TypeDef)hashByName.get(typeName);
		boolean finish=false;
		if(type!=null)
		{
			do
			{
				if (type==root)
				{
					finish=true;
				}
				branch.add(0,Integer.valueOf(type.getKey()));
				if(!finish)
					type = type.getParent();
			}while(!finish);
		}
		int[] array = new int[branch.size()];
		for (int i=0; i<branch.size(); i++)
			array[i] = branch.elementAt(i).intValue();

		return array;
	}

	/**
	 * One node of the type tree. It holds the current values, the values last loaded or committed,
	 * and a pending action that tells commit whether to insert, delete or update the row.
	 */
	private class TypeDef
	{
		public static final int ACTION_NONE=0;
		public static final int ACTION_CREATE=1;
		public static final int ACTION_DELETE=2;

		private TypeDef parent;

		private Vector children;
		/**
		 * Maps each child's full name to the child; renameChild keeps it in step when names
		 * change.
		 */
		private Hashtable childIndex;
		
		/**
		 * Parent key as read from the database, used only to link rows whose parent loads later.
		 */
		private int parentKey;
		
		private int action;
		
		private int typeKey;
		private String typeDescr;
		private boolean allowDocs;
		
		/**
		 * Baseline for isModified and restoreOriginal, reset by postcommit.
		 */
		private String origDescr;
		private boolean origDocs;

		public TypeDef(int action,TypeDef parent, int typeKey, String typeDescr, boolean allowDocs, int parentKey)
		{
			this.parent=parent;
			
			children=new Vector();
			childIndex=new Hashtable();
			
			this.parentKey=parentKey;
			
			this.action=action;
			
			this.typeKey=typeKey;
			this.typeDescr=typeDescr;
			this.allowDocs=allowDocs;
			
			this.origDescr=typeDescr;
			this.origDocs=allowDocs;
		}
		
		public int getTypeKey()
		{
			return typeKey;
		}

		public TypeDef getParent()
		{
			return parent;
		}

		public String getParentName()
		{
			return (parent!=null ? parent.getName() : null); 
		}
		
		public void addChild(TypeDef child)
		{
			children.add(child);
			childIndex.put(child.getName(),child);
		}
		
		public void removeChild(TypeDef child)
		{
			children.remove(child);
			childIndex.remove(child.getName(),child);
		}
	
		public void renameChild(TypeDef child, String childName, String newName)
		{
			childIndex.remove(childName);
			childIndex.put(newName, child);
		}
	
		public int getChildCount()
		{
			return children.size();
		}
		/**
		 * Looks the child up by full name and returns its position in children, or -1 when the
		 * name is not indexed.
		 */
		public int getIndexOfChild(String childName)
		{
			return children.indexOf(childIndex.get(childName));
		}
		
		public String getChildName(int index)
		{
			return ((TypeDef)children.elementAt(index)).getName();
		}

		public String getChildDescr(int index)
		{
			return ((TypeDef)children.elementAt(index)).getDescr();
		}
		
		public void setDescr(String typeDescr)
		{
			this.typeDescr=typeDescr;
		}
		public void setDocs(boolean allowDocs)
		{
			this.allowDocs=allowDocs;
		}
		public int getKey()
		{
			return typeKey;
		}
		
		/**
		 * Full name: descriptions joined with '|' from the top level down. Root and the types
		 * directly under it use their own description, so root's name is "" and a grandchild of
		 * root reads "A|B".
		 */
		public String getName()
		{
			return (parent!=null && parent!=root ? parent.getName() + "|" + getDescr() : getDescr() );
		}
		
		public String getDescr()
		{
			return typeDescr;
		}

		public boolean getDocs()
		{
			return allowDocs;
		}

		public boolean isCreated()
		{
			return (action==ACTION_CREATE);
		}
		
		public boolean isDeleted()
		{
			return (action==ACTION_DELETE);
		}

		
		/**
		* Should call isCreated() first
		*/
		public boolean isModified()
		{
			// A type counts as changed when it is pending creation or deletion, or when its
			// description or flag differs from the baseline. A null description always counts as
			// unchanged.
			if( typeDescr==null )
				return false;
			
			return (action!=ACTION_NONE || !typeDescr.equals(origDescr) || allowDocs!=origDocs );
		}
		
		/**
		* Should call if action is ACTION_CREATE
		*/
		public boolean create()
		{
			
			// 2 = type key sequence
			typeKey=admin.getNextSequenceValue(2);
			// A result of -1 from the sequence means no key was issued, so nothing is inserted.
			if(typeKey==-1)
			{
				errno=GET_NEXT_KEY_FAILED;
				return false;
			}
			
			// commit calls create in vectTypes order, and createType appends a type only after its
			// parent is listed. So a new parent already has its real key when a new child reads it
			// here.
			int parentKey=(parent==null ? 0 : parent.getKey());
			
			String stmt="INSERT INTO TypeDef(ParentKey,TypeKey,TypeDescr,AllowDocs) VALUES("+
				SQLStringFilter.getString(parentKey)+","+
				SQLStringFilter.getString(typeKey)+","+
				SQLStringFilter.getString(typeDescr)+","+
				SQLStringFilter.getString(allowDocs)+")";
	
			if(! admin.executeUpdate(stmt))
			{
				errno=EXECUTE_UPDATE_FAILED;
				return false;
			}
			// Moves this type from the unsaved "-1" entry to its real key.
			hashByKey.remove("-1");
			hashByKey.put(""+typeKey,this);
	
			return true;
		}
		
		/**
		* Should call if action is ACTION_DELETE
		*/
		public boolean delete()
		{
			// Only the TypeDef delete decides success; the deletes from the dependent tables that
			// follow ignore their results.
			String stmt="DELETE FROM TypeDef WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			if(! admin.executeUpdate(stmt))
			{
				errno=EXECUTE_UPDATE_FAILED;
				return false;
			}
			
			stmt="DELETE FROM TypeData WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			admin.executeUpdate(stmt);

			stmt="DELETE FROM TypeID WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			admin.executeUpdate(stmt);
			
			stmt="DELETE FROM TypeTrig WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			admin.executeUpdate(stmt);
			
			stmt="DELETE FROM TypeClass WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			admin.executeUpdate(stmt);
			
			stmt="DELETE FROM  TypeRev WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			admin.executeUpdate(stmt);
			
			stmt="DELETE FROM TypeDataBasket WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			admin.executeUpdate(stmt);
			
			return true;
		}
		
		/**
		* Should call if action is ACTION_NONE and isModified()
		*/
		public boolean modify()
		{
			// Writes the description and the flag; an update never changes the parent.
			String stmt="UPDATE TypeDef SET TypeDescr="+SQLStringFilter.getString(typeDescr)+",AllowDocs="+SQLStringFilter.getString(allowDocs)+" WHERE TypeKey="+SQLStringFilter.getString(typeKey);
			if(! admin.executeUpdate(stmt))
			{
				errno=EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}
		
		
		/**
		 * Makes the saved values the new baseline, so the type no longer counts as created,
		 * deleted or modified.
		 */
		public void postcommit()
		{
			action=ACTION_NONE;
			origDescr=typeDescr;
			origDocs=allowDocs;
		}
		
		/**
		 * Reverts the description and flag to the baseline and clears the pending action. If the
		 * type is still indexed under its current name, the name index, the parent's child index
		 * and the descendant names are re-keyed to the restored name. A deleted type is not
		 * indexed, so only its fields change; root has no parent and is never re-keyed.
		 */
		public void restoreOriginal()
		{
			String oldName=getName();
			boolean indexed=(parent!=null && hashByName.get(oldName)==this);
			action=ACTION_NONE;
			typeDescr=origDescr;
			allowDocs=origDocs;
			if (indexed)
			{
				hashByName.remove(oldName);
				hashByName.put(getName(),this);
				parent.renameChild(this,oldName,getName());
				renameDescendants(this,oldName);
			}
		}
		
		public void setDeleted()
		{
			action=ACTION_DELETE;
		}
		
	}
	
	/**
	 * True when a deletion is queued or any type differs from its baseline.
	 */
	public boolean isModified()
	{
		errno=NO_ERROR;
		
		if (deleted.size()>0) return true;
		
		for(int i=0;i<vectTypes.size();i++)
		{
			TypeDef type=(TypeDef)vectTypes.elementAt(i);
			if (type.isModified())
				return true;
		}
		
		return false;
			
	}	

	
	/**
	 * Runs the queued deletions first, then inserts new types and updates changed ones in list
	 * order. It stops at the first failure, with errno set by the failing step. Flags and
	 * baselines stay as they are until postcommit, so committing twice without it would run the
	 * deletions and inserts again.
	 */
	public boolean commit()
	{
		errno=NO_ERROR;
		
		if (! isModified())
			return true;

		for(int i=0;i<deleted.size();i++)
		{
			TypeDef type=(TypeDef)deleted.elementAt(i);
			if (! type.delete())
				return false;
		}
		
		for(int i=0;i<vectTypes.size();i++)
		{
			TypeDef type=(TypeDef)vectTypes.elementAt(i);
			if (type.isCreated())
			{
				if (! type.create())
					return false;
			}else if( type.isModified() && ! type.modify())
				return false;
		}
		
		return true;
	}
	
	public void postcommit()
	{
		errno=NO_ERROR;

		// Clears the deletion queue and makes every type's current values its baseline.
		deleted.removeAllElements();
			
		for(int i=0;i<vectTypes.size();i++)
		{
			TypeDef type=(TypeDef)vectTypes.elementAt(i);
			type.postcommit();
		}
	}

	/**
	 * Undoes all edits since the last load or postcommit. New types are unlinked and forgotten,
	 * other types revert to their baseline, and queued deletions are relinked under their parents.
	 */
	public void rollback()
	{
		errno=NO_ERROR;

		for(int i=0;i<vectTypes.size();i++)
		{
			TypeDef type=(TypeDef)vectTypes.elementAt(i);
			if (type.isCreated())
			{
				vectTypes.removeElementAt(i);
				hashByName.remove(type.getName(),type);
				hashByKey.remove(""+type.typeKey,type);
				type.getParent().removeChild(type);
				// Steps back because removeElementAt shifted the next type into slot i.
				i--;
			}else
				type.restoreOriginal();
		}
		for(int i=0;i<deleted.size();i++)
		{
			TypeDef type=(TypeDef)deleted.elementAt(i);
			if (type.isDeleted())
			{
				type.restoreOriginal();
				deleted.remove(type);
				vectTypes.add(type);
				// Only the name index needs the entry again; deleteType left the key index
				// untouched.
				hashByName.put(type.getName(),type);
				type.getParent().addChild(type);
				// Same step back as above, since remove shifted the queue.
				i--;
			}
		}
	}
	
	public void addTypeAdminListener(TypeAdminListener listener)
	{
		listeners.add(listener);
	}

	public void removeTypeAdminListener(TypeAdminListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Calls the listener method matching the event type on each listener in turn; other event
	 * types are ignored.
	 */
	private void fireTypeAdminEvent(TypeAdminEvent event)
	{
		for(int i=0;i<listeners.size();i++)
		{
			TypeAdminListener listener=(TypeAdminListener)listeners.elementAt(i);
			switch(event.getType())
			{
				case TypeAdminEvent.TYPE_ADDED:
					listener.typeAdded(event);
					break;
				case TypeAdminEvent.TYPE_REMOVED:
					listener.typeRemoved(event);
					break;
				case TypeAdminEvent.TYPE_CHANGED:
					listener.typeChanged(event);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Outcome of the last call that set it; the child getters, getParentTypeName and
	 * getTypeTreePath leave it unchanged.
	 */
	public int getLastError()
	{
		return errno;
	}
	
	
	public Enumeration getTypeNameEnumeration()
	{
		return new OrderedTypeEnumeration();
	}

	
	/**
	 * Takes a snapshot of the types when constructed and yields their full names sorted by text.
	 * Root comes first with the name "". A parent always precedes its descendants, because a name
	 * sorts before any longer name it begins, e.g. "A" before "A|B".
	 */
	public class OrderedTypeEnumeration implements Enumeration<String>
	{
		private int x=0;
		private ArrayList<TypeDef> vect;
		
		public OrderedTypeEnumeration()
		{
			vect=new ArrayList<TypeDef>(vectTypes);
			Collections.sort(vect,new MyComparator());
		}
		
		public boolean hasMoreElements()
		{
			return x<vect.size();
		}
		public String nextElement()
		{
			String ret = vect.get(x).getName();
			x++;
			return ret;
		}
		
		private class MyComparator implements Comparator<TypeDef>
		{
			public int compare(TypeDef t1,TypeDef t2)
			{
				if (t1==null && t2==null) return 0;
				if (t1==null) return -1;
				if (t2==null) return -2;

				return t1.getName().compareTo(t2.getName());
			}
		}
	}
}
