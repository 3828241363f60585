// Stand-in for the MxDraw CAD engine's drawing database.
package com.MxDraw;

public class McDbDatabase {

  public McDbBlockTable getBlockTable() {
    return new McDbBlockTable();
  }
}
