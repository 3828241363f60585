// Stand-in for the MxDraw CAD engine's resource ids: as with a library's R in an app build, its
// app_name is the app's own string.
package com.MxDraw;

public final class R {

  private R() {
  }

  public static final class string {
    public static final int app_name = com.alpha.surpro.R.string.app_name;

    private string() {
    }
  }
}
