package com.sytaza.util.filesystem;

import com.sytaza.util.RFException;
import com.solrivex.api.rest.dto.FileTreeDTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import solrivex.util.Log;

/*
 creating a Volume corresponding to a File area
 
 Paths given to it for upload, download and delete are kept inside the volume tree
 
 */
public class FileVolume {
    /**
     * A volume holds five directories. Every outside path is resolved against one of them and must
     * stay inside it.
     */
    private RavaFile base;
    private RavaFile baseTmp;
    private RavaFile baseProgress;
    private RavaFile commonBase;
    private RavaFile commonProgress;

    // Specifies the directories under user name
    // value has to match the directroy name
    public static enum UserDirectories {
        /**
         * Callers select a constant by its name, for example "archive" selects ARCHIVE. The
         * constructor builds folders from the literal names, so ARCHIVE is the "temp" folder.
         */
        WORK("work"), ARCHIVE("temp"), PROJET("project"), REPORT("report"), COMMON("common");

        private String dirName = null;

        UserDirectories(String n) {
            dirName = n;
        }

        public String getDirName() {
            return dirName;
        }
    }

    /**
     * Rejects with 120000 any location whose normalized absolute path leaves dir, e.g. "../x" or
     * "a/../../x". startsWith compares whole name elements, so a sibling "work2" is not inside
     * "work". normalize works on the path text and does not follow symbolic links.
     */
    private RavaFile resolveInside(RavaFile dir, String location) throws RFException {
        RavaFile resolved = new RavaFile(dir, location);
        Path dirPath = dir.getFile().toPath().toAbsolutePath().normalize();
        Path resolvedPath = resolved.getFile().toPath().toAbsolutePath().normalize();
        if (!resolvedPath.startsWith(dirPath)) {
            throw new RFException(120000);
        }
        return resolved;
    }

    /**
     * Compares against the enum constant names, not dirName, so "archive" is accepted and "temp"
     * is not. value must not be null, and every caller checks for null first.
     */
    private boolean isInUserDirectories(String value) {
        for (UserDirectories ud : UserDirectories.values()) {
            if (ud.name().equals(value.toUpperCase(Locale.ENGLISH)))
                return true;
        }
        return false;
    }

    static private String separator = System.getProperties().getProperty("file.separator");

    // Tracks files in progress of upload
    static private List<String> inProgressFilesCache = null;

    private final String EMPTY = "";

    /**
     * With topFolder "u" this creates u/work, u/temp and u/_in_progress. The common side gets only
     * work and _in_progress.
     */
    public FileVolume(String topFolder, String commonFolder) {
        this(topFolder + separator + "work", topFolder + separator + "temp", topFolder + separator + "_in_progress",
                commonFolder + separator + "work", commonFolder + separator + "_in_progress");
    }

    /**
     * Each directory is created when absent, so a new volume can be written to at once.
     */
    public FileVolume(String work, String tmp, String inp, String commonWork, String commonInp) {
        base = new RavaFile(work);
        base.mkdirs();

        baseTmp = new RavaFile(tmp);
        baseTmp.mkdirs();

        baseProgress = new RavaFile(inp);
        baseProgress.mkdirs();

        commonBase = new RavaFile(commonWork);
        commonBase.mkdirs();

        commonProgress = new RavaFile(commonInp);
        commonProgress.mkdirs();

        // The cache is static and shared by every FileVolume. Only the first constructor creates
        // it; later ones keep its entries.
        if (inProgressFilesCache == null)
            inProgressFilesCache = new ArrayList<String>();
    }

    public void log(String data) {
        System.out.println("FileVolume: " + data);
        Log.log("ObjectFiles", 10, data);
    }

