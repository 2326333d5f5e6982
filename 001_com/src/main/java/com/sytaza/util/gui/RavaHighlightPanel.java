/*
 * A vertical panel that only adds a title, which stays null when built without one.
 */
package com.sytaza.util.gui;

public class RavaHighlightPanel extends RavaVerticalPanel{
	private String title;
	public RavaHighlightPanel(String title){
		// Runs the no-argument constructor before storing the title.
		this();
		this.title =  title;
	}
	public RavaHighlightPanel(){}
	public String getTitle(){
		return title;
	}
}
