/*
 * Receives start, count, stop and clear notifications while something is counted.
 */
package com.sytaza.app.dms.layers.layer5.control;

public interface CountListener
{
    public void startCounting();

    public void setCount(int count);

    public void stopCounting();

    public void clear();
}
