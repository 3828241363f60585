// Stand-in for the MxDraw CAD engine's interactive point prompt: waits on the engine thread for the next
// tap on the drawing view and gives the point of the drawing under it (x, y and height).
package com.MxDraw;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class MrxDbgUiPrPoint {
  private static final SynchronousQueue<double[]> taps = new SynchronousQueue<>();
  private static volatile boolean waiting;
  private McGePoint3d value = new McGePoint3d();

  static boolean offer(double[] doc) {
    return waiting && taps.offer(doc);
  }

  /** Ends a waiting prompt without a point, as the engine does for an empty command line. */
  static void cancel() {
    if (waiting) {
      taps.offer(new double[0]);
    }
  }

  public void setOffsetInputPostion(boolean offset) {
  }

  public void setToucheType(long type) {
  }

  /** 1 when a point was picked, 0 when the prompt ended without one (cancelled, or about a minute without a tap). */
  public int go() {
    waiting = true;
    try {
      double[] doc = taps.poll(60, TimeUnit.SECONDS);
      if (doc == null || doc.length == 0) {
        return 0;
      }
      value = new McGePoint3d(doc[0], doc[1], doc[2]);
      return 1;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return 0;
    } finally {
      waiting = false;
    }
  }

  public McGePoint3d value() {
    return value;
  }
}
