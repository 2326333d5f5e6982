/*
 * Panel contract: docAssign copies panel edits into a Document; panelAssign loads a Document into
 * the panel.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;

public interface DocPanel
{
  public void docAssign(Document d) throws Exception;
  public void panelAssign(Document d);
}