    /**
     * Uses the first argument, or the current directory, as both top and common folder. Then
     * prints the work, temp and progress trees.
     */
    public static void main(String[] ar) {
        System.out.println("FILE VOLUME TEST");
        FileVolume fv = new FileVolume(ar.length > 0 ? ar[0] : Paths.get(".").toAbsolutePath().normalize().toString(),
                ar.length > 0 ? ar[0] : Paths.get(".").toAbsolutePath().normalize().toString());
        fv.printTree();
    }

    // Printng all the files in the queue
    public void printInProgressCache() {
        for (String fileName : inProgressFilesCache) {
            System.out.println("InProgressFile: " + fileName);
        }
    }

    // adding into the queue
    public void addToInprogressCache(String fileName) {
        // Keeps at most one entry per name, so remove below only ever has one entry to drop.
        if (isFileAlreadyInProgress(fileName) != true) {
            inProgressFilesCache.add(fileName);
        }
    }

    // removing from the queue
    public void removeFromInprogressCache(String fileName) {
        if (isFileAlreadyInProgress(fileName) == true) {
            inProgressFilesCache.remove(fileName);
        }
    }

    // search for the file in the queue
    public boolean isFileAlreadyInProgress(String fileName) {
        return inProgressFilesCache.contains(fileName);
    }

    // returns RavaFile denoting the "work" directory
    public RavaFile getUploadDir(String dirName) throws RFException {

        // Only WORK and COMMON take uploads. ARCHIVE, PROJET and REPORT pass the name check but
        // still end in 112000, like unknown names.
        if ((dirName != null) && (isInUserDirectories(dirName) == true)) {
            RavaFile uploadDir = null;

            switch (UserDirectories.valueOf(dirName.toUpperCase(Locale.ENGLISH))) {
            case WORK:
                uploadDir = base;
                break;
            case COMMON:
                uploadDir = commonBase;
                break;
            default:
                throw new RFException(112000, new String[] { dirName });
            }
            return uploadDir;

        } else {
            throw new RFException(112000, new String[] { dirName });
        }
    }

    // returns RavaFile denoting the "in_progress" directory under "work" directory
    public RavaFile getProgressDir(String dirName) throws RFException {

        // Work uploads stage in the top folder's _in_progress, common ones in the common folder's.
        if ((dirName != null) && (isInUserDirectories(dirName) == true)) {
            RavaFile progressDir = null;

            switch (UserDirectories.valueOf(dirName.toUpperCase(Locale.ENGLISH))) {
            case WORK:
                progressDir = baseProgress;
                break;
            case COMMON:
                progressDir = commonProgress;
                break;
            default:
                throw new RFException(112000, new String[] { dirName });
            }

            return progressDir;

        } else {
            throw new RFException(112000, new String[] { dirName });
        }
    }

