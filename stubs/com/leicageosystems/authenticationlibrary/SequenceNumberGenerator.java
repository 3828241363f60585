// Stand-in for the Leica Geosystems authentication library's request sequence counter.
package com.leicageosystems.authenticationlibrary;

public class SequenceNumberGenerator {
  private int next;

  public synchronized int getNextSequenceNumber() {
    int n = next;
    next = (next + 1) & 0xffff;
    return n;
  }
}
