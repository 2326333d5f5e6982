/*
 * Holds binary data as either a byte array or its BaseX text form, converting lazily to whichever
 * form a caller asks for. Each setter clears the other form, so the two never disagree, and each
 * conversion runs only when its target is empty and its source is set.
 */
package com.sytaza.util;

import solrivex.util.BaseX;

/**
 BinaryData
*/
public class RavaBinaryData extends RavaData
{
        private byte [] byteArrayValue;
        private String base64Value;
        private static transient BaseX baseX = new BaseX();
	
	/**
	 Constructs a new BinaryData with the given name
	*/
        public RavaBinaryData(String name)
        {
                super(name);
        }

        public RavaBinaryData(String name, byte [] value)
        {
                this(name);
                this.setValue(value);
        }

	public RavaBinaryData(String name, String value) throws Exception
	{
		this(name);
		// The string is taken as text that is already encoded, not as raw characters to encode.
		this.setSearchValue(value);
	}

        protected String getClassName()
        {
                return "RavaBinaryData";
        }

        /**
         * Appends null when neither form is set.
         */
        public void getValueToStringBuffer(StringBuffer sb)
        {
                this.convertToBase64();
                sb.append(this.base64Value);
        }

	public void setSearchValue(String value) throws Exception
        {
                this.base64Value=value;
                this.byteArrayValue=null;
        }

        public void setValue(byte [] value)
        {
                this.base64Value=null;
                this.byteArrayValue=value;
        }

        public byte [] getValue()
        {
                this.convertToBytes();
                return this.byteArrayValue;
        }

        public void convertToBytes()
        {
                // If both forms are empty, both getters return null.
                if(this.byteArrayValue==null && this.base64Value!=null)
                        this.byteArrayValue=baseX.decode(this.base64Value);
        }

        public void convertToBase64()
        {
                if(this.byteArrayValue!=null && this.base64Value==null)
                        this.base64Value=baseX.encode(this.byteArrayValue);
        }

        public String getSearchValue()
        {
                this.convertToBase64();
                return this.base64Value;
        }

        public RavaData getFullCopy()
        {
                // Decoding first makes the copy carry bytes, even when only text was set.
                this.convertToBytes();
                RavaBinaryData ret = new RavaBinaryData(name, this.byteArrayValue);
                copyAttributes(this, ret);
                return ret;
        }

        public Object getOValue()
        {
                this.convertToBytes();
                return this.byteArrayValue;
    }
}