    /*
     *  Checks whether a file may be uploaded to the given directory.
     *  Uploads to COMMON are not checked.
     *  A job file may not be replaced unless "replace" is set.
     *  A file newer than the request, in work or in progress, is not replaced.
     *  An older file left in progress is deleted.
     */
    public void verifyIfFileUploadable(String fileName, String filePath, String to, boolean replace, String[][] jobFiles,
            long curRequestTime) throws RFException {

        // A null to, or a name outside the enum, falls through to getUploadDir, which throws
        // 112000.
        if ((to != null) && (isInUserDirectories(to) == true)
                && UserDirectories.valueOf(to.toUpperCase(Locale.ENGLISH)).equals(UserDirectories.COMMON)) {
            return;
        }

        // A null path places the file at the top of the directory.
        if (filePath == null)
            filePath = EMPTY;

        RavaFile verifyFile = null;
        RavaFile uploadDir = getUploadDir(to);

        String fileLocation = filePath + separator + fileName;

        // Check in user area
        verifyFile = resolveInside(uploadDir, fileLocation);

        /*
         * The != null check applies only if the file is actually a "Job file"(retrieved from source)
         */

        if ((replace == false) && (verifyFile.exists() == true) && (getDocIdKeyIfJobfile(jobFiles, verifyFile) != null)) {
            // In this case, the user is trying to remove(Replace) job file with NEW FILE
            throw new RFException(124000, new String[] {
                    "Job File already exists in user work directory. File name: " + verifyFile.getName() });
        } else if ((verifyFile.exists() == true)
                && ((new Date(verifyFile.lastModified())).compareTo(new Date(curRequestTime)) > 0)) {
            // A stored file whose modification time is later than the request time wins, and equal
            // times pass. saveFile stamps stored files with the caller's change timestamp, and
            // that stamp is what is compared here.
            throw new RFException(124000, new String[] { "Latest file already exists in work. File name: "
                    + verifyFile.getName() + " , last modified time: "
                    + (new Date(verifyFile.lastModified())).toString() + " , current request time: "
                    + (new Date(curRequestTime)).toString() });
        }

        // Check in progress
        verifyFile = resolveInside(baseProgress, fileLocation);
        // Only WORK gets this far, because COMMON returned at the start, so baseProgress is the
        // matching staging folder.
        if ((verifyFile.exists() == true)
                && ((new Date(verifyFile.lastModified())).compareTo(new Date(curRequestTime)) > 0)) {
            throw new RFException(124000, new String[] { "Latest file already exists in progress. File name: "
                    + verifyFile.getName() + " , last modified time: "
                    + (new Date(verifyFile.lastModified())).toString() + " , current request time: "
                    + (new Date(curRequestTime)).toString() });
        } else if (verifyFile.exists() == true) {
            // With equal timestamps the leftover neither throws nor is deleted.
            if ((new Date(curRequestTime)).compareTo(new Date(verifyFile.lastModified())) > 0) {
                System.out.println(verifyFile.getName() + " Deleted older file from in_progress...");
                verifyFile.delete();
            }
        }
    }

