/*
 * Holds a DocConfig, two string arrays and a group name, set together by the four-argument
 * constructor and read through getters. The no-argument constructor leaves all four null, and the
 * getters return the stored arrays themselves, so changes made through them show here.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocConfig;

public class MultisheetProviderData {
    private String[] names;
    private DocConfig config;
    private String[] filters;
    private String groupName;

    public MultisheetProviderData() {
    }

    public MultisheetProviderData(DocConfig config, String[] filters, String[] names, String groupName) {
        this.config = config;
        this.filters = filters;
        this.names = names;
        this.groupName = groupName;
    }

    public DocConfig getConfig() {
        return config;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getFilters() {
        return filters;
    }

    public String getGroupName() {
        return groupName;
    }
}
