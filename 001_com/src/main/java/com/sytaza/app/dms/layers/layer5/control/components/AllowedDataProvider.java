package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.cache.CacheProvider;

/**
 * This cache provider loads the allowed data which can be used with search commands on the given type
 */
public class AllowedDataProvider implements CacheProvider
{
    private Application application;

    public AllowedDataProvider(Application application)
    {
        this.application = application;
    }

    /**
     * Loads the data 
     * @param key the type key as an Integer
     */
    public Object load(Object key) throws Exception
    {
        // The key must be an Integer; anything else throws ClassCastException and null throws
        // NullPointerException, both reaching the cache caller.
        int typeKey = ((Integer) key).intValue();
        return getAllowedDatasForType(typeKey);
    }

    /**
     * gets the allowed data for the given type
     * **/
    private String[] getAllowedDatasForType(int typeKey)
    {
        try
        {
            LocalLayer5 layer = application.layer;

            // Type 42, for example, gives the filter string "[{key}]42".
            SearchField[] fields = LocalLayer5.layer4.getSearchModule().getSelectedSearchableCustomFields(application.session, null, new String[]
            { "[{key}]" + typeKey }, 0);
            // Returns null when no fields come back; an exception is passed on to the caller.
            if (fields == null) { return null; }
            String[] ret = new String[fields.length];
            for (int x = 0; x < fields.length; x++)
            {
                ret[x] = fields[x].getUiName();
            }
            return ret;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