    /**
     * The file is written into the progress directory first and then moved into the upload
     * directory. A partly written file therefore never shows under work. If any step throws, the
     * name stays in the in-progress cache.
     */
    public RavaFile saveFile(InputStream inputStream, String fileName, String filePath, String to,
            long fileChangeTimeStamp) throws RFException {

        // The cache is keyed by bare file name, so uploads of one name into different folders
        // share an entry.
        addToInprogressCache(fileName);

        if (filePath == null)
            filePath = "";

        RavaFile uploadDir = getUploadDir(to);

        RavaFile progressDir = getProgressDir(to);

        // Both checks run before any directory is made, so a path leaving either root fails with
        // 120000 and nothing is created.
        resolveInside(uploadDir, filePath + separator + fileName);
        resolveInside(progressDir, filePath + separator + fileName);

        try {
            // getFile rejects "." and ".." segments with 120000, which reaches the caller here as
            // 119000.
            mkdirs(progressDir, filePath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RFException(119000, e);
        }

        String fileLocation = filePath + separator + fileName;

        // Step saving file under "work/in_progress"
        saveFile(inputStream, fileLocation, progressDir, fileChangeTimeStamp);
        // Step 2 moving file from "in_progress" to "work" directory
        moveFile(progressDir, uploadDir, filePath, fileName);

        removeFromInprogressCache(fileName);

        return new RavaFile(uploadDir, fileLocation);
    }

    /**
     * Every failure, including the 120000 from resolveInside, is reported as 119000. The timestamp
     * is set only after the stream is closed, so no later write can move it.
     */
    private RavaFile saveFile(InputStream inputStream, String fileLocation, RavaFile fileDir, long fileChangeTimeStamp)
            throws RFException {

        RavaFile uploadedFile = null;

        OutputStream outpuStream = null;

        try {
            uploadedFile = resolveInside(fileDir, fileLocation);
            outpuStream = uploadedFile.getOutputStream();
            // File is written to the specified directory
            RavaFile.dumpToStream(inputStream, outpuStream);

            outpuStream.flush();
            outpuStream.close();

        } catch (Exception ioe1) {
            if (outpuStream != null) {
                try {
                    outpuStream.close();
                } catch (IOException ioe2) {
                    ioe2.printStackTrace();
                    throw new RFException(119000);
                }
            }
            throw new RFException(119000);
        }

        // Modify the file modification time to same as browser modification time to allow date checking
        uploadedFile.getFile().setLastModified(fileChangeTimeStamp);

        return uploadedFile;
    }

    /*
     * This method will verify if the file from user work area is job file, it will return docIdKey array 
     * e.g. {'DocId','DocKey'}  
     * return null if it is not  job file. 
     * need to compare the filename with the names of all available job files
     * e.g. user upload file named nDB1.sql
     * but server has reference as /Doc1/prod/customerdb/nDB1.sql
     */

    public String[] getDocIdKeyIfJobfile(String[][] jobFiles, RavaFile verifyFile) {

        // Each row is {docId, docKey, path} and needs three elements. When several rows match, the
        // last one wins. Null input gives null.
        String[] docIdKey = null;
        if ((jobFiles == null) || (verifyFile == null)) {
            return docIdKey;
        }

        String uploadFileName = verifyFile.getName();
        // incoming jobfiles array is {{'docID','docKey','/Doc1/db1/.../filename'}} 
        for (String[] jobfile : jobFiles) {
            // create RavaFile using the file string e.g. '/Doc1/prod/customerdb/nDB1.sql'
            RavaFile jobRavafile = new RavaFile(jobfile[2]);

            // The directory part is ignored. Only an identical file name matches.
            if (uploadFileName.equals(jobRavafile.getName())) {
                //  Same file name being uploaded
                docIdKey = new String[2];
                docIdKey[0] = jobfile[0];
                docIdKey[1] = jobfile[1];

            }

        }

        return docIdKey;
    }

    // This methods verifies that the file to be used in BO is a job file or not. And whether it is under same docID and docKey 
    public void verifyIfFileUsableInBO(RavaFile verifyFile, String[][] jobFiles, String docId, int docKey)
            throws RFException {
        // Non-job files always pass. For a job file, docId is checked first, then docKey, where -1
        // means no key. If neither is given, any job file is refused. The stored key is parsed as
        // an integer, so non-numeric text throws NumberFormatException.
        String[] docIdKeyFromFile = getDocIdKeyIfJobfile(jobFiles, verifyFile);

        if ((docIdKeyFromFile != null) && (docId != null)) {
            // it is job file , and intending to use it in a Job

            if (!(docIdKeyFromFile[0].equals(docId))) {
                // This job file has been intended to put in another job directory.
                throw new RFException(125000, new String[] { verifyFile.getName() });
            }

        } else if ((docIdKeyFromFile != null) && (docKey != -1)) {
            // it is job file , and intending to use it in a Job in a session

            if (!(Integer.valueOf(docIdKeyFromFile[1]).equals(docKey))) {
                // This job file has been intended to put in another job & session.
                throw new RFException(125000, new String[] { verifyFile.getName() });
            }
        } else if (docIdKeyFromFile != null) {
            // This is a job file - trying to save / editor etc.
            throw new RFException(125000, new String[] { verifyFile.getName() });
        }

    }

    /**
     * REPLACE_EXISTING lets a new upload overwrite the file in the target. Every failure,
     * including the 119000 from mkdirs, becomes 114000.
     */
    private void moveFile(RavaFile from, RavaFile to, String filePath, String fileName) throws RFException {
        try {
            try {
                mkdirs(to, filePath);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RFException(119000, e);
            }

            String sourceFilePath = from.toString() + separator + filePath + separator + fileName;

            String targetFilePath = to.toString() + separator + filePath + separator + fileName;

            log("moving file(s) from:" + sourceFilePath + " , to: " + targetFilePath);

            Path source = FileSystems.getDefault().getPath(sourceFilePath);
            Path target = FileSystems.getDefault().getPath(targetFilePath);

            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);

        } catch (Exception e) {
            System.err.println(e);
            throw new RFException(114000);
        }
    }

