package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * Passes the sequence on as the only argument to DMSException.
 */
public class SequenceException extends DMSException implements Serializable {

    /**
     * Constructor for the SequenceException object
     *
     * @param sequence  The sequence
     */
    public SequenceException(String sequence) {
        super(sequence);
    }
}
