/*
 * Wraps a TypeSearchPanel that lets the user pick a document type path. It is placed in a scroll
 * pane when the "use_tree" property is true, which is the default, and at the top otherwise. The
 * selected path flows out through docAssign and getSelectedType, which resolve it to a type key
 * through the mediator. Paths flow in through panelAssign and the setSelectedType overloads. A
 * SingleAccess guard and the ignoreEvents flag keep these programmatic path changes from being
 * reported back: while the flag is set, typeChanged does not call dfm.typeChanged.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.components.TypeListener;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.TypeDef;
import com.sytaza.app.dms.layers.layer5.gui.search.TypeSearchPanel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.threads.SingleAccess;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class DocTypePanel extends RavaPanel implements DocPanel, TypeListener {

    private TypeSearchPanel docTypeTree;
    private SingleAccess singleAccess;
    private DocFrameMediator dfm;
    /**
     * While true, typeChanged drops every event. It is raised only around programmatic calls to
     * setTypePath.
     */
    private boolean ignoreEvents = false;
    private boolean debug = com.sytaza.app.dms.DMSConstants.debug;

    public DocTypePanel(DocFrameMediator dfm) throws Exception {
        super();
        try {
            this.dfm = dfm;
            singleAccess = new SingleAccess();
            setLayout(new BorderLayout());
            // The panel passes itself as the TypeListener, so the tree's selection changes arrive
            // in typeChanged.
            docTypeTree = new TypeSearchPanel(this, dfm.getApplication(), dfm.getTriggerEvent());
            docTypeTree.setOpaque(false);
            this.setOpaque(false);
            ignoreEvents = false;
            if (DMSConstants.getBoolean(dfm.getApplication().uif.getProperty("use_tree"), true)) {
                JScrollPane jsp = new JScrollPane(docTypeTree);
                // A unit increment of 16 pixels per scroll step.
                jsp.getVerticalScrollBar().setUnitIncrement(16);
                jsp.setOpaque(false);
                add(jsp, BorderLayout.CENTER);
            } else {
                add(docTypeTree, BorderLayout.NORTH);
            }
        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown, so a failed
            // construction still reaches the caller.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void docAssign(Document d) {
        // With no selected path, the document is left unchanged rather than cleared.
        if (docTypeTree == null
                || docTypeTree.getTypeEvent() == null
                || docTypeTree.getTypeEvent().getTypePath() == null) {
            return;
        }
        d.setTypePath(docTypeTree.getTypeEvent().getTypePath());
        // The type key is looked up from the path by the mediator, so the path and the key always
        // come from the same selection.
        d.setType(dfm.getTypeKey(docTypeTree.getTypeEvent().getTypePath()));
    }

    @Override
    public void panelAssign(Document d) {
        // When begin() returns false, the document's path is not applied at all. Events raised by
        // setTypePath in the meantime are ignored.
        if (singleAccess.begin()) {
            ignoreEvents = true;
            String[] path = d.getTypePath();
            docTypeTree.setTypePath(path, true, false);
            ignoreEvents = false;
            singleAccess.end();
        }
    }

    public TypeDef getSelectedType() {
        if (docTypeTree.getTypeEvent() == null) {
            return null;
        }
        if (docTypeTree.getTypeEvent().getTypePath() == null) {
            return null;
        }
        return new TypeDef(dfm.getApplication(),
                docTypeTree.getTypeEvent().getTypePath(),
                dfm.getTypeKey(docTypeTree.getTypeEvent().getTypePath()));
    }

    /**
     * Return: false if the type path cannot be set
     */
    public boolean setSelectedType(TypeDef typeDef, boolean fireEvent) {
        return setSelectedType(typeDef, fireEvent, false);
    }

    /**
     * fireEvent false suppresses the resulting typeChanged callback. forceEvent is passed on to
     * setTypePath. The method returns false only when setTypePath reports failure, and returns
     * true when begin() returns false and nothing was set.
     */
    public boolean setSelectedType(TypeDef typeDef, boolean fireEvent, boolean forceEvent) {
        if (singleAccess.begin()) {
            ignoreEvents = !fireEvent;
            boolean ok = docTypeTree.setTypePath(typeDef.getTypePath(), true, forceEvent);
            ignoreEvents = false;
            singleAccess.end();
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public boolean setSelectedType(TypeDef typeDef) {
        return setSelectedType(typeDef, true);
    }

    /**
     * Builds a TypeDef from the key alone, so the path is derived by TypeDef before it is set.
     */
    public boolean setSelectedType(int typeKey, boolean fireEvent) {
        TypeDef type = new TypeDef(dfm.getApplication(), typeKey);
        return setSelectedType(type, fireEvent);
    }

    public boolean setSelectedType(int typeKey) {
        TypeDef type = new TypeDef(dfm.getApplication(), typeKey);
        return setSelectedType(type, true);

    }

    @Override
    public void typeChanged(TypeEvent te) {
        if (ignoreEvents) {
            return;
        }
        // Forced events skip the guard and never call end(). Unforced events hold the guard around
        // dfm.typeChanged, so any nested unforced event raised during that call is dropped.
        if (te.force || singleAccess.begin()) {
            dfm.typeChanged(te.force);
            if (!te.force) {
                singleAccess.end();
            }
        }
    }

    public void disableAll(boolean disable) {
        docTypeTree.setEnabled(!disable);
    }

    public void scrollTree() {
        docTypeTree.scrollTreeToSelected();
    }

}
