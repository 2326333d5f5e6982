package com.sytaza.app.dms.layers.layer5.gui.components;

import javax.swing.JPanel;

/**
 * Generic Panel
 */
public abstract class Panel extends JPanel {}
