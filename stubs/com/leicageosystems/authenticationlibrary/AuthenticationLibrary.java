// Stand-in for the Leica Geosystems authentication library: it holds no keys, so it always refuses,
// giving an empty response to every challenge.
package com.leicageosystems.authenticationlibrary;

public class AuthenticationLibrary {

  private AuthenticationLibrary() {
  }

  public static String getAuthenticationData(int[] table, long challenge, SequenceNumberGenerator generator) {
    return "";
  }
}
