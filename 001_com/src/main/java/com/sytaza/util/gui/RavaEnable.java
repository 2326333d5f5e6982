package com.sytaza.util.gui;

/**
 * This interface represents ability to initialize/enable some value.
 *
 */
public interface RavaEnable
{
    public void enable(String opt);
    
    /**
     * Global switch that allows disabling the editable parts of the GUI.
     */
    public final static class GlobalDisable
    {
		/**
		 * One flag shared by the whole JVM. The default of false leaves editing enabled.
		 */
		private static boolean GLOBAL_EDIT_DISABLE = false;
        
        public static void setGlobalDisable(boolean b)
        {
           GLOBAL_EDIT_DISABLE=b;
        }
        
        public static boolean isGloballyDisabled()
        {
           return GLOBAL_EDIT_DISABLE;
        }	
    };
	
}
