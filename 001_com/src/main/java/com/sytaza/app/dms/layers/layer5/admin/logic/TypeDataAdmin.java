/*
 * Keeps, for each type name, an ordered list of the data names attached to it. The lists are
 * loaded from the TypeData table, edited in memory, and written back by commit. Three tables of
 * the same shape are kept: the working lists that edits change, a baseline that isModified and
 * commit compare against, and a snapshot that rollback restores. Edits fire TypeDataAdminEvents to
 * the shared listener Vector, and listeners registered on the AdminController update the lists
 * when data or types are removed or renamed there. The expected order is edits, then commit, then
 * either postcommit to adopt the result as the new baseline or rollback to discard the edits.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeDataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeDataAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class
	TypeDataAdmin

{

	////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////
	//
	public static final String	ROOT						= "";
	//
	public static final int		NO_ERROR					= 0;
	/**
	 * Error codes read back through getLastError; methods that use the code reset it to NO_ERROR
	 * on entry, so it only describes the latest such call.
	 */
	public static final int		DATA_EXISTS		= 1;
	public static final int		DATA_DOES_NOT_EXIST	= 2;
	public static final int		EXECUTE_UPDATE_FAILED		= 3;
	public static final int		GET_NEXT_KEY_FAILED			= 4;
	public static final int		INVALID_ACTION_CODE			= 5;
	public static final int		INVALID_DATA_NAME			= 6;

	////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	////////////////////////////////////////////////////////////////
	//
	private AdminController				adminCtl;
	/**
	 * Working lists keyed by type name; each value is a Vector of data names in display order,
	 * which commit stores as DataOrder 1, 2, 3 and so on.
	 */
	private Hashtable 					hashByType;
	/**
	 * Baseline lists as last loaded or committed; a type missing here counts as having an empty
	 * list.
	 */
	private Hashtable					origByType;
	/**
	 * Snapshot that rollback copies back into the other two tables; only the constructor and
	 * postcommit fill it, so renames and removals made through the listeners do not reach it.
	 */
	private Hashtable					readByType;
	/**
	 * Held by reference from the caller, so adding or removing listeners here changes the caller's
	 * Vector as well.
	 */
	private Vector						listeners;
	private int							errno;
	//
	////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////////////////////////////
	//
	public
		TypeDataAdmin(

			AdminController 			adminCtl
			,Vector						listeners

		)

	{

		this.adminCtl		= adminCtl;
		hashByType= new Hashtable();
		origByType= new Hashtable();
		readByType		= new Hashtable();
		this.listeners	= listeners;
		errno			= NO_ERROR;

		////////////////////////////////////////////////////////////////
		// READ THE TYPE DATAS FROM THE DATABASE
		////////////////////////////////////////////////////////////////
		//
		DataObject[] query=null;
		// Each row holds a type key, a data key and the data label, and the ORDER BY makes each
		// type's list come out in stored DataOrder.
		query	= adminCtl.executeQuery(
			"SELECT TypeKey,TypeData.DataKey,DataDef.DataLabel FROM TypeData "
			+DMSConstants.DB_LEFT_OUTER_JOIN
			+" DataDef ON DataDef.DataKey=TypeData.DataKey ORDER BY DataOrder"
		);

		for(
			int i=0
			;i < query.length
			;i++
		) {

			int	col=0;
			// Columns are read in SELECT order by advancing col, so the query's column list and
			// these reads must stay in step.
			int typeKey	= ((Integer) query[i].getCol(col++)).intValue();
			String typeName=adminCtl.getTypeName(typeKey);
			int dataKey	= ((Integer) query[i].getCol(col++)).intValue();
			String dataName	= (String) query[i].getCol(col++);

			// Rows whose type key has no name or whose data has no label are dropped, so they
			// appear in none of the three tables.
			if(	(typeName==null)
				| (dataName==null)) {
				continue;
			}

			// Each table gets its own Vector per type, so later edits to the working list leave
			// the baseline and snapshot untouched.
			Vector	vectDatas	= (Vector) hashByType.get(typeName);
			if(vectDatas==null) {
				vectDatas	= new Vector();
				hashByType.put(typeName,vectDatas);
			}

			Vector	origDatas	= (Vector) origByType.get(typeName);
			if(origDatas==null) {
				origDatas	= new Vector();
				origByType.put(typeName,origDatas);
			}

			Vector	readDatas	= (Vector) readByType.get(typeName);
			if(readDatas==null) {
				readDatas	= new Vector();
				readByType.put(typeName,readDatas);
			}

			vectDatas.add(dataName);
			origDatas.add(dataName);
			readDatas.add(dataName);

		}

		////////////////////////////////////////////////////////////////
		// ADD LISTENERS TO CHECK FOR CHANGES
		////////////////////////////////////////////////////////////////
		//
		adminCtl.addDataAdminListener(
			new DataAdminListener() {

				// An added data name changes no type's list, so nothing is done.
				public void dataAdded(DataAdminEvent event)
				{
				}

				public void dataRemoved(DataAdminEvent event)
				{
					// A deleted data name is taken out of every type's working list.
					removeTypeDatasByData(
						event.getSource()
						,event.getDataName()
					);
				}

				public void dataChanged(DataAdminEvent event)
				{
					// A renamed data name is replaced in place, keeping its position in each
					// type's order.
					renameData(
						event.getSource()
						,event.getDataName()
						,event.getNewName()
					);
				}

			}
		);

		adminCtl.addTypeAdminListener(
			new TypeAdminListener() {

				public void typeAdded(TypeAdminEvent event)
				{
				}

				public void typeRemoved(TypeAdminEvent event)
				{
					// Removing a type empties its working list, firing one DATA_REMOVED per entry.
					removeTypeDatasByType(
						event.getSource()
						,event.getTypeName()
					);
				}

				public void typeChanged(TypeAdminEvent event)
				{
					renameType(
						event.getSource()
						,event.getTypeName()
						,event.getNewName()
					);
				}

			}
		);

	}

	/**
	 * Scans every type and removes only the first occurrence of the name in each, firing
	 * DATA_REMOVED for that type. The baseline is left alone, so isModified then reports a change
	 * for those types.
	 */
	private void
		removeTypeDatasByData(

			Object						source
			,String						dataName

		)

	{

		for(
			Enumeration enume=hashByType.keys()
			;enume.hasMoreElements()
			;
		) {

			String	typeName		= (String) enume.nextElement();
			Vector	vectDatas		= (Vector) hashByType.get(typeName);
			if(vectDatas==null) {
				continue;
			}
			int index=vectDatas.indexOf(dataName);
			if(index!=-1) {
				vectDatas.removeElementAt(index);
				fireTypeDataAdminEvent(
					new TypeDataAdminEvent(
						source
						,TypeDataAdminEvent.DATA_REMOVED
						,typeName
						,dataName
					)
				);
			}

		}

	}

	/**
	 * Works like removeTypeDatasByData but swaps the name in place with setElementAt: for [A, B,
	 * C], renaming B to X gives [A, X, C]. The event carries both the old and the new name.
	 */
	private void
		renameData(

			Object						source
			,String						dataName
			,String						newName

		)

	{

		for(
			Enumeration enume=hashByType.keys()
			;enume.hasMoreElements()
			;
		) {

			String	typeName		= (String) enume.nextElement();
			Vector	vectDatas		= (Vector) hashByType.get(typeName);
			if(vectDatas==null) {
				continue;
			}
			int index=vectDatas.indexOf(dataName);
			if(index!=-1) {
				vectDatas.setElementAt(newName,index);
				fireTypeDataAdminEvent(
					new TypeDataAdminEvent(
						source
						,TypeDataAdminEvent.DATA_CHANGED
						,typeName
						,dataName
						,newName
					)
				);
			}

		}

	}

	/**
	 * Removes entries from the end, so listeners get DATA_REMOVED in reverse list order: [A, B, C]
	 * yields C, then B, then A. The emptied Vector stays in hashByType while the baseline keeps
	 * the old list, so isModified reports a change.
	 */
	private void
		removeTypeDatasByType(

			Object						source
			,String						typeName

		)

	{

		Vector	vectDatas	= (Vector) hashByType.get(typeName);
		if(vectDatas==null) {
			return;
		}
		while(vectDatas.size() > 0) {
			String dataName=(String) vectDatas.lastElement();
			vectDatas.removeElementAt(vectDatas.size()-1);
			fireTypeDataAdminEvent(
				new TypeDataAdminEvent(
					source
					,TypeDataAdminEvent.DATA_REMOVED
					,typeName
					,dataName
				)
			);
		}

	}

	/**
	 * Moves the working list to the new name by re-adding each entry through addDataToType, which
	 * fires DATA_ADDED per entry with this object as source. The old entry is then dropped without
	 * removal events. The baseline moves to the new name too, so the rename alone does not count
	 * as a modification. readByType keeps the old name.
	 */
	private void
		renameType(

			Object						source
			,String						typeName
			,String						newName

		)

	{

		// Must run before the removal below, because it reads the list still stored under the old
		// name.
		copyDatasFromOldToNewTypeName(
			typeName
			,newName
		);

		hashByType.remove(typeName);
		Vector origData	= (Vector) origByType.get(typeName);
		if(origData==null) {
			origData=new Vector();
		}
		origByType.put(newName,origData);
		origByType.remove(typeName);

	}

	////////////////////////////////////////////////////////////////
	// METHOD addDataToType
	////////////////////////////////////////////////////////////////
	//
	public boolean
		addDataToType(

			Object						source
			,String						typeName
			,String						dataName

		)

	{

		// Appends dataName to the end of the type's working list, creating the list on first use,
		// and fires DATA_ADDED. A name already in the list is refused with DATA_EXISTS and no
		// event, so this path adds each name to a list at most once.
		errno	= NO_ERROR;

		Vector vectDatas=(Vector) hashByType.get(typeName);
		if(vectDatas==null) {
			vectDatas	= new Vector();
			hashByType.put(typeName,vectDatas);
		}
		else if(vectDatas.contains(dataName)) {
			errno	= DATA_EXISTS;
			return(false);
		}
		vectDatas.add(dataName);

		fireTypeDataAdminEvent(
			new TypeDataAdminEvent(
				source
				,TypeDataAdminEvent.DATA_ADDED
				,typeName
				,dataName
			)
		);

		return(true);

	}

	public void
		copyDatasFromOldToNewTypeName(

			String						oldTypeName
			,String						newTypeName

		)

	{

		// Appends each name from the old type to the new one in order. addDataToType skips names
		// the new type already has, so errno afterwards reflects only the last add. An unknown old
		// type copies nothing.
		Vector	vectFrom	= (Vector) hashByType.get(oldTypeName);
		if(vectFrom==null) {
			return;
		}

		for(int x=0;x<vectFrom.size();x++) {
			addDataToType(
				this
				,newTypeName
				,(String) vectFrom.get(x)
			);
		}

	}

	////////////////////////////////////////////////////////////////
	// METHOD removeDataFromType
	////////////////////////////////////////////////////////////////
	//
	public boolean
		removeDataFromType(

			Object						source
			,String						typeName
			,String						dataName

		)

	{

		errno	= NO_ERROR;

		// Fails with DATA_DOES_NOT_EXIST when the type has no list or the name is absent.
		// Otherwise it removes the first occurrence, and later entries shift up one place.
		Vector vectDatas=(Vector) hashByType.get(typeName);
		if(
			(vectDatas==null)
			|| (!vectDatas.contains(dataName))
		) {
			errno=DATA_DOES_NOT_EXIST;
			return(false);
		}

		vectDatas.remove(dataName);

		fireTypeDataAdminEvent(
			new TypeDataAdminEvent(
				source
				,TypeDataAdminEvent.DATA_REMOVED
				,typeName
				,dataName
			)
		);

		return(true);

	}

	public int
		getNumberOfDatas(

			String						typeName

		)

	{

		errno	= NO_ERROR;
		// An unknown type counts as zero without setting an error.
		Vector typeDatas=(Vector) hashByType.get(typeName);
		if(typeDatas==null) {
			return(0);
		}
		return(typeDatas.size());

	}

	public int
		getIndexOf(

			String						typeName
			,String						dataName

		)

	{

		errno	= NO_ERROR;
		// An unknown type sets DATA_DOES_NOT_EXIST and returns -1. A known type without the name
		// also returns -1 but leaves errno at NO_ERROR, so callers must check both.
		Vector typeDatas=(Vector) hashByType.get(typeName);
		if(typeDatas==null) {
			errno=DATA_DOES_NOT_EXIST;
			return(-1);
		}
		return(typeDatas.indexOf(dataName));

	}

	public String
		getDataName(

			String						typeName
			,int						index

		)

	{

		errno	= NO_ERROR;
		Vector typeDatas=(Vector) hashByType.get(typeName);
		if(typeDatas==null) {
			errno=DATA_DOES_NOT_EXIST;
			return(null);
		}
		// An index outside 0 to size-1 makes elementAt throw ArrayIndexOutOfBoundsException
		// instead of setting errno.
		return((String) typeDatas.elementAt(index));

	}

	public Vector
		getTypeDatas(

			String						typeName

		)

	{

		errno	= NO_ERROR;
		Vector typeDatas=(Vector) hashByType.get(typeName);
		if(typeDatas==null) {
			return(new Vector());
		}
		// Returns the stored Vector itself, so changes by the caller alter the working list
		// directly and fire no events; an unknown type gets a fresh empty Vector that is not
		// stored.
		return(typeDatas);

	}

	public Vector
		getTypeDataKeys(

			String				typeName

		)

	{

		errno	= NO_ERROR;
		Vector typeDatas=(Vector) hashByType.get(typeName);
		if(typeDatas==null) {
			return(new Vector());
		}
		Vector			ret	= new Vector();
		Iterator<String>	iter	= typeDatas.iterator();
		while(iter.hasNext()) {
			String dataName=iter.next();
			// Each name is turned into its key through the AdminController, giving a list in the
			// same order as getTypeDatas.
			int datakey	= adminCtl.getDataKey(dataName);
			ret.add(Integer.valueOf(datakey));
		}
		return(ret);

	}

	////////////////////////////////////////////////////////////////
	// METHOD isModified
	////////////////////////////////////////////////////////////////
	//
	public boolean
		isModified()

	{

		errno	= NO_ERROR;
		// Collects the union of type names from the baseline and working tables, so types added or
		// dropped on either side are both checked.
		Vector typeNames=new Vector();
		for(
			Enumeration	enume=origByType.keys()
			;enume.hasMoreElements()
			;
		) {
			String typeName	= (String) enume.nextElement();
			if(!typeNames.contains(typeName)) {
				typeNames.add(typeName);
			}
		}
		for(
			Enumeration enume=hashByType.keys()
			;enume.hasMoreElements()
			;
		) {
			String typeName	= (String) enume.nextElement();
			if(!typeNames.contains(typeName)) {
				typeNames.add(typeName);
			}
		}
		for(
			int i=0
			;i < typeNames.size()
			;i++
		) {
			String	typeName	= (String) typeNames.elementAt(i);
			Vector	origDatas	= (Vector) origByType.get(typeName);
			Vector	vectDatas	= (Vector) hashByType.get(typeName);
			// A missing list counts as empty, so a type that has an empty list on one side and no
			// entry on the other is not a change.
			if(origDatas==null) {
				origDatas=new Vector();
			}
			if(vectDatas==null) {
				vectDatas	= new Vector();
			}
			// Vector.equals compares element by element in order, so reordering counts as a
			// change: baseline [A, B] against working [B, A] returns true.
			if(!origDatas.equals(vectDatas)) {
				return(true);
			}
		}
		return(false);

	}

	////////////////////////////////////////////////////////////////
	// METHOD commit
	////////////////////////////////////////////////////////////////
	//
	public boolean
		commit()

	{

		errno	= NO_ERROR;
		// Nothing is written when isModified finds no difference.
		if(!isModified()) {
			return(true);
		}
		// Uses the same union of type names as isModified, so types only in the baseline get their
		// rows deleted and types only in the working table get rows inserted.
		Vector typeNames=new Vector(origByType.keySet());
		for(
			Enumeration	newTypes=hashByType.keys()
			;newTypes.hasMoreElements()
			;
		) {
			String typeName	= (String) newTypes.nextElement();
			if(!typeNames.contains(typeName)) {
				typeNames.add(typeName);
			}
		}
		for(
			int i=0
			;i < typeNames.size()
			;i++
		) {

			String typeName=(String) typeNames.elementAt(i);
			Vector vectDatas=(Vector) hashByType.get(typeName);
			Vector origDatas=(Vector) origByType.get(typeName);
			if(vectDatas==null) {
				vectDatas	= new Vector();
			}
			if(origDatas==null) {
				origDatas	= new Vector();
			}
			if(!vectDatas.equals(origDatas)) {

				// Types whose name no longer resolves to a key are skipped without an error.
				int typeKey = adminCtl.getTypeKey(typeName);
				if(typeKey==-1) {
					continue;
				}

				// A type's rows are replaced as a whole: old rows are deleted only when the
				// baseline had any, then each current entry with a resolvable key is inserted
				// fresh.
				if(origDatas.size()>0) {
					String stmt	= "DELETE FROM TypeData WHERE TypeKey="
								+SQLStringFilter.getString(typeKey);
					// On the first failed statement the method returns false with
					// EXECUTE_UPDATE_FAILED, and the types and rows after it are not written.
					if(!adminCtl.executeUpdate(stmt)) {
						errno	= EXECUTE_UPDATE_FAILED;
						return(false);
					}
				}

				for(
					int j=0
					;j < vectDatas.size()
					;j++
				) {

					String dataName=(String) vectDatas.elementAt(j);
					int dataKey	= adminCtl.getDataKey(dataName);
					// Unresolvable names are skipped but j still advances, so DataOrder keeps the
					// list position: [X, unknown, Y] stores X as 1 and Y as 3.
					if(dataKey==-1) {
						continue;
					}

					String stmt	= "INSERT INTO TypeData(TypeKey,DataKey,DataOrder) VALUES("
								+SQLStringFilter.getString(typeKey)
								+","+SQLStringFilter.getString(dataKey)
								+","+SQLStringFilter.getString(j+1)
								+")";
					if(!adminCtl.executeUpdate(stmt)) {
						errno	= EXECUTE_UPDATE_FAILED;
						return(false);
					}

				}

			}

		}

		return(true);

	}

	//////////////////////////////////////////////////////////////////
	// METHOD postcommit
	//////////////////////////////////////////////////////////////////
	//
	public void
		postcommit()

	{

		// Rebuilds the baseline and snapshot as independent copies of the working lists, so later
		// edits are measured from what commit just wrote. Types with empty lists are left out,
		// which isModified treats the same as empty.
		errno	= NO_ERROR;
		origByType.clear();
		readByType.clear();
		for(
			Enumeration enume=hashByType.keys()
			;enume.hasMoreElements()
			;
		) {
			String	typeName	= (String) enume.nextElement();
			Vector	vectDatas	= (Vector) hashByType.get(typeName);
			if((vectDatas!=null)
				&&(vectDatas.size()>0)) {
				origByType.put(
					typeName
					,new Vector(vectDatas)
				);
				readByType.put(
					typeName
					,new Vector(vectDatas)
				);
			}
		}

	}

	////////////////////////////////////////////////////////////////
	// METHOD rollback
	////////////////////////////////////////////////////////////////
	//
	public void
		rollback()

	{

		// Restores both the working and baseline tables from copies of the snapshot, so the
		// snapshot stays intact for a later rollback. Edits since the last load or postcommit are
		// lost without firing events.
		errno	= NO_ERROR;
		hashByType.clear();
		origByType.clear();
		for(
			Enumeration enume=readByType.keys()
			;enume.hasMoreElements()
			;
		) {
			String	typeName	= (String) enume.nextElement();
			Vector	vectDatas	= (Vector) readByType.get(typeName);
			if((vectDatas!=null)
				&&(vectDatas.size()>0)) {
				hashByType.put(
					typeName
					,new Vector(vectDatas)
				);
				origByType.put(
					typeName
					,new Vector(vectDatas)
				);
			}
		}

	}

	////////////////////////////////////////////////////////////////
	// LISTENER METHODS
	////////////////////////////////////////////////////////////////
	//
	public void
		addTypeDataAdminListener(

			TypeDataAdminListener		listener

		)

	{

		listeners.add(listener);

	}

	public void
		removeTypeDataAdminListener(

			TypeDataAdminListener		listener

		)

	{

		listeners.remove(listener);

	}

	private void
		fireTypeDataAdminEvent(

			TypeDataAdminEvent			event

		)

	{

		// Listeners are called one after another in the order they were added; an event type that
		// matches no case reaches no listener.
		for(
			int i=0
			;i < listeners.size()
			;i++
		) {
			// Every entry in the shared Vector must be a TypeDataAdminListener, or this cast
			// throws ClassCastException.
			TypeDataAdminListener listener	= (TypeDataAdminListener) listeners.elementAt(i);

			// 1=added, 2=removed, 3=changed, 4=type changed, 5=datas swapped
			switch(
				event.getType()
			) {

				case(
					TypeDataAdminEvent.DATA_ADDED
				): {

					listener.dataAdded(event);
					break;

				}

				case(
					TypeDataAdminEvent.DATA_CHANGED
				): {

					listener.dataChanged(event);
					break;

				}

				case(
					TypeDataAdminEvent.DATA_REMOVED
				): {

					listener.dataRemoved(event);
					break;

				}

				case(
					TypeDataAdminEvent.TYPE_CHANGED
				): {

					listener.typeChanged(event);
					break;

				}

				case(
					TypeDataAdminEvent.DATAS_SWAPPED
				): {

					listener.datasSwapped(event);
					break;

				}

			}

		}

	}
	//
	////////////////////////////////////////////////////////////////
	// ACCESSOR METHODS
	////////////////////////////////////////////////////////////////
	//
	public int
		getLastError()

	{

		return(errno);

	}

	////////////////////////////////////////////////////////////////
	// MISCELLANEOUS METHODS
	////////////////////////////////////////////////////////////////
	//
	public void
		copyDatas(

			String						typeFrom
			,String						typeTo

		)

	{

		// Has the same effect as copyDatasFromOldToNewTypeName, reached through getTypeDatas,
		// which returns an empty Vector for an unknown source type. When both names are equal,
		// every add fails with DATA_EXISTS and the list is unchanged.
		Vector vectFrom=getTypeDatas(typeFrom);
		for(
			int x=0
			;vectFrom!=null&&x<vectFrom.size()
			;x++
		) {
			addDataToType(this,typeTo,(String) vectFrom.get(x));
		}

	}

	public RavaRavaDataData
		dumpDatas(

			String						typeName

		)

	{

		// Builds a container named Datas holding one RavaStringData per data name in list order;
		// pasteDatas reads entries back as RavaStringData.
		RavaRavaDataData ret				= new RavaRavaDataData("Datas");
		{
			int dataCount = getNumberOfDatas(typeName);
			for(
				int x=0
				;x < dataCount
				;x++
			) {
				String dataName	= getDataName(typeName,x);
				ret.add(
					new RavaStringData(
						null
						,dataName
					)
				);
			}
		}
		return(ret);

	}

	public void
		pasteDatas(

			 RavaRavaDataData	rrddDatas
			,String				typeName
			,Vector				missing
			
		)

	{

		log("Paste from "+rrddDatas);
		for(
			Iterator iter=rrddDatas.getRavaDataNames()
			;iter.hasNext()
			;
		) {
			String name		= (String) iter.next();
			// Each entry is cast to RavaStringData; any other kind throws ClassCastException.
			String dataName	= ((RavaStringData) rrddDatas.get(name)).getSearchValue();
			// Only names the AdminController knows are attached, through addDataToType, so
			// duplicates are skipped. The rest go into the caller's missing Vector as "Data: "
			// followed by the name, for example Data: Weight.
			if(adminCtl.dataNameExists(dataName)) {
				addDataToType(this,typeName,dataName);
			}
			else {
				missing.add("Data: "+dataName);
			}
		}

	}

	public void
		log(

			String						s

		)

	{

		// Writes to standard output, tagged with the class prefix.
		System.out.println("[TypeDataAdmin] "+s);

	}
	//
	///////////////////////////////////////////////////////////////

}
