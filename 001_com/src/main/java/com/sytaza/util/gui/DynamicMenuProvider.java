/*
 * Supplies a RavaRavaDataData of menu content for a menu command and its metadata.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

public interface DynamicMenuProvider {

	public RavaRavaDataData getMenuRRDD(String menuCommand, RavaData meta);

}
