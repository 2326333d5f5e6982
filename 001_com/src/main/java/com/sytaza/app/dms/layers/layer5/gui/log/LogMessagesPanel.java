package com.sytaza.app.dms.layers.layer5.gui.log;

import com.sytaza.app.dms.layers.layer5.loader.Application;

// Opens the log tool for an application when created.
public class LogMessagesPanel
{
    protected Application app;
    
    public LogMessagesPanel(Application app)
    {
        this.app = app;
        showLogMessagesPanel(this.app);
    }
    
    //Opens the log messages tool.
    public void showLogMessagesPanel(Application app)
    {
        // Every call creates a new LogTool and keeps no reference to it.
        new LogTool(app);
    }
}
