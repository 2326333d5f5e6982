package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.util.RFException;

import java.awt.Color;

/**
 * This interface is preferably intended for anybody to change his status bar 
 * in a very simple uniform basis.
 */
public interface StatusBarInterface {

	/**
	 * Sets the default status.
	 */
	public void setStatus();

	/**
	 * Sets status.
	 * @param status	
	 */
	public void setStatus(int status);

	/**
	 * Sets status with given <code>message</code>.
	 * @param message	
	 */
	public void setStatus(String message);

	/**
	 * Sets status with given <code>message</code>.
	 * @param message
	 * @param save
	 */
	public void setStatus(String message, boolean save);

	/**
	 * Sets status with given <code>status</code> and <code>message</code>.
	 * @param status
	 * @param message
	 */
	public void setStatus(int status, String message);

	/**
	 * Sets status with given <code>status</code> and <code>message</code>.
	 * @param status
	 * @param message
	 * @param save
	 */
	public void setStatus(int status, String message, boolean save);

	/**
	 * Sets status with given <code>status</code>, <code>message</code> and <code>exception</code>.
	 * @param status
	 * @param message
	 * @param exception
	 */
	public void setStatus(int status, String message, RFException exception);

	/**
	 * Sets status with given <code>status</code>, <code>message</code> and <code>exception</code>.
	 * @param status
	 * @param message
	 * @param exception
	 * @param save
	 */
	public void setStatus(int status, String message, RFException exception, boolean save);
	
	public static final Color background = new Color(0,0,0);
	public static final Color defaultcolor = new Color(0xc4,0xc4,0xc4);

	/**
	 * Look and feel icon keys, indexed by status.
	 */
	public static final String icon[] = {"OptionPane.informationIcon",
									 "OptionPane.informationIcon",
									 "OptionPane.warningIcon",
									 "OptionPane.errorIcon"};

	/**
	 * Colors, indexed by status.
	 */
	public static final java.awt.Color[] color = {new Color(0x7f,0x7f,0xff),
											 new Color(0xc4,0xc4,0xc4),
											 new Color(0xff,0xff,0),
											 new Color(0xff,0,0)};

	/**
	 * Status codes run from 0 to 3 and are used as array indexes. A value outside this range has
	 * no icon or color.
	 */
	public static final int STATUS_OK      = 0x0;
	
	public static final int STATUS_INFO    = 0x1;

	public static final int STATUS_WARNING = 0x2;

	public static final int STATUS_ERROR   = 0x3;
	
}
