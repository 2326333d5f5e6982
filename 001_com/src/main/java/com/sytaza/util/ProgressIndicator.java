/*
 * Lets a caller set a progress maximum and the current value.
 */
package com.sytaza.util;

public interface ProgressIndicator
{
        public void setMaximum( int i) throws Exception;

        public void setValue(int i);
}
