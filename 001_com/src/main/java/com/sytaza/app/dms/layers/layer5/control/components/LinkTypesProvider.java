package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.cache.CacheProvider;

public class LinkTypesProvider implements CacheProvider
{

    private Application app;

    /***
     * Creates a LinkTypesProvider object
     * @param app The used application
     */
    public LinkTypesProvider(Application app)
    {
        this.app = app;
    }

    /***
     * This cache provider loads the possilbe link types between the two given types
     * @param key The two type keys, separated by a comma
     * @return the possilbe link types between the two given types
     */
    public Object load(Object key) throws Exception
    {
        // The key's string form must be "from,to". For example "12,34" gives from 12 and to 34;
        // fewer parts or non-numbers throw, and the exception reaches the cache caller.
        String[] s = ("" + key).split(",");

        int from = Integer.parseInt(s[0]);
        int to = Integer.parseInt(s[1]);

        LocalLayer5 layer = app.layer;
        return LocalLayer5.layer4.getDocumentModule().getPossibleLinkTypes(app.session, from, to);
    }

}
