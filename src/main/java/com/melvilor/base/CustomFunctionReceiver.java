/*
 * Handles three broadcast requests and answers two of them with result broadcasts that echo the
 * request's id. A custom-function request builds a triangle net from comma-separated point triples
 * and reports cut and fill volumes against a datum height. A location request toggles the IMU
 * sensor mode and the laser, but only when the location server mode allows it. A
 * coordinate-transform request converts triples between plane and geodetic coordinates, using
 * either parameters passed in the intent or the app's coordinate system manager. The converter
 * built from passed parameters is kept on the receiver instance and reused by later requests to
 * that instance.
 */
package com.melvilor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.trianglelib.CTriangleNetCalculate;

import java.util.ArrayList;
import java.util.Locale;

public class CustomFunctionReceiver extends BroadcastReceiver {

  // 坐标转换对象
  private CCoordinateConvert coordConvert = null;

  /**
   * Set when a laser-enable request turns the laser on, and reset to null when it is turned off;
   * static, so it is visible outside this receiver.
   */
  public static TiltLaserRecord laserRecord;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.survey.request.CUSTOM_FUNCTION")) {

      String coordListValue = intent.getStringExtra("CoordinateList");
      if (coordListValue == null || coordListValue.isEmpty()) {
        return;
      }

      StringSplitter stringSplitter = new StringSplitter();
      // nCount is the number of comma-separated values; each point uses three consecutive values.
      int nCount = stringSplitter.split(coordListValue, ",");

      // The datum height defaults to 0.0 when the extra is missing; both datum slopes are fixed at
      // zero.
      double dRef = intent.getDoubleExtra("DatumHeight", 0.0);

      double[] dFillVolume = new double[1];
      double[] dCutVolume = new double[1];

      CTriangleNetCalculate netCalculate = new CTriangleNetCalculate();
      netCalculate.setCalculateMode(0);
      netCalculate.setReferenceHeight(dRef);
      netCalculate.setDatumSlopeX(0.0);
      netCalculate.setDatumSlopeY(0.0);

      // Only complete triples are read: with 7 values i takes 0 and 3, giving two points, and the
      // 7th value is ignored.
      for (int i = 0; i < nCount - 2; i += 3) {
        netCalculate.addPoint(stringSplitter.getDouble(i), stringSplitter.getDouble(i + 1), stringSplitter.getDouble(i + 2));
      }

      // On failure both volumes are reported as -1.0.
      if (!netCalculate.calculate(dCutVolume, dFillVolume)) {
        dCutVolume[0] = dFillVolume[0] = -1.0;
      }

      // The request id is echoed so the sender can match this result to its request.
      Intent intentResult = new Intent("com.survey.result.CUSTOM_FUNCTION");
      intentResult.putExtra("id", intent.getStringExtra("id"));
      intentResult.putExtra("CutVolume", dCutVolume[0]);
      intentResult.putExtra("FillVolume", dFillVolume[0]);

