package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import java.util.EventListener;

/**
 * Callbacks for a confirmed or cancelled document dialog; the implementations shown return false
 * when the operation fails.
 */
public interface DocEventListener
    extends EventListener {
    
    
    public boolean ok(DocEvent e);

    public boolean cancel(DocEvent e);

    
     
}
