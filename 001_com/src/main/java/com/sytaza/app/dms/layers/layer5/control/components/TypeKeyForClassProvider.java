package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.cache.CacheProvider;

/**
 * This cache provider loads the type key for a class given by its key
 */
public class TypeKeyForClassProvider implements CacheProvider
{
    private Application app;

    /***
     * Creates a TypeKeyForClassProvider object
     * @param app The used application
     */
    public TypeKeyForClassProvider(Application app)
    {
        this.app = app;
    }

    /***
     * Loads the type key for the class key passed as an Integer
     */
    public Object load(Object key) throws Exception
    {
        // The key must be an Integer; it is passed on unchanged as the class key.
        Integer classKey = (Integer) key;

        LocalLayer5 layer = app.layer;
        return LocalLayer5.layer4.getDocumentModule().getTypeKeyForClass(app.session, classKey);
    }

}
