/*
 * Gives each trigger document a thumbnail built from the first of its files whose name ends in
 * .jpg, .jpeg, .gif or .png, ignoring case. The image is scaled with the "size" parameter, which
 * defaults to 128, and its bytes become the document's thumbnailData. When the action runs on the
 * server, the file name is resolved against the temp directory first and the work directory
 * second. An unreadable image either skips to that document's next file, when "ignore_error" is
 * true, or ends the whole operation.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.threads.OperationListener;

import java.io.File;
import java.util.Vector;

import solrivex.util.BuffImage;
import solrivex.util.Log;

public class ThumbnailPlugin extends AuricPlugin {
    @Override
    public void doOp(PluginData pd, OperationListener ol) throws Exception {

        DocumentData[] dds = apd.getDocumentDatas();

        String ssize = getParam("size");
        // A size given as a non-numeric string throws NumberFormatException out of doOp before any
        // document is handled.
        int size = 128;

        if (ssize != null) {
            size = Integer.parseInt(ssize);

        }

        for (DocumentData dd : dds) {

            // Documents without a file group get no thumbnail.
            if (dd.files != null) {

                Vector<RavaFileGroup.SingleFile> fileList = new Vector<RavaFileGroup.SingleFile>();
                dd.files.getFiles(fileList);
                dd.dumpFiles();

                for (RavaFileGroup.SingleFile singleFile : fileList) {

                    try {
                        // The file name is the SingleFile's string form, so "PHOTO.JPG" matches
                        // through lowerName.
                        String fileName = singleFile + "";
                        String lowerName = fileName.toLowerCase();
                        if (lowerName.endsWith(".jpg") ||
                            lowerName.endsWith(".jpeg") ||
                            lowerName.endsWith(".gif") ||
                            lowerName.endsWith(".png")) {

                            String file = fileName;

                            int location =
                                    apd.getActionTrigger().runAtLocation;

                            File localFile = new File(file);
                            // on the file server, look in the tmp dir first, then in the work dir
                            if (location == RavaFileGroup.SERVER) {

                                RavaFileBase base = new RavaFileBase(pm.getTmpDir(
                                        sh, 2));
                                file = base.getFile(fileName).getCanonicalPath();

                                localFile = new File(file);
                                if (!localFile.exists()) {
                                    base = new RavaFileBase(pm.getWorkDir(sh,
                                            2));
                                    file = base.getFile(fileName).getCanonicalPath();
                                    localFile = new File(file);
                                }

                                Log.log(
                                        "ThumbnailPlugin", 10,
                                        "THUMBNAIL FILE SERVER: " + file);
                            }

                            BuffImage image = new BuffImage(new File(file));
                            image.scale(size);

                            RavaBinaryData data = new RavaBinaryData(fileName,
                                    image.getBytes());

                            // Only the value of the RavaBinaryData, built from the original name
                            // and the scaled bytes, is kept on the document.
                            dd.thumbnailData = data.getValue();

                            // Leaving the loop here means later images in the same document are
                            // never looked at.
                            break;
                        }
                    } catch (BuffImage.ImageReadException birra) {
                        // "ignore_error" is read with a default of false. When it is true,
                        // continue tries the next file of the same document, so a later image can
                        // still supply the thumbnail.
                        String ignoreValue = getParam("ignore_error");

                        if (ignoreValue != null && DMSConstants.stringToBoolean(ignoreValue,
                                false)) {
                            continue;
                        }

                        throw birra;
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return "ThumbnailPlugin";
    }

    @Override
    public String getDescription() {
        return "ThumbnailPlugin";
    }

}
