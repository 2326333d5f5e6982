/*
 * Base for layers: keeps a shared AuricIniReader for subclasses and writes log and error messages,
 * quoted and tagged, to standard output.
 */
package com.sytaza.app.dms.layers;

import com.sytaza.app.dms.AuricIniReader;
import com.sytaza.app.dms.layers.interfaces.LayerInterface;

public abstract class AbstractLayer implements LayerInterface {
    public AuricIniReader air;

    public AbstractLayer(AuricIniReader air) {
        this.air = air;
    }
    
    public void log(String l) {
        System.out.println("(LOG:) '"+l+"'");
    }
    
    public void logError(String l) {
        System.out.println("(ERR:) '"+l+"'");
    }
    
}
