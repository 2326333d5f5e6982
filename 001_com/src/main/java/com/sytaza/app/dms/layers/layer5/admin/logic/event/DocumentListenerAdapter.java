/*
 * Lets a Swing document listener react to any edit through one method. Inserts, removals and
 * attribute changes all pass their event on unchanged to documentChanged, an empty hook that a
 * subclass overrides to act.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Sends every change of a document to documentChanged.
 */
public class DocumentListenerAdapter implements DocumentListener
{
    public void insertUpdate(DocumentEvent e)
    {
        documentChanged(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        documentChanged(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        documentChanged(e);
    }

    public void documentChanged(DocumentEvent e)
    {
    }
}
