package com.sytaza.app.auric.special_objects;

/**
 * A listener the server's document module keeps (AuricModule.registerAuricObjectListener).
 */
public interface AuricObjectListener
{
}