      context.sendBroadcast(intentResult);
    } else if (intent.getAction().equals("com.survey.request.location")) {
      // The request is ignored unless the bit with value 2 is set in the location server mode.
      if ((SystemConfig.getInstance().getLocationServerMode() & 2) <= 0) {
        return;
      }

      if (intent.hasExtra("IMUEnable")) {
        boolean bIMUEnabled = intent.getBooleanExtra("IMUEnable", false);
        // Sets the sensor mode only when the extra is present; an absent extra leaves it
        // unchanged.
        SystemConfig.getInstance().setCoordinateSensorMode(bIMUEnabled ? SensorMode.MODE_SENSOR_INS : SensorMode.MODE_SENSOR_NULL);

        if (bIMUEnabled) {
          // The IMU command list is built from the current antenna height, height type and
          // antenna, queued and sent.
          ArrayList<CommandItem> listCommand = new ArrayList<>();
          listCommand.addAll(DeviceCommand.getInstance().getImuCommandList(AntennaConfig.getInstance().getHeightValue(),
              AntennaConfig.getInstance().getHeightType(), AntennaConfig.getInstance().getAntenna()));
          NtripCommandSender.getInstance().addCommands(listCommand);
          NtripCommandSender.getInstance().startSending();
        }
      }

      if (intent.hasExtra("LaserEnable")) {
        boolean bLaserEnabled = intent.getBooleanExtra("LaserEnable", false);
        boolean bLaserOn = false;
        // The laser command depends on the camera type; for any other type nothing is sent and
        // bLaserOn stays false, so the laser is recorded as off even when enabling was requested.
        if (DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
          DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n",
              DataLinkCommandSet.addChecksum(TextUtil.format2("laser,%d", bLaserEnabled ? 5 : 2))));
          bLaserOn = bLaserEnabled;
        } else if (DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_TX) {
          DeviceLinkManager.getInstance().sendCommand(
              TextUtil.format2("SET,LASER,SHOT,%s\r\n", bLaserEnabled ? "AUTO" : "OFF"));
          bLaserOn = bLaserEnabled;
        }
        DeviceSettings.laserEnabled = bLaserOn;

        // A new record with the current laser type starts on each enable; disabling drops it.
        if (bLaserOn) {
          laserRecord = new TiltLaserRecord();
          laserRecord.deviceType = DeviceManager.getInstance().getLaserType();
        } else {
          laserRecord = null;
        }
      }
    } else if (intent.getAction().equals("com.survey.request.COORD_TRANSFORM")) {
      int nTransformType = intent.getIntExtra("TransformType", 0);
      String strCoordParam = intent.getStringExtra("TransformParam");

      // Parameters are applied only when a non-empty string is passed; the converter is created on
      // first use and then keeps the last parameters loaded.
      if (strCoordParam != null && !strCoordParam.isEmpty()) {
        if (coordConvert == null) {
          coordConvert = new CCoordinateConvert();
        }

        // The current parameter object is read, overwritten from the string, and set back on the
        // converter.
        tagCoordinateSystemParameter coordinateSystemParameter = coordConvert.getCoordinateSystemParameter();
        coordinateSystemParameter.fromString(strCoordParam);
        coordConvert.setCoordinateSystemParameter(coordinateSystemParameter);
      }

      // Without a non-empty coordinate list no result broadcast is sent.
      String strCoordValue = intent.getStringExtra("CoordinateList");
      if (strCoordValue != null && !strCoordValue.isEmpty()) {
        StringSplitter stringSplitter = new StringSplitter();
        int nCount = stringSplitter.split(strCoordValue, ",");

        tagBLHCoord coordBlh = new tagBLHCoord();
        tagNEhCoord coordNeh = new tagNEhCoord();

        // Output values are joined with commas in input order, one triple per complete input
        // triple.
        String strReturnCoordValue = "";

        // 平面坐标转大地坐标
        if (nTransformType == 1) {
          // Converts north, east, height triples to latitude, longitude, height; Locale.US keeps
          // the decimal point so commas only separate values.
          if (strCoordParam != null && !strCoordParam.isEmpty()) {
            for (int i = 0; i < nCount - 2; i += 3) {
              coordNeh.setNorth(stringSplitter.getDouble(i));
              coordNeh.setEast(stringSplitter.getDouble(i + 1));
              coordNeh.setHeight(stringSplitter.getDouble(i + 2));

              coordConvert.nehToBlh(coordNeh, coordBlh);

              if (!strReturnCoordValue.isEmpty()) {
                strReturnCoordValue += ",";
              }
              // Latitude and longitude get 10 decimals, height 4.
              strReturnCoordValue += String.format(Locale.US, "%.10f,%.10f,%.4f", coordBlh.getLatitude(),
                  coordBlh.getLongitude(), coordBlh.getHeight());
            }
          } else {
            for (int i = 0; i < nCount - 2; i += 3) {
              coordNeh.setNorth(stringSplitter.getDouble(i));
              coordNeh.setEast(stringSplitter.getDouble(i + 1));
              coordNeh.setHeight(stringSplitter.getDouble(i + 2));

              // Without passed parameters the conversion goes through the app's coordinate system
              // manager.
              CoordSystemManager2.getInstance().nehToBlh(coordNeh, coordBlh, 0,
                  0, 0);
              if (!strReturnCoordValue.isEmpty()) {
                strReturnCoordValue += ",";
              }
              strReturnCoordValue += String.format(Locale.US, "%.10f,%.10f,%.4f", coordBlh.getLatitude(),
                  coordBlh.getLongitude(), coordBlh.getHeight());
            }
          }
        }
        // 大地坐标转平面坐标
        else if (nTransformType == 0) {
          if (strCoordParam != null && !strCoordParam.isEmpty()) {
            for (int i = 0; i < nCount - 2; i += 3) {
              coordBlh.setLatitude(stringSplitter.getDouble(i));
              coordBlh.setLongitude(stringSplitter.getDouble(i + 1));
              coordBlh.setHeight(stringSplitter.getDouble(i + 2));

              coordConvert.blhToNeh(coordBlh, coordNeh);

              if (!strReturnCoordValue.isEmpty()) {
                strReturnCoordValue += ",";
              }
              // Plane results use 4 decimals for north, east and height.
              strReturnCoordValue += String.format(Locale.US, "%.4f,%.4f,%.4f", coordNeh.getNorth(),
                  coordNeh.getEast(), coordNeh.getHeight());
            }
          } else {
            for (int i = 0; i < nCount - 2; i += 3) {
              coordBlh.setLatitude(stringSplitter.getDouble(i));
              coordBlh.setLongitude(stringSplitter.getDouble(i + 1));
              coordBlh.setHeight(stringSplitter.getDouble(i + 2));

              CoordSystemManager2.getInstance().blhToNeh(coordBlh, coordNeh, 0,
                  0, 0);
              if (!strReturnCoordValue.isEmpty()) {
                strReturnCoordValue += ",";
              }
              strReturnCoordValue += String.format(Locale.US, "%.4f,%.4f,%.4f", coordNeh.getNorth(),
                  coordNeh.getEast(), coordNeh.getHeight());
            }
          }
        } else {
          // Transform types other than 0 and 1 return without a result broadcast.
          return;
        }

        // The result list is empty when fewer than three values were given.
        Intent intentResult = new Intent("com.survey.result.COORD_TRANSFORM");
        intentResult.putExtra("id", intent.getStringExtra("id"));
        intentResult.putExtra("ResultCoordinateList", strReturnCoordValue);

        context.sendBroadcast(intentResult);
      }
    }
  }
}
