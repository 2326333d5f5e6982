package com.sytaza.app.dms.layers.interfaces;

/**
 * The client layer.
 */
public interface Layer5 extends LayerInterface
{
}
