/*
 * Orders sheets ascending by sheet number; both objects must implement SheetInterface.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.util.Comparator;

/**
 * Comparator between sheets
 *
 */
class SheetComp implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((SheetInterface) o1).getSheetNo() - ((SheetInterface) o2).getSheetNo();
    }
}
