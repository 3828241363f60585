// Small working replacement of the Prirara visual surveying SDK (camera/laser receivers): the
// geometry of its three calls, from the receiver's position and attitude and the configuration the
// app sets. The receiver's body frame has x to the right, y forward (where the laser and the camera
// look) and z up along the pole; angles are radians: pitch raises the forward end, roll lowers the
// right side, yaw (azimuth) is the forward direction clockwise from north. The laser configuration
// (LASER,EXTRINSICPARA) is three body-frame offsets in metres from the sensor's origin: the camera
// lens (z, x, y), the laser (x, y, z) and the antenna phase centre (x, y, z); the laser beam leaves
// the laser along the body's forward axis. The camera configuration is fx, fy, cx, cy (pixels) and
// its extrinsic rotation about x, y, z (degrees) and position (metres) in the body frame from the
// antenna; the video survey parameters are fx|fy|cx|cy of the survey camera, which sits at the lens.
// Positions are WGS84 latitude, longitude (degrees) and ellipsoidal height; plane coordinates are
// taken as local north, east and up.
package com.prirara.visual.surveying;

import com.prirara.visual.surveying.bean.VideoSurveyData;

public class VisualSurvey {
  private static final double A = 6378137.0;
  private static final double E2 = (1 / 298.257223563) * (2 - 1 / 298.257223563);

  private static final VisualSurvey instance = new VisualSurvey();
  private double[] laserConfig = new double[9];
  private double[] cameraConfig = new double[10];
  private String videoSurvey = "";
  private String devicePid = "";
  private String deviceLinkCode = "";

  public static VisualSurvey getInstance() {
    return instance;
  }

  public void setDevicePID(String pid) {
    devicePid = pid;
  }

  public void setDeviceLinkCode(String code) {
    deviceLinkCode = code;
  }

  public void setLaserConfig(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
    laserConfig = new double[] {a, b, c, d, e, f, g, h, i};
  }

  public void setCameraConfig(double a, double b, double c, double d, double e, double f, double g, double h,
      double i, double j) {
    cameraConfig = new double[] {a, b, c, d, e, f, g, h, i, j};
  }

  public void setVideoSurvey(String parameters) {
    videoSurvey = parameters == null ? "" : parameters;
  }

  /** The point the laser hits at the distance, from the antenna's position. */
  public double[] calculateLaserLocation(double lat, double lon, double height, double pitch, double roll,
      double yaw, double distance) {
    double[] target = target(pitch, roll, yaw, distance);
    return move(lat, lon, height, target);
  }

  /**
   * The image pixel of a target seen by the camera, from the antenna's plane position: x, y with
   * coordSystem 1, the sensor's own (y, width - x) otherwise; null behind the camera.
   */
  public double[] calculatePixelLocation(int coordSystem, double north, double east, double height, double pitch,
      double roll, double azimuth, double targetNorth, double targetEast, double targetHeight, int imageWidth,
      int imageHeight) {
    double[] body = toBody(pitch, roll, azimuth,
        new double[] {targetEast - east, targetNorth - north, targetHeight - height});
    double[] camera = {body[0] - cameraConfig[7], body[1] - cameraConfig[8], body[2] - cameraConfig[9]};
    // into the camera: its rotation from the body (about x, then y, then z) undone
    camera = rotate(camera, 2, -Math.toRadians(cameraConfig[6]));
    camera = rotate(camera, 1, -Math.toRadians(cameraConfig[5]));
    camera = rotate(camera, 0, -Math.toRadians(cameraConfig[4]));
    double[] pixel = project(camera, cameraConfig[0], cameraConfig[1], cameraConfig[2], cameraConfig[3]);
    if (pixel == null) {
      return null;
    }
    return coordSystem == 1 ? pixel : new double[] {pixel[1], imageWidth - pixel[0]};
  }

