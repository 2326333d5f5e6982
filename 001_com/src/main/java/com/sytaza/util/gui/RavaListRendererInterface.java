/*
 * Maps a value to its rendered form of the same type.
 */
package com.sytaza.util.gui;

public interface RavaListRendererInterface<T>
{

   public T getRenderedValue(T obj);

}
