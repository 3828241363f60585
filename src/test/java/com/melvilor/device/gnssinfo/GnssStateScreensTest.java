package com.melvilor.device.gnssinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.SatelliteStatus;
import com.melvilor.nmeaparse.SatelliteSystem;
import com.melvilor.nmeaparse.tagSatelliteInfo;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.device.link.ConnectListener;
import standin.GnssReceiver;

/**
 * The status pages the survey title opens (GnssStateActivity with its "CurrentItem" tab) while the
 * receiver stand-in streams a fixed position with ten GPS satellites.
 */
@RunWith(RobolectricTestRunner.class)
public class GnssStateScreensTest {

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  @Before
  public void connect() throws Exception {
    receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    DeviceConnectActivity.isActive = true;
    DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
    assertTrue(DeviceLinkManager.getInstance().connect());
    LiveLocationCache live = LiveLocationCache.getInstance();
    waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
        && Math.abs(live.getLatitude() - 30.5) < 1e-6 && live.getSatelliteInfo() != null
        && live.getSatelliteInfo().getSatInView() == 10);
    DeviceConnectActivity.isActive = false;
  }

  @After
  public void disconnect() throws Exception {
    DeviceLinkManager.getInstance().disconnect();
    receiver.stop();
  }

  private static GnssStateActivity statePage(int tab) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GnssStateActivity.class);
    intent.putExtra("CurrentItem", tab);
    return Robolectric.buildActivity(GnssStateActivity.class, intent).setup().get();
  }

  private static View page(GnssStateActivity activity, Class<?> type) {
    ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_Fragment);
    CommonFragmentAdapter adapter = (CommonFragmentAdapter) pager.getAdapter();
    for (int i = 0; i < adapter.getCount(); ++i) {
      if (type.isInstance(adapter.getItem(i))) {
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.getItem(i).loadData();
        return adapter.getItem(i).getView();
      }
    }
    throw new AssertionError(type.getSimpleName());
  }

  private static String text(View page, int id) {
    View view = page.findViewById(id);
    if (view instanceof CustomTextViewLayoutSelectEdit) {
      return ((CustomTextViewLayoutSelectEdit) view).getText();
    }
    return ((TextView) view).getText().toString();
  }

  @Test
  public void locationBaseAndSatellitePagesShowTheLiveReceiver() throws Exception {
    GnssStateActivity activity = statePage(0);

    View location = page(activity, GnssLocationDetailFragment.class);
    // ten GPS satellites used of ten in view
    assertEquals("(G10/10)", text(location, R.id.editText_SatelliteNum));
    assertTrue(text(location, R.id.editText_Latitude), text(location, R.id.editText_Latitude).startsWith("30"));
    assertTrue(text(location, R.id.editText_Longitude), text(location, R.id.editText_Longitude).startsWith("114"));
    assertEquals(LiveLocationCache.getInstance().getSolutionDescription(), text(location, R.id.editText_SolutionState));
    // GST gives a sigma, so the precision and DOPs are shown, not "NA"
    assertTrue(!"NA".equals(text(location, R.id.editText_HRMS)) && !"NA".equals(text(location, R.id.editText_PDOP)));

    // no base position has come in: the base page shows "?"
    View base = page(activity, GnssBaseDetailFragment.class);
    assertEquals("?", text(base, R.id.editText_BaseID));

    // the table shows each satellite locked once the epoch's GSA has come in after its GSV (a later
    // epoch's GSV may unlock them again until its GSA, so the lock is checked in the wait alone)
    // the rows are read as the wait last loaded them: a new epoch replaces the list under a later load
    String lock = AppHelper.getStringById(R.string.label_sate_lock);
    LinearLayout[] loaded = new LinearLayout[1];
    waitFor(() -> {
      LinearLayout shown = (LinearLayout) page(activity, SatelliteTableFragment.class).findViewById(R.id.linearLayout_Value);
      loaded[0] = shown;
      for (int i = 0; i < shown.getChildCount(); ++i) {
        if (!lock.equals(text(shown.getChildAt(i), R.id.textView_State))) {
          return false;
        }
      }
      return shown.getChildCount() == 10;
    });
    LinearLayout rows = loaded[0];
    assertEquals(10, rows.getChildCount());
    for (int i = 0; i < rows.getChildCount(); ++i) {
      View row = rows.getChildAt(i);
      int elevation = Integer.parseInt(text(row, R.id.textView_Elevation).replaceAll(".*:", ""));
      // the stand-in's signal grows with the elevation
      assertEquals("L1:" + (30 + elevation / 4), text(row, R.id.textView_L1));
    }

    // the sky plot draws the same satellites
    View sky = page(activity, SatelliteMapViewFragment.class);
    SateMapView map = (SateMapView) sky.findViewById(R.id.sate_map_view);
    map.layout(0, 0, 400, 400);
    map.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void skyPlotPutsASixtyDegreeSatelliteOnTheSixtyDegreeRing() {
    SateMapView map = new SateMapView(RuntimeEnvironment.getApplication(), null);
    map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    map.layout(0, 0, 400, 400);
    tagSatelliteInfo sat = new tagSatelliteInfo();
    sat.setPrn(5);
    sat.setType(SatelliteSystem.SATSYS_GPS);
    sat.setStatus(SatelliteStatus.SATSTA_RESOLVE);
    sat.setAzimuth(90);
    sat.setElevation(60);
    tagVectorSatelliteInfoList list = new tagVectorSatelliteInfoList();
    list.add(sat);
    map.setResource(list);
    Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    map.draw(new Canvas(bitmap));
    // centre (200,200), horizon radius 180: the 60 degree ring lies at 180*cos(60) = 90 east,
    // below the badge's label; the linear spot 180*(1-60/90) = 60 east stays empty
    assertEquals(SateMapView.gpsColor, bitmap.getPixel(290, 212));
    assertTrue(bitmap.getPixel(260, 212) != SateMapView.gpsColor);
  }
}
