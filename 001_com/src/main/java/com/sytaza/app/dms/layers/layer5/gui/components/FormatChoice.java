/*
 * Carries the result of FormatChooser: the chosen list entries, the state of the remember
 * checkbox, and whether the user cancelled.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

public class FormatChoice {
    public String[] selections;
    public boolean remember_decision;
    public boolean user_cancelled;

    public FormatChoice(String[] selections, boolean remember_decision, boolean user_cancelled) {
        this.selections = selections;
        this.remember_decision = remember_decision;
        this.user_cancelled = user_cancelled;
    }
}
