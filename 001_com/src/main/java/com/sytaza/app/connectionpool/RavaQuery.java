/*
 * Holds SQL text in a mutable buffer together with optional arguments. A non-null argument array
 * makes the query count as a prepared statement, and toString then merges the arguments into the
 * text through StringList. The PreparedStatement field is transient and is left out of
 * serialization.
 */
package com.sytaza.app.connectionpool;

import com.sytaza.util.text.StringList;

import java.io.Serializable;
import java.sql.PreparedStatement;

public class RavaQuery implements Serializable {
    private StringBuffer query;
    private Object[] args;
    public transient PreparedStatement pstmt;

    public RavaQuery(String query) {
        this.query = new StringBuffer(query);
    }

    /**
     * Keeps the caller's buffer itself, so append also changes that StringBuffer.
     */
    public RavaQuery(StringBuffer query) {
        this.query = query;
    }

    public RavaQuery(String query, Object[] args) {
        this(query);
        this.args = args;
    }

    public boolean isPreparedStatement() {
        return args != null;
    }

    public String toString() {
        if (args != null)
            return StringList.objectArrayToStringSQL(query.toString(), args);
        else
            return query.toString();
    }

    public void append(String s) {
        query.append(s);
    }

    public String getQueryString() {
        return query.toString();
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
