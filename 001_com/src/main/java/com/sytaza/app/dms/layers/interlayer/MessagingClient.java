/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.sytaza.app.dms.layers.interlayer;

public class MessagingClient {

}