  /** The point the laser hits and where it shows in the survey camera's image (-1, -1 when not). */
  public VideoSurveyData calculateVideoLocation(double lat, double lon, double height, double pitch, double roll,
      double azimuth, double distance) {
    double[] target = target(pitch, roll, azimuth, distance);
    double[] position = move(lat, lon, height, target);
    double[] lens = body(pitch, roll, azimuth, laserConfig[1] - laserConfig[6], laserConfig[2] - laserConfig[7],
        laserConfig[0] - laserConfig[8]);
    double[] seen = toBody(pitch, roll, azimuth, new double[] {target[0] - lens[0], target[1] - lens[1], target[2] - lens[2]});
    String[] p = videoSurvey.split("\\|");
    double[] pixel = null;
    if (p.length >= 4) {
      try {
        pixel = project(seen, Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]));
      } catch (NumberFormatException e) {
        pixel = null;
      }
    }
    return new VideoSurveyData(position[0], position[1], position[2], pixel == null ? -1 : (int) Math.round(pixel[0]),
        pixel == null ? -1 : (int) Math.round(pixel[1]));
  }

  /** East, north, up from the antenna to the point the laser hits. */
  private double[] target(double pitch, double roll, double yaw, double distance) {
    double[] laser = body(pitch, roll, yaw, laserConfig[3] - laserConfig[6], laserConfig[4] - laserConfig[7],
        laserConfig[5] - laserConfig[8]);
    double[] beam = body(pitch, roll, yaw, 0, distance, 0);
    return new double[] {laser[0] + beam[0], laser[1] + beam[1], laser[2] + beam[2]};
  }

  /** A body vector (right, forward, up) in east, north, up. */
  private static double[] body(double pitch, double roll, double yaw, double right, double forward, double up) {
    double x = right * Math.cos(roll) + up * Math.sin(roll);
    double z = -right * Math.sin(roll) + up * Math.cos(roll);
    double y = forward * Math.cos(pitch) - z * Math.sin(pitch);
    z = forward * Math.sin(pitch) + z * Math.cos(pitch);
    return new double[] {x * Math.cos(yaw) + y * Math.sin(yaw), -x * Math.sin(yaw) + y * Math.cos(yaw), z};
  }

  /** An east, north, up vector in the body frame: body() undone. */
  private static double[] toBody(double pitch, double roll, double yaw, double[] enu) {
    double x = enu[0] * Math.cos(yaw) - enu[1] * Math.sin(yaw);
    double y = enu[0] * Math.sin(yaw) + enu[1] * Math.cos(yaw);
    double z = enu[2];
    double y1 = y * Math.cos(pitch) + z * Math.sin(pitch);
    double z1 = -y * Math.sin(pitch) + z * Math.cos(pitch);
    return new double[] {x * Math.cos(roll) - z1 * Math.sin(roll), y1, x * Math.sin(roll) + z1 * Math.cos(roll)};
  }

  /** A vector turned about one axis (0 x, 1 y, 2 z) by the angle (radians, right-handed). */
  private static double[] rotate(double[] v, int axis, double angle) {
    int i = (axis + 1) % 3;
    int j = (axis + 2) % 3;
    double[] r = v.clone();
    r[i] = v[i] * Math.cos(angle) - v[j] * Math.sin(angle);
    r[j] = v[i] * Math.sin(angle) + v[j] * Math.cos(angle);
    return r;
  }

  /** The pixel of a camera vector (right, forward, up): x to the right, y down; null behind it. */
  private static double[] project(double[] v, double fx, double fy, double cx, double cy) {
    if (v[1] <= 1e-9 || fx <= 0 || fy <= 0) {
      return null;
    }
    return new double[] {cx + fx * v[0] / v[1], cy - fy * v[2] / v[1]};
  }

  /** The position moved by an east, north, up vector (WGS84). */
  private static double[] move(double lat, double lon, double height, double[] enu) {
    double b = Math.toRadians(lat);
    double l = Math.toRadians(lon);
    double n = A / Math.sqrt(1 - E2 * Math.sin(b) * Math.sin(b));
    double x = (n + height) * Math.cos(b) * Math.cos(l) - Math.sin(l) * enu[0] - Math.sin(b) * Math.cos(l) * enu[1]
        + Math.cos(b) * Math.cos(l) * enu[2];
    double y = (n + height) * Math.cos(b) * Math.sin(l) + Math.cos(l) * enu[0] - Math.sin(b) * Math.sin(l) * enu[1]
        + Math.cos(b) * Math.sin(l) * enu[2];
    double z = (n * (1 - E2) + height) * Math.sin(b) + Math.cos(b) * enu[1] + Math.sin(b) * enu[2];
    double p = Math.hypot(x, y);
    double latitude = Math.atan2(z, p * (1 - E2));
    double h = 0;
    for (int i = 0; i < 10; i++) {
      double ni = A / Math.sqrt(1 - E2 * Math.sin(latitude) * Math.sin(latitude));
      h = p / Math.cos(latitude) - ni;
      latitude = Math.atan2(z, p * (1 - E2 * ni / (ni + h)));
    }
    return new double[] {Math.toDegrees(latitude), Math.toDegrees(Math.atan2(y, x)), h};
  }
}
