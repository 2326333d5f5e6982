/*
 * A Metal look-and-feel theme that fixes its primary and secondary palette and uses small fonts.
 * Each getter builds a new resource object on every call.
 */
package com.sytaza.util.gui;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

public class RavaMetalTheme extends MetalTheme
{
	public String getName()
	{ return "RavaMetalTheme"; }

	protected ColorUIResource getPrimary1()
	{ return new ColorUIResource(0x000000); }

	protected ColorUIResource getPrimary2()
	{ return new ColorUIResource(0x945a9c); }

	protected ColorUIResource getPrimary3()
	{ return new ColorUIResource(0x94ade7); }

	protected ColorUIResource getSecondary1()
	{ return new ColorUIResource(0x000000); }

	protected ColorUIResource getSecondary2()
	{ return new ColorUIResource(0x886700); }

	protected ColorUIResource getSecondary3()
	{ return new ColorUIResource(0xffce00); }

	/**
	 * Controls use a bold 8-point sans serif face; system, user and menu text use plain 8-point
	 * Helvetica, and window titles and sub text use italic 10-point Helvetica.
	 */
	public FontUIResource getControlTextFont()
	{ return new FontUIResource("sansserif", Font.BOLD, 8); }

	public FontUIResource getSystemTextFont()
	{ return new FontUIResource("helvetica", Font.PLAIN, 8); }

	public FontUIResource getUserTextFont()
	{ return new FontUIResource("helvetica", Font.PLAIN, 8); }

	public FontUIResource getMenuTextFont()
	{ return new FontUIResource("helvetica", Font.PLAIN, 8); }

	public FontUIResource getWindowTitleFont()
	{ return new FontUIResource("helvetica", Font.ITALIC, 10); }

	public FontUIResource getSubTextFont()
	{ return new FontUIResource("helvetica", Font.ITALIC, 10); }
}
