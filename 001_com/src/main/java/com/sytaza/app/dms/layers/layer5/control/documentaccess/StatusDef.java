/*
 * Loads the status definitions of one document type from the layer-4 status definition module and
 * exposes them through a cursor. The getters read the RecordStatDef at curInd, first resets the
 * cursor and next advances it. The constructor can keep only the entries flagged isNewRev, and
 * keeps them in the order the module returned them. A null type leaves the list empty, and a
 * failure while loading leaves only the entries added before it. When the list is empty, every
 * getter throws NoSuchElementException.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class StatusDef implements Iterator {
    private Application app;
    private StatDefModule statDefModule;
    /**
     * Created first in the constructor's try block, so it is never null after construction, even
     * when loading fails.
     */
    private StatVector statusList;
    /**
     * Index of the current record. It starts at 0, pointing at the first entry, so a reading loop
     * reads first and then calls next.
     */
    private int curInd;
    /**
     * Fixed at false, so the timing printouts in the constructor are skipped.
     */
    private boolean profile = false;

    public StatusDef(Application cApp, TypeDef typeDef) {
        this(cApp, typeDef, false);
    }

    public StatusDef(Application cApp, TypeDef typeDef, boolean getNewRevOnly) {
        long entryTime = 0L, startTime = 0L, interTime = 0L;
        curInd = 0;
        if(profile) {
            System.out.println("--- Starting profile StatusDef create");
            entryTime = startTime = System.currentTimeMillis();
        }
        try
        {
            statusList = new StatVector();
            // With no type there is nothing to load, and the list stays empty.
            if(typeDef == null)
                return;
            int cTypeKey = typeDef.getTypeKey();
            statDefModule = LocalLayer5.layer4.getStatDefModule();
            if(profile) {
                interTime = System.currentTimeMillis() - startTime;
                System.out.println("Elapsed time to get status definition module:" + interTime);
                startTime = System.currentTimeMillis();
            }
            RecordStatDef stats[] = statDefModule.getStatusDef(cApp.session, cTypeKey);
            if(profile) {
                interTime = System.currentTimeMillis() - startTime;
                System.out.println("Elapsed time to get statuses:" + interTime);
                startTime = System.currentTimeMillis();
            }
            // k counts only the kept entries, so the add calls append in order. Example: isNewRev
            // flags [true, false, true] with getNewRevOnly set keep stats[0] and stats[2] at
            // positions 0 and 1.
            for(int i = 0, k = 0; i < stats.length;)
            {
                if(!getNewRevOnly || stats[i].isNewRev)
                {
                    statusList.add(k++, stats[i]);
                    if(profile) {
                        interTime = System.currentTimeMillis() - startTime;
                        System.out.println("Elapsed time for add status to internal list:" + interTime);
                        startTime = System.currentTimeMillis();
                    }
                }
                i++;
            }

        }
        catch(RemoteException rex) {
            // Load failures are printed and otherwise ignored; the object is still constructed.
            rex.printStackTrace();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        if(profile) {
            interTime = System.currentTimeMillis() - entryTime;
            System.out.println("--- Total elapsed time for StatusDef creation:" + interTime);
        }
    }

    public void first() {
        curInd = 0;
    }

    public Object next() throws NoSuchElementException {
        // Returns the StatusDef itself rather than a record, and returns null instead of throwing
        // at the last entry. Example with 3 entries: the cursor goes 0, 1, 2, then the call
        // returns null with the cursor left at 2.
        if(curInd + 1 >= statusList.size())
            return null;
        curInd++;
        return this;
    }

    public boolean hasNext() {
        // True only if another entry follows the cursor, unlike Document.hasMoreStatusHistory,
        // which tests the current entry.
        return curInd + 1 < statusList.size();
    }

    /**
     * Does nothing; entries cannot be removed through the iterator.
     */
    public void remove() {
    }

    public int getLevel() throws NoSuchElementException {
        // Each getter throws when the cursor is outside the list, which with curInd starting at 0
        // happens only for an empty list.
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).statLevel;
    }

    public String getShortName() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).statName;
    }

    public String getLongName() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).statDescr;
    }

    public boolean isLoginOnly() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).isLoginOnly;
    }

    public boolean isNewRev() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).isNewRev;
    }

    public int getDropLevel() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).dropLevel;
    }

    public boolean isOrigRelease() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).isOrigRelStat;
    }

    public boolean isRevRelease() throws NoSuchElementException {
        if(curInd >= statusList.size())
            throw new NoSuchElementException();
        else
            return ((RecordStatDef)statusList.elementAt(curInd)).isRevRelStat;
    }

    public boolean containsStatus(String statName) {
        // A null or empty name is rejected up front. Any other name goes through
        // StatVector.contains, so a match depends on how the stored records' equals treats a
        // String.
        return statName != null && statName.length() > 0 && statusList != null && statusList.contains(statName);
    }

    public String toString() {
        return "" + statusList;
    }

    private static class StatVector extends Vector
    {
        /**
         * Returns false for null instead of searching for a null element. Otherwise it calls
         * equals on each stored element with the argument, the reverse of the direction Vector
         * uses by default.
         */
        public boolean contains(Object test)
        {
            if(test == null) {
                return false;
            } else {
                for(Enumeration enume = elements(); enume.hasMoreElements();) {
                    Object tmp = enume.nextElement();
                    if(tmp.equals(test))
                        return true;
                }
                return false;
            }
        }
    }
}
