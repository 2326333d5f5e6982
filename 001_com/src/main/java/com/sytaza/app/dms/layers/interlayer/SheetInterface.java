package com.sytaza.app.dms.layers.interlayer;

/**
 * Interface for sheet information
 *
 */
interface SheetInterface {

    /**
     * Sort key used by SheetComp.
     */
    int getSheetNo();

}
