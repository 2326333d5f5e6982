/*
 * Carries a command's arguments and later either its result or its exception, and setting either
 * one drops the arguments. getResult rethrows a stored exception or returns the result, first
 * calling setClientTrace on whichever of the two is an RFException.
 */
package com.sytaza.app.framework.ascopy;

import com.sytaza.util.RFException;
import com.sytaza.util.threads.ThreadCommand;

import java.io.Serializable;

public class Vessel extends ThreadCommand implements Serializable {

    protected Object [] args;

    public Vessel(Object [] args) {
        this.args = args;
    }
    
    public Object [] getArgs() {
        return args;
    }

    public void setResult(Object result) {
        this.result = result;
        args = null;
    }

    public void setException(Exception e) {
        this.exception = e;
        args = null;
    }

    /**
     * A stored exception takes precedence, so the result is only returned when no exception was
     * set.
     */
    public Object getResult() throws Exception {
        if (exception != null) {
            if (RFException.class.isAssignableFrom(exception.getClass())) {
                ((RFException) exception).setClientTrace();
            }
            throw exception;
        }
        if (result != null && RFException.class.isAssignableFrom(result.getClass())) {
            ((RFException) result).setClientTrace();
        }
        return result;
    }

    private Object result;

    private Exception exception;
}
