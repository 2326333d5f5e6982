package com.sytaza.app.dms.layers.layer5.control.components;

/**
 * Dieses Interface muss von einer Komponente implementiert werden, die an einer mediatorweiten Auswahl von Typen
 * interessiert ist. Der Typ ist im TypeEvent enthalten. 
 *
 * @see TypeEvent
 */
public interface TypeListener
{
    /**
     * Die NEUE Typelection teilt Ihnen diesen typeChanged mit.
     */
    public void typeChanged(TypeEvent te);
}
