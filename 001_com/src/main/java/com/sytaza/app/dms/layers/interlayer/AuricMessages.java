/*
 * Adds nothing to RFMessages; it only gives this package its own subtype.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RFMessages;

public class AuricMessages extends RFMessages {
}
