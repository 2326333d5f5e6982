/*
 * Supplies document keys as an enumeration and offers a stop call.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.util.Enumeration;

public interface DocKeyProvider
{
    public Enumeration keys() throws TransactionException, Exception;

    public void stop();

}
