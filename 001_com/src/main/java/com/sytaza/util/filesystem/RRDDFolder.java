/*
 * Converts between a folder tree on disk and a RavaRavaDataData tree. Reading walks directories
 * recursively. Each subfolder becomes a nested node named by its slash-joined path, and each file
 * becomes a RavaBinaryData holding its name and bytes. Writing does the reverse, using the last
 * path segment of each node as the folder or file name. dump and main use this round trip to copy
 * a folder under solrivex_debug.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

import java.io.File;
import java.io.IOException;

public class RRDDFolder {
    private RavaRavaDataData rrdd;
    private RavaFileBase base;

    public RRDDFolder(RavaRavaDataData rrdd, RavaFileBase base) {
        this.rrdd = rrdd;
        this.base = base;
    }

    /**
     * readRaw calls setName with base.getFile().getName(), which replaces the name given to the
     * constructor here.
     */
    public static RavaRavaDataData read(RavaFileBase base) throws Exception {
        RavaRavaDataData rrdd = new RavaRavaDataData(base.getName());
        read(base, rrdd);
        return rrdd;
    }

    public static RavaRavaDataData read(RavaFileBase base, String folder) throws Exception {
        // The root node is named by the folder string exactly as given.
        return readRaw(base.getSubFile(folder), folder, null);
    }

    public static RavaRavaDataData read(RavaFileBase base, RavaRavaDataData rrdd) throws Exception {
        return readRaw(base.getFile(), base.getFile().getName(), rrdd);
    }

    private static RavaRavaDataData readRaw(RavaFile folder, String path, RavaRavaDataData rrdd) throws Exception {
        if(rrdd == null) rrdd = new RavaRavaDataData();
        rrdd.setName(path);
        RavaFile rfa[] = folder.listFiles();
        // listFiles gives null when the path is not a readable folder, so passing a plain file as
        // the root fails here.
        if (rfa == null) throw new IOException("not a readable folder: " + path);
        for (RavaFile c : rfa) {
            if (c.isDirectory()) {
                // A nested node is named "parent/child", while a file keeps its plain name; write
                // relies on the text after the last slash, which covers both.
                rrdd.add(readRaw(c, path + "/" + c.getName(), null));
            } else {
                rrdd.add(readFile(c, path + "/" + c.getName()));
            }
        }
        return rrdd;
    }

    private static RavaData readFile(RavaFile f, String path) throws Exception {
        return new RavaBinaryData(f.getName(), f.getBytes());
    }

    public static void write(RavaFileBase base, RavaData rd) throws Exception {
        // A subfolder node is named by its path ("docs/a"); base is already its parent folder.
        RavaFile rf = base.getSubFile(rd.getName().substring(rd.getName().lastIndexOf('/') + 1));
        rf.mkSubDirs();
        if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
            rf.mkdirs();
            for (RavaData rdc : (RavaRavaDataData) rd) {
                // Each child is written under a base built from this folder's canonical path, so
                // the recursion puts the children inside rf.
                RavaFileBase baseC = new RavaFileBase(rf.getCanonicalPath());
                write(baseC, rdc);
            }
        } else if (RavaBinaryData.class.isAssignableFrom(rd.getClass())) {
            rf.setBytes(((RavaBinaryData) rd).getValue());
        } else {
            // Any other RavaData type gets no file of its own; its name and search value go as one
            // line into index.txt in the current base folder.
            rf = base.getSubFile("index.txt");
            rf.dumpToFile(rd.getName() + ": " + rd.getSearchValue() + "\n", true);
        }
    }

    /**
     * Writes into solrivex_debug under the working directory. Errors are printed, not thrown.
     */
    public static void dump(RavaData rd) {
        try {
            String to = "solrivex_debug";
            File fTo = new File(to);
            fTo.mkdirs();
            // The folder is relative to the working directory and is resolved to its canonical
            // path before writing.
            to = fTo.getCanonicalPath();
            fTo = new File(to);
            RavaFileBase baseTo = new RavaFileBase(fTo);
            write(baseTo, rd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the folder named by the first argument and writes it back under solrivex_debug.
     */
    public static void main(String[] ar) {
        System.out.println("reading folder content as RRDD...");
        try {
            String from = ar[0];
            File fFrom = new File(from);
            from = fFrom.getCanonicalPath();
            fFrom = new File(from);
            // Using the parent as the base makes the root node carry the folder's simple name, so
            // the copy lands in solrivex_debug under that name.
            RavaFileBase baseFrom = new RavaFileBase(fFrom.getParentFile());
            System.out.println("from: " + from);
            System.out.println("baseFrom: " + baseFrom);
            RavaRavaDataData rrdd = read(baseFrom,fFrom.getName());
            System.out.print("rrdd: " + rrdd.dump());

            dump(rrdd);
            System.out.println("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
