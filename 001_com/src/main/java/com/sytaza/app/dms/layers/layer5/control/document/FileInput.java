/*
 * Defines a source that supplies a single input file as a RavaFile.
 */
package com.sytaza.app.dms.layers.layer5.control.document;

import com.sytaza.util.filesystem.RavaFile;

public interface FileInput {

    public RavaFile inputFile();
}
