/*
 * Search field defined by an index into the DMSConstants tables. The constructor clamps the index
 * and caches the editable, searchable and multi-value flags. Search type, UI name, label and TB
 * name are all looked up from the tables at that same index, and isEditable adds a few fixed
 * exceptions before deferring to SearchField.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;

import java.io.Serializable;

public class BasicSearchField extends SearchField implements Serializable {
    private int criteriaKey;
    public boolean openInNew;
    
    public BasicSearchField(int criteriaKey, boolean required) {
        // Only SEARCH_GUI_NAME's length is checked, so a key of 999 or -1 becomes 0.
        // SEARCH_TYPE_OF_DATA must be at least as long for getSearchType to stay in range.
        if(criteriaKey < 0 || criteriaKey >= DMSConstants.SEARCH_GUI_NAME.length) {
            criteriaKey = 0;
        }
        this.criteriaKey = criteriaKey;
        this.required = required;
        this.isEditable = DMSConstants.isEditable(criteriaKey);
        this.isSearchable = DMSConstants.isSearchable(criteriaKey);
        this.multiValue = DMSConstants.isMultiValue(criteriaKey);
    }

    @Override
    public int getSearchType() {
        return DMSConstants.SEARCH_TYPE_OF_DATA[criteriaKey];
    }

    @Override
    public String getUiName() {
        return DMSConstants.SEARCH_GUI_NAME[criteriaKey];
    }

    @Override
    public String getLabel() {
        return getUiName();
    }

    @Override
    public String getTBName() {
        return getUiName();
    }
    
    @Override
    public boolean isEditable(int type) {
        // Fixed cases: type 2 is editable for keys 0, 3 and 33, and type 4 for key 3; every other
        // pair falls back to the superclass answer.
        if(type==2 && criteriaKey==0) {
            return true;
        }
        if(type==2 && criteriaKey==3) {
            return true;
        }
        if(type==2 && criteriaKey==33) {
            return true;
        }
        if(type==4 && criteriaKey==3) {
            return true;
        }
        return super.isEditable(type);
    }
}
