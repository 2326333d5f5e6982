/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.sytaza.app.dms.layers.layer5.control;

public interface DMSProcess
{
}
