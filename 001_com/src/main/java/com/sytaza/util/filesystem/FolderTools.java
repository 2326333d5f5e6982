/*
 * Creates a uniquely named temporary folder under a given root and returns its absolute path.
 */
package com.sytaza.util.filesystem;

import java.io.File;
import java.util.Random;

public class FolderTools {
    // Create folder in root/<prefix>_<randomnumber>/
    public static String createTempFolder(String prefix, String root) throws Exception {
        Random r = new Random(System.currentTimeMillis());
        for (int attempts = 0; attempts < 50; attempts++) {
            int i = r.nextInt(1000000);
            File f = new File(root + File.separator + prefix + "_" + i + File.separator);
            File parent = f.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // mkdir fails when the name is already taken, so another random number is tried, up to
            // 50 times.
            if (f.mkdir()) {
                // Removal at exit only succeeds if the folder is then empty.
                f.deleteOnExit();
                return f.getAbsolutePath();
            }
        }
        throw new Exception("Unable to create unique folder name");
    }
}
