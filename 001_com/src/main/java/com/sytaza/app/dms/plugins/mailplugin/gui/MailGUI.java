/*
 * Declares a mail editor window contract: show a MailInformation, read the edited result back,
 * register action listeners, and raise information or confirmation dialogs.
 */
package com.sytaza.app.dms.plugins.mailplugin.gui;

import com.sytaza.app.dms.layers.interlayer.MailInformation;

import java.awt.event.ActionListener;

public interface MailGUI{

    public void showMail(MailInformation mailinfo);
    public MailInformation getMail();
    public void addActionListener(ActionListener al);
    public void removeActionListener();
    public void makeInfoBanner(String message, String title);
    public int makeConfirmBanner(String message, String title, int confirm_mode);
}
