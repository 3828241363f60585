package com.melvilor.device.gnssinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.melvilor.nmeaparse.SatelliteSystem;
import com.melvilor.nmeaparse.tagSatelliteInfo;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SateSnrViewTest {

  /** Keeps the bars (rectangles in a band colour) and the texts drawn. */
  private static class RecordingCanvas extends Canvas {
    final List<float[]> l1Bars = new ArrayList<>();
    final List<String> texts = new ArrayList<>();

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
      if (paint.getColor() == Color.parseColor("#00d42a")) {
        l1Bars.add(new float[] {left, top, right, bottom});
      }
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      texts.add(text);
    }
  }

  private static tagSatelliteInfo satellite(SatelliteSystem type, int prn, float snr1) {
    tagSatelliteInfo info = new tagSatelliteInfo();
    info.setType(type);
    info.setPrn(prn);
    info.setSnr1(snr1);
    info.setSnr2(snr1 - 10);
    info.setSnr3(snr1 - 20);
    return info;
  }

  private static RecordingCanvas draw(SateSnrView view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 1200, 400);
    RecordingCanvas canvas = new RecordingCanvas();
    view.draw(canvas);
    return canvas;
  }

  @Test
  public void snrBarsFollowTheSatellitesShown() {
    SateSnrView view = new SateSnrView(RuntimeEnvironment.getApplication(), null);
    tagVectorSatelliteInfoList list = new tagVectorSatelliteInfoList();
    list.add(satellite(SatelliteSystem.SATSYS_GPS, 7, 45));
    list.add(satellite(SatelliteSystem.SATSYS_BD, 12, 30));
    list.add(satellite(SatelliteSystem.SATSYS_GALILEO, 3, 40));
    view.setResource(list);

    RecordingCanvas canvas = draw(view);
    assertTrue(canvas.texts.contains("G07"));
    assertTrue(canvas.texts.contains("C12"));
    assertTrue(canvas.texts.contains("E03"));
    // one L1 bar a satellite, left to right in list order, as tall as its SNR
    assertEquals(3, canvas.l1Bars.size());
    float[] g07 = canvas.l1Bars.get(0);
    float[] c12 = canvas.l1Bars.get(1);
    float[] e03 = canvas.l1Bars.get(2);
    assertTrue(g07[0] < c12[0] && c12[0] < e03[0]);
    assertEquals(45.0 / 30.0, (g07[3] - g07[1]) / (c12[3] - c12[1]), 1e-3);
    assertEquals(g07[3], e03[3], 1e-3);

    // a hidden system leaves no gap: the next satellite takes its place
    view.setSystemFilter(true, false, true, true, true, true, true);
    canvas = draw(view);
    assertFalse(canvas.texts.contains("G07"));
    assertEquals(2, canvas.l1Bars.size());
    assertTrue(canvas.texts.contains("C12"));
    assertEquals(30.0 / 40.0, (canvas.l1Bars.get(0)[3] - canvas.l1Bars.get(0)[1]) / (canvas.l1Bars.get(1)[3] - canvas.l1Bars.get(1)[1]), 1e-3);
  }
}
