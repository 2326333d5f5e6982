/*
 * Keeps a local file volume in step with a remote one on its own thread, checking every five
 * seconds. Each pass builds a FileSummary tree of the work directory of both volumes and walks the
 * two trees together, matching children by name. An entry found only remotely becomes a new
 * directory or a new file under the local work directory. Local-only entries and file/directory
 * clashes are only logged. The two volumes are the only state, and the thread begins with start().
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Sleeper;

import solrivex.util.Log;

public class FileVolumeSynchronizer extends RavaThread {
    private FileVolume fvLocal;
    private FileVolume fvRemote;

    public FileVolumeSynchronizer(FileVolume fvLocal, FileVolume fvRemote) {
        super("FileVolumeSynchronizer");
        this.fvLocal = fvLocal;
        this.fvRemote = fvRemote;
    }

    @Override
    public void run() {
        log("Starting to synchronize...");
        while (true) {
            // An exception from a pass, such as an RFException from getFile for a "." or ".."
            // segment, is printed by the catch below, and the loop goes on after the sleep.
            loopStart();
            log("Starting to synchronize loop...");
            try {
                FileVolume.FileSummary listRemote = fvRemote.getList();

                FileVolume.FileSummary listLocal = fvLocal.getList();

                actualize(listLocal, listRemote, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Sleeper.sleepNoException(5000);
        }
    }

    /**
     * Path is null only for the two roots; for the root directory it becomes "", so the root's own
     * name never enters the path and a child directory "a" gets the path "/a". The leading slash
     * is harmless because getFile skips empty segments.
     */
    public void actualize(FileVolume.FileSummary l, FileVolume.FileSummary r, String path) throws Exception {
        // For !NULL: If it is directory - it has children
        if (l == null) {
            if (r == null) {
                log(path + " Null is null");
            } else {
                if (r.isDirectory()) {
                    // Create new directory
                    path = (path == null) ? "" : (path + "/" + r.getName());
                    // mkdirs resolves the path under the local work directory through getFile, so
                    // "/a/b" becomes work/a/b.
                    fvLocal.mkdirs(path);
                    log(path + " ++ Create new directory '" + r.getName() + "'");
                    for (int ir = 0; ir < r.children.length; ir++) {
                        actualize(null, r.children[ir], path);
                    }
                } else {
                    // Create new file
                    log(path + " ++ Create new file '" + r.getName() + "'");
                    RavaFile rf = fvLocal.getFile(path + "/" + r.getName());
                    // The new local file holds only a text naming the path and the file name; no
                    // remote content is read.
                    rf.dumpToFile("PATH: " + path + " \nFILE NAME: " + r.getName());
                }
            }
        } else if (l.isDirectory()) {
            path = (path == null) ? "" : (path + "/" + l.getName());
            if (r == null) {
                // New directory
                log(path + " >> Upload as a new directory '" + l.getName() + "'");
                for (int il = 0; il < l.children.length; il++) {
                    actualize(l.children[il], null, path);
                }
            } else {
                // Directory remote
                if (r.isDirectory()) {
                    // The inner loop keeps the last remote child with the same name, and match
                    // stays null when there is none, which sends that child down the local-only
                    // branch.
                    for (int il = 0; il < l.children.length; il++) {
                        FileVolume.FileSummary match = null;
                        for (int ir = 0; ir < r.children.length; ir++) {
                            if (l.children[il].getName().equals(r.children[ir].getName())) {
                                match = r.children[ir];
                            }
                        }
                        actualize(l.children[il], match, path);
                    }
                    // A second pass finds the remote children with no local namesake and creates
                    // them, so each child of either side is visited once.
                    for (int ir = 0; ir < r.children.length; ir++) {
                        boolean found = false;
                        for (int il = 0; il < l.children.length; il++) {
                            if (l.children[il].getName().equals(r.children[ir].getName())) {
                                found = true;
                            }
                        }
                        if (!found) {
                            actualize(null, r.children[ir], path);
                        }
                    }
                } else {
                    // local directory & remote file - error
                    log(path + " Can't convert directory '" + l.getName() + "' to file");
                }
            }
        } else {
            // Local file
            if (r == null) {
                log(path + " >> Upload as a new file '" + l.getName() + "'");
            } else {
                if (r.isDirectory()) {
                    // local file & remote directory - error
                    log(path + " Can't convert file '" + l.getName() + "' to directory");
                }
            }
        }
    }

    public void log(String data) {
        System.out.println("FileVolumeSynchronizer: " + data);
        Log.log("ObjectFiles", 10, data);
    }

    public static void main(String[] ar) {
        System.out.println("FILE VOLUME SYNCHRONIZER TEST");
        FileVolume fv1 = new FileVolume(ar[0], ar[1]);
        // The remote volume uses the second argument for all five of its directories, and the
        // non-daemon thread keeps the JVM running.
        FileVolume fv2 = new FileVolume(ar[1], ar[1], ar[1], ar[1], ar[1]);
        FileVolumeSynchronizer me = new FileVolumeSynchronizer(fv1, fv2);
        me.setDaemon(false);
        me.start();
    }
}
