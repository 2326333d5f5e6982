/*
 * A Swing text document that accepts only edits leaving text that parses as an int within
 * minvalue..maxvalue; any other edit is dropped without notice.
 */
package com.sytaza.util.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntDocument extends PlainDocument 
{
    protected int minvalue, maxvalue;
    public IntDocument() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
    public IntDocument(int minvalue, int maxvalue) {
        setRange(minvalue, maxvalue);
    }
    public void setRange(int minvalue, int maxvalue) {
        this.minvalue = minvalue;
        this.maxvalue = maxvalue;
    }

    public void insertString(int offs, String str, AttributeSet attributes)
		throws BadLocationException 
	{
        // The text the insert would produce is built and parsed first. With a range of 10..99,
        // typing "1" into an empty field gives 1, which is accepted because a lower bound above
        // zero still allows a shorter prefix.
        StringBuffer buf =
            new StringBuffer(getText(0, getLength())).insert(offs, str);
        try 
		{
            int i = Integer.parseInt(buf.toString());
            // partial input beyond a one-sided bound is allowed while typing
            if (maxvalue < 0 && i > maxvalue || minvalue > 0 && i < minvalue || i >= minvalue && i <= maxvalue)
                super.insertString(offs, str, attributes);
        }
        catch (NumberFormatException e) 
		{
        }
    }
    
    public void remove(int offs, int len) 
		throws BadLocationException 
	{
		// The removal is tried on a copy first; an out-of-range result clears the whole field, a
		// non-numeric result such as "-" keeps the text, and an empty result is allowed.
		String buf = getText(0, getLength()).substring(0,offs) +
			getText(0, getLength()).substring(offs+len);
        if( buf.length() > 0 )
        {
			try 
			{
				int i = Integer.parseInt(buf);
				if( i >= minvalue && i <= maxvalue )
					super.remove( offs, len );
				else
					super.remove( 0, getLength() );
			}
			catch (NumberFormatException e) 
			{
			}
        }
        else
			super.remove( offs, len );
	}
}
