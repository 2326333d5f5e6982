package com.sytaza.util.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Integer textfield with negate option and max,min int value. The document rejects
 * input that would not parse as an integer.
 *
 */
public class RavaIntField extends JTextField{
	boolean mynegate;
	int minValue,maxValue;
	public RavaIntField(){this(10);}
	public RavaIntField(int cols){
		this(cols, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}
	public RavaIntField(int cols, int minValue, int maxValue){
		super(cols);
		// The initial text is 0 clamped into the range, e.g. minValue 5 shows "5".
		int i=0;
		if(i<minValue)i=minValue;
		if(i>maxValue)i=maxValue;
		setText(""+i);
		mynegate=false;
		this.minValue=minValue;
		this.maxValue=maxValue;
		setOpaque(false);
	}

	/**
	 * Create the document type that only accepts text parsing as an integer.
	 * See ravafix() for checking the value against min,max.
	 */
	protected Document createDefaultModel(){
		// The JTextField constructor installs this, so the first setText already passes the
		// integer check.
		return new IntDocument();
	}
	/**
	 * Negates and clamps the result into minValue..maxValue, e.g. 7 with minValue -5 becomes -5;
	 * unparsable text becomes "0". A leading minus cannot be typed, so negatives come through
	 * here.
	 */
	public void ravanegate(){
		int i=0;
		mynegate=true;
		try{
			i=Integer.parseInt(getText());
			if(-i < minValue)i=-minValue;
			if(-i > maxValue)i=-maxValue;
			setText( Integer.toString(-i));
		}
		catch(NumberFormatException ne){
			setText( Integer.toString(-i));
		}
		mynegate=false;
	}

	/**
	 * Return value is true if the text is a legal integer within the maximum and minimum values of the field.
	 * See getParsed() for getting the parsed value.
	 */
	public boolean ravafix(){
		boolean ret=false;
		try{
			int i = Integer.parseInt(getText());
			if(i < minValue || i > maxValue)return false;
			ret=true;

		} catch(NumberFormatException e){
		}
		return ret;
	}


	private class IntDocument extends PlainDocument{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException{
			if(str == null){
				return;
			}
			String oldString = getText(0,getLength());
			// The whole resulting text must parse, so a lone "-", letters or values past the int
			// range are dropped silently. Removals are not checked and can leave "" or "-".
			String newString = oldString.substring(0,offs) + str + oldString.substring(offs);
			try{
				Integer.parseInt(newString);
				super.insertString(offs,str,a);
			}
			catch(NumberFormatException e){
			}
		}
	}

/**
 * return the value if it seems like there is an actual value. Note that this value is not checked against min
 * and max value - however it should be a numeric due to the validation on integer type.
 *
 */
	public String getParsed(){
	    // Returns the canonical form, e.g. "007" gives "7"; min and max are not applied.
	    if(getText()==null) return null;
	    String s=getText().trim();
	    if(s.length()==0) return null;
	    try{
		return ""+Integer.parseInt(s);
	    } catch(Exception e){
		return null;
	    }
	}
}
