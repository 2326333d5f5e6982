/*
 * Serializable holder of a client description, a database ID and the available client and role
 * names.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class ClientInfo implements Serializable {
  public String clientDescription, databaseID;
  public String[] availableClients, availableRoles;
}
