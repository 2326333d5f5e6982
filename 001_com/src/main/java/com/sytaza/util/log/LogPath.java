/*
 * Supplies the name that selects a Log and the prefix put on each of its lines.
 */
package com.sytaza.util.log;

public interface LogPath
{
  String getLogPathName();
  String getLogPathPrefix();
}
