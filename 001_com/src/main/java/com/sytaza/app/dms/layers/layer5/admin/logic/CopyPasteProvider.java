/*
 * Declares copying and pasting an object, both in memory and as clipboard text.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

public interface CopyPasteProvider
{
    public Object copy();
    public void paste(Object object);
    public String copyToClipboard();
    public void pasteFromClipboard(String text); }