    /**
     * Unlike upload and delete, this also accepts ARCHIVE and reads it from the temp folder. A
     * null or empty path fails with 120000 before the directory name is checked.
     */
    public RavaFile getDownloadableRavaFile(String from, String filePath) throws RFException {
        RavaFile ret = null;
        if ((filePath == null) || (filePath.isEmpty() == true)) {
            throw new RFException(120000);
        }

        if ((from == null) || (isInUserDirectories(from) == false)) {
            throw new RFException(112000, new String[] { from });
        }

        switch (UserDirectories.valueOf(from.toUpperCase(Locale.ENGLISH))) {
        case WORK:
            ret = base;
            break;
        case COMMON:
            ret = commonBase;
            break;
        case ARCHIVE:
            ret = baseTmp;
            break;
        default:
            throw new RFException(112000, new String[] { from });
        }

        ret = resolveInside(ret, filePath);

        log("TRY DOWNLOAD '" + filePath + "' FROM '" + ret);

        if (!ret.exists()) {
            throw new RFException(118000, new String[] { filePath });
        }

        return ret;
    }

    /**
     * Existence is checked before the job check, so a missing job file reports 118000 rather than
     * 124000.
     */
    public void deleteFile(String from, String filePath, String[][] jobFiles) throws RFException {
        RavaFile del = null;

        if ((filePath == null) || (filePath.isEmpty() == true)) {
            throw new RFException(120000);
        }

        if ((from == null) || (isInUserDirectories(from) == false)) {
            throw new RFException(112000, new String[] { from });
        }

        switch (UserDirectories.valueOf(from.toUpperCase(Locale.ENGLISH))) {
        case WORK:
            del = base;
            break;
        case COMMON:
            del = commonBase;
            break;
        default:
            throw new RFException(112000, new String[] { from });
        }

        del = resolveInside(del, filePath);

        if (!del.exists()) {
            throw new RFException(118000, new String[] { filePath });
        }

        // We should not allow to delete JOB file from user workspace.

        if (getDocIdKeyIfJobfile(jobFiles, del) != null) {
            throw new RFException(124000, new String[] {
                    "Job File can not be deleted from user work directory. File name: " + del.getName() });
        }
        del.delete();
    }

    /**
     * Relative to the work directory.
     */
    public RavaFile getFile(String filename) throws Exception {
        return getFile(base, filename);
    }

    // transform filename into RavaFile of given parent directory
    public RavaFile getFile(RavaFile toBase, String filename) throws RFException {
        // Splits on both / and \ whatever the platform. Empty segments from leading, trailing or
        // doubled separators are skipped, e.g. "/a//b/" gives a then b. "." and ".." are rejected,
        // not resolved, and an empty name returns toBase itself.
        String[] sa = filename.split("[\\\\/]", -1);

        // starting from the root
        RavaFile ret = toBase;
        for (String s : sa) {
            if (s.length() != 0) {
                if (s.equals(".")) {
                    throw new RFException(120000);
                }

                if (s.equals("..")) {
                    throw new RFException(120000);
                }
                ret = new RavaFile(ret, s);
            }
        }
        return ret;
    }

    public String getWorkName() {
        return base.toString();
    }

    public String getProgressName() {
        return baseProgress.toString();
    }

    public String getTempName() {
        return baseTmp.toString();
    }

    /**
     * Path is taken relative to the work directory and checked by getFile.
     */
    public void mkdirs(String path) throws Exception {
        getFile(path).mkdirs();
    }

    public void mkdirs(RavaFile toBase, String path) throws Exception {
        getFile(toBase, path).mkdirs();
    }

    @Override
    public String toString() {
        return "VOL: work='" + base + "'";
    }

    public String toStringTreeOld() {
        return toStringTree(base) + toStringTree(baseTmp) + toStringTree(baseProgress);
    }

