package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.SingleAccess;

import java.util.Vector;

/**
 * The default implementation of a mediator
 */
public class DefaultMediator implements TypeListener
{
    /**
     * The last type event
     */
    protected TypeEvent  lastTypeEvent;
    
    /**
     * The application
     */
    public Application   application;

    /**
     * A single access to synchronize actions
     */
    protected SingleAccess single;

    /**
     * The semaphor which determines is the selected type is valid
     */
    protected Semaphore  typeValid;

    /**
     * Sync.
     */
    protected Semaphore  sem;

    /**
     * The semaphor which determines if the type is currently changing
     */
    protected Semaphore  typeChanging;

    /**
     * The type listeners
     */
    protected Vector     typeListeners;
    
    /**
     * Shows some debugging infos
     */
    private boolean     debug = false;

    /**
     * creates a instance of this class
     */
    public DefaultMediator(Application app)
    {
        application = app;
        single = new SingleAccess();
        typeValid = new Semaphore("DefaultMediator type valid");
        sem = new Semaphore("DefaultMediator");
        typeChanging = new Semaphore("DefaultMediator type changing");
        typeListeners = new Vector();
    }

    /**
     * The type changed. If the event carries no searchable fields, it is sent to all listeners.
     * @see com.sytaza.app.dms.layers.layer5.control.components.TypeListener#typeChanged(com.sytaza.app.dms.layers.layer5.control.components.TypeEvent)
     */
    public void typeChanged(TypeEvent te)
    {
        // Only events without searchable fields are broadcast; events that carry fields stop here.
        if (te == null) { return; }
        if(debug) System.out.println("[DefaultMediator] Type changed.");
        
        if (te.getSearchableFields() == null)
        {
            if(debug) System.out.println("[DefaultMediator] search fields was null.");
            sendType(te);
        }
        if(debug) System.out.println("[DefaultMediator] search fields not null.");
    }

    /**
     * Add a new listener to receive type changes 
     */
    public void addTypeListener(TypeListener typeListener)
    {
        // A new listener at once receives the last event, which is null before any type is sent.
        // Holding typeChanging keeps that call from interleaving with a broadcast.
        typeListeners.addElement(typeListener);
        if(debug) System.out.println("[DefaultMediator] TypeListener added.");
        typeChanging.P();
        try
        {
            typeListener.typeChanged(lastTypeEvent);
        } finally
        {
            typeChanging.V();
        }
    }

    /**
     * Removes a TypeListener 
     */
    public void removeTypeListener(TypeListener typeListener)
    {
        typeListeners.removeElement(typeListener);
    }

    /**
     * Informs all listeners that the type changed
     */
    protected void sendType(TypeEvent te)
    {
        if(debug) System.out.println("[DefaultMediator] sending type...");
        // Paired with the sem.V() at the start of sentTypeWithoutNewThread; together they bracket
        // entry into delivery.
        sem.P();
        sentTypeWithoutNewThread(te);
    }

    /**
     * Notifies all listeners that the type changed
     */
    protected void sentTypeWithoutNewThread(TypeEvent te)
    {
        sem.V();
        // Delivery runs only when single.begin() returns true; otherwise this event is not
        // delivered by this call.
        if (single.begin())
        {
            typeValid.P();
            // The cursor is set false for the whole delivery and restored to true afterwards.
            application.uif.setCursor(false);
            if(debug) System.out.println("[DefaultMediator] sending type event: " + te);
            sentTypeEvent(te);
            typeValid.V();
            application.uif.setCursor(true);
            single.end();
        }
    }
    
    /**
     * Sends the new type to all listeners
     * @param te
     */
    protected void sentTypeEvent(TypeEvent te)
    {
        typeChanging.P();
        // lastTypeEvent is updated before notifying, so listeners added later get this event.
        lastTypeEvent = te;
        for (int i = 0; i < typeListeners.size(); i++)
        {
            // Each listener is isolated, so one that throws does not stop the rest from being
            // notified.
            try
            {
                TypeListener tl = (TypeListener) typeListeners.elementAt(i);
                tl.typeChanged(te);
            } catch (Exception e)
            {
                System.err.println("Error setting type at component mediator.");
            }
        }
        typeChanging.V();
    }
}
