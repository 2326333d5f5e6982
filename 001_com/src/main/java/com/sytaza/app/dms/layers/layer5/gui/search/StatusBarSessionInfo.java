/*
 * Builds a status-bar label once, from the session's login, database ID, a version constant and
 * the client route; the tooltip repeats the full text. The label is not updated afterwards.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.layer5.control.search.StatusInfoProvider;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.text.StringList;

public class StatusBarSessionInfo implements StatusInfoProvider {

    private RavaLabel label;
    private SessionInfo session;

    public StatusBarSessionInfo(SessionInfo session) {
        this.session=session;
        label=new RavaLabel(session.user.userLogin+", "+session.databaseID+", "+DMSConstants.AURIC_VERSION+", "+StringList.arrayToString(session.clientRoute));
        label.setToolTip(label.getText());
    }

    public RavaLabel getInfoComponent() {
        return label;
    }
    
}