    /**
     * Only WORK and COMMON can be listed.
     */
    public FileTreeDTO getFileTree(String from, String[][] jobFiles) throws RFException {

        RavaFile root = null;

        FileTreeDTO fileList = null;

        if ((from == null) || (isInUserDirectories(from) == false)) {
            throw new RFException(112000, new String[] { from });
        }

        switch (UserDirectories.valueOf(from.toUpperCase(Locale.ENGLISH))) {

        case WORK:
            root = base;
            break;

        case COMMON:
            root = commonBase;
            break;

        default:
            throw new RFException(112000, new String[] { from });

        }

        // Fetch files recursively
        try {
            fileList = FileTools.getFileTree(root);

        } catch (RFException e) {
            throw e;
        }

        return fileList;

    }

    public String toStringTree() {
        return FileTools.toRRDDTree(base.getFile()).dump();
    }

    public void printTree() {
        printTree(base);
        printTree(baseTmp);
        printTree(baseProgress);
    }

    private String toStringTree(RavaFile base) {
        File f = base.getFile();
        return FileTools.toStringTree(f);
    }

    private void printTree(RavaFile base) {
        File f = base.getFile();
        System.out.println(FileTools.toStringTree(f));
    }

    /**
     * Reads the whole work tree at once. See FileSummary for how unreadable entries appear.
     */
    public FileSummary getList() {
        File f = base.getFile();
        return new FileSummary(f);
    }

    /**
     * ? -- неизвестно
     * = -- то же самое.
     * + -- новый файл в удаленной, но не в нашей
     * - -- удаленный файл.
     * ≠ -- измененный файл.
     */

    public enum Mode {
        /**
         * toString wraps the symbol, e.g. MODIFIED prints as "[≠]".
         */
        UNKNOWN("?"), EQUAL("="), ADDED("+"), REMOVED("-"), MODIFIED("\u2260");

        private String name;

        Mode(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return "[" + name + "]";
        }
    }

    /**
     * A node is a directory exactly when children is non-null. An unreadable entry gets the name
     * "Unknown" and no children, so it counts as a file.
     */
    public static class FileSummary {
        private String name;
        public FileSummary[] children;
        private Mode mode = Mode.UNKNOWN;
        transient File f;

        /**
         * Builds a placeholder marked ADDED. It keeps only the name and whether it is a directory,
         * with no children and no File.
         */
        public FileSummary(FileSummary fs) {
            name = fs.name;
            if (fs.isDirectory()) {
                children = new FileSummary[0];
            }
            mode = Mode.ADDED;
        }

        public FileSummary(File f) {
            this.f = f;
            if (f.canRead()) {
                name = f.getName();
                if (f.isDirectory()) {
                    if (f.canRead()) {
                        File[] fa = f.listFiles();
                        children = new FileSummary[fa.length];
                        for (int i = 0; i < fa.length; i++) {
                            children[i] = new FileSummary(fa[i]);
                        }
                    } else {
                        children = new FileSummary[0];
                    }
                }
            } else {
                name = "Unknown";
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            buildStringTree(this, "", sb);
            return sb.toString();
        }

        public boolean isDirectory() {
            return children != null;
        }

        public String getName() {
            return name;
        }

        /**
         * Directories print "- name[mode]" and files "  name[mode]", each level four spaces
         * deeper. For example, a file in the root prints "      a.txt[?]".
         */
        private static void buildStringTree(FileSummary f, String prefix, StringBuilder sb) {
            sb.append(prefix);
            if (f.isDirectory()) {
                sb.append("- ");
                sb.append(f.getName());
                sb.append(f.mode);
                sb.append("\n");
                String subPrefix = prefix + "    ";
                for (int i = 0; i < f.children.length; i++) {
                    buildStringTree(f.children[i], subPrefix, sb);
                }
            } else {
                sb.append("  ");
                sb.append(f.getName());
                sb.append(f.mode);
                sb.append("\n");
            }
        }
    }
}
