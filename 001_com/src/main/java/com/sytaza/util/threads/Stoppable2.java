package com.sytaza.util.threads;

import java.io.IOException;

/**
 * This interface allows Enumeration-like objects to be stopped
 */
public interface Stoppable2
{
	/**
	 * Non-remote counterpart of Stoppable, failing with IOException instead.
	 */
	public void stop() throws IOException;

    /**
     * Size is a long here, unlike the int of Stoppable.
     */
    public    long getSize() throws IOException;

}
