/*
 * Declares what a criteria source supplies: SearchController concatenates getColumns and
 * getCriterias from all providers by position and calls clear to reset them.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.app.dms.layers.layer5.control.components.TypeListener;

public interface SearchCriteriaProvider extends TypeListener {

    // hakukriteereiden tunnisteet
    String[] getColumns();
    // hakuargumenttien arvot (järjestyksessä)
    Object[] getCriterias();
    void clear();
    boolean isAnd();
    
}
