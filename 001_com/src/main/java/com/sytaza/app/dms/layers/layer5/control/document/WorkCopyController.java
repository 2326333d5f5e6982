/*
 * Tracks local XML work copies of documents. Each copy is stored as a file named from a fixed
 * prefix and the document key in the application's work base. The controller keeps an in-memory
 * list of the document keys that have a work copy, guarded by a one-permit semaphore. saveXML and
 * deleteXML update that list at once. A background thread rebuilds it from the directory listing
 * every minute. A cache provider registered under the server group runs a search on the server to
 * fetch one document row per key.
 */
package com.sytaza.app.dms.layers.layer5.control.document;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.cache.CacheProvider;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.text.RavaMD5;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.Sleeper;

import java.io.File;
import java.util.Vector;

public class WorkCopyController {

    /**
     * Cache group under which MyCacheProvider is registered; fileChanged reads through this group,
     * so a cache miss triggers a server search.
     */
    private static String MY_SERVER_CACHE_GROUP = "WorkCopyControllerFromServer";
    private static String MY_CLIENT_CACHE_GROUP = "WorkCopyControllerInClient";
    private static String FILENAME_PREFIX = "auric_work_copy_";
    private RavaMD5 md5;
    private Application app;
    /**
     * Document keys that have a work copy file. It is only read or changed between sem.P() and
     * sem.V(), and the poll thread replaces its whole contents each minute.
     */
    private Vector clientKeys;

    /**
     * A semaphore with one permit, used as a mutex around clientKeys.
     */
    private Semaphore sem;

    public WorkCopyController(Application app) {

        this.app = app;
        // The provider is registered, and the vector and semaphore are created, before the poll
        // thread starts, because the thread's first pass touches clientKeys and sem at once.
        app.cache.put(MY_SERVER_CACHE_GROUP, new MyCacheProvider());
        sem = new Semaphore("WorkCopyController", 1);
        clientKeys = new Vector();
        new MyPollThread().start();
    }

    public boolean fileChanged(int dockey) {
        try {
            // A cache miss calls MyCacheProvider.load with this Integer key; a lookup failure is
            // printed and swallowed.
            RavaRavaDataData rrdd = (RavaRavaDataData)app.cache.get(
                                      MY_SERVER_CACHE_GROUP, new Integer(dockey));
            if (rrdd != null) {
            	
                System.out.println("[WorkCopyController] " + rrdd.dump());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    
    
    
    /**
     * Returns true when the key is in the known work-copy list, found by a linear scan. A file
     * created outside saveXML shows up only after the next poll, up to 60 seconds later.
     */
    public boolean isMetaChanged(int dockey) {
        if (clientKeys == null) {
            return false;
        }
        
        sem.P();
        
        try {
            for (int x = 0; x < clientKeys.size(); x++) {
                // The cast holds because only Integer values are ever added to clientKeys.
                if (((Integer)clientKeys.get(x)).intValue() == dockey) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            sem.V();
        }
        
        return false;
    }
    
    /**
     * Deletes the file first and then forgets the key, so isMetaChanged turns false without
     * waiting for the poll.
     */
    public void deleteXML(int dockey) throws Exception {
        File f = getXMLFile(dockey).getFile();
        f.delete();
        
        try {
            sem.P();
            // The Integer argument selects Vector.remove(Object), which removes by value; a plain
            // int would pick remove(int) and remove by index instead.
            clientKeys.remove(new Integer(dockey));
        }
        finally {
            sem.V();
        }
    }

    /**
     * Writes the XML and then registers the key, so isMetaChanged reports it at once; the contains
     * check keeps at most one entry per key.
     */
    public void saveXML(int docKey, String xml) throws Exception {
        File f = getXMLFile(docKey).getFile();
        RavaFile.dumpToFile(xml, f, false);
        
        try {
            sem.P();
            if (!clientKeys.contains(new Integer(docKey))) {
                clientKeys.add(new Integer(docKey));
            }
        }
        finally {
            sem.V();
        }
    }

    /**
     * Reads the whole work copy as a string and leaves clientKeys untouched.
     */
    public String loadXML(int docKey) throws Exception {
        File f = getXMLFile(docKey).getFile();
        return RavaFile.dumpToString(f);

    }

    public RavaFile getXMLFile(int docKey) throws Exception {
        // For key 42 this gives "auric_work_copy_42.xml", which is the same pattern the poll
        // thread parses back into keys.
        return app.workBase.getFile(FILENAME_PREFIX + docKey + ".xml");
    }

    private class MyCacheProvider
        implements CacheProvider {

        /**
         * Ovo je poziv na server!
         * @param key Object
         * @return Object
         */
        public Object load(Object key) throws Exception {
            // The key must be an Integer, as fileChanged passes it.
            int dockey = ( (Integer) key).intValue();

            // The criteria match column SEARCH_DB_NAME[24] against the key, and the header names
            // the three columns to return, with null placeholder values.
            RavaRavaDataData criteria = new RavaRavaDataData("Criteria");
            criteria.add(new RavaIntegerData(DMSConstants.SEARCH_DB_NAME[24], dockey));

            RavaRavaDataData header = new RavaRavaDataData("Header");
            header.add(new RavaStringData(DMSConstants.SEARCH_DB_NAME[24], null));
            header.add(new RavaStringData(DMSConstants.SEARCH_DB_NAME[11], null));
            header.add(new RavaStringData(DMSConstants.SEARCH_DB_NAME[68], null));

            SearchArguments sa = new SearchArguments(criteria, header);
            LocalLayer5 layer = app.layer;
            RMIEnumerationInterface rmie = layer.layer4.getSearchModule().
                doSearch(app.session, sa);
            
            // Only the first search hit is used; no hit caches null.
            if (rmie.hasMoreElements()) {
                return (RavaRavaDataData) rmie.nextElement();
            }

            return null;
        }

    }

    private class MyPollThread
        extends RavaThread {
        public MyPollThread() {
        }

        public void run() {
            // Runs for the life of the process, rescanning the work base and then sleeping 60000
            // ms.
            while (true) {
                System.out.println("[WorkCopyController] Start checking work files");
                
                File[] files = null;
                try {
                    if (app.workBase == null) {
                        System.out.println("[WorkCopyController] Work base undefined");
                    }
                    
                    // If workBase is null this call throws; the exception is caught, files stays
                    // null, and the previous clientKeys are kept.
                    files = app.workBase.getFileList();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (files != null) {
                    sem.P();
                    // The list is cleared and refilled under one hold of the semaphore, so readers
                    // never see a half-built list.
                    clientKeys.clear();
                    
                	
                    for (int x = 0; x < files.length; x++) {

                        String filename = files[x].getName();
                        if (filename.startsWith(FILENAME_PREFIX)) {
                            // For "auric_work_copy_42.xml", the prefix is 16 characters and the
                            // name is 22, so substring(16, 18) gives "42". A non-numeric middle
                            // throws NumberFormatException, which is caught, and that file is
                            // skipped.
                            try {
                                // document key sits between the prefix and the ".xml" extension
                                Integer i = new Integer(filename.substring(
                                    FILENAME_PREFIX.length(), filename.length()
                                    - 4));
                                clientKeys.add(i);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    sem.V();
                }
                
                System.out.println("[WorkCopyController] Done checking work files");
                
                Sleeper.sleepNoException(60000L);
            }
        }
    }
}
