package com.melvilor.cad.three_dimensional;

import android.view.MotionEvent;

/**
 * An orbiting camera for the 3D views: the eye sits distance units from a centre in the z = 0
 * plane, in the direction given by an azimuth (degrees from north, clockwise) and an elevation
 * (degrees above the plane). One finger turns it, two fingers zoom and pan.
 */
public class Camera3D {
  private float distance;
  private final float touchScale;
  private float azimuth;
  private float elevation;
  private float centerX = 0.0f;
  private float centerY = 0.0f;

  private int touchMode = 0;
  private float lastX;
  private float lastY;
  private float lastSpacing;

  public Camera3D(float fDistance, float fTouchScale, float fAzimuth, float fElevation) {
    distance = fDistance;
    touchScale = fTouchScale;
    azimuth = fAzimuth;
    elevation = fElevation;
  }

  /**
   * 0 top, 1 front, 2 back, 3 left, 4 right, 5 south-west, 6 south-east, 7 north-east,
   * 8 north-west, 9 bottom, 10 bottom back, 11 top front. The centre is kept.
   */
  public synchronized void setViewType(int viewType) {
    final float[][] angles = {
        {180, 90}, {180, 0}, {0, 0}, {270, 0}, {90, 0}, {225, 35},
        {135, 35}, {45, 35}, {315, 35}, {180, -90}, {0, -35}, {180, 35}};
    if (viewType < 0 || viewType >= angles.length) {
      return;
    }
    azimuth = angles[viewType][0];
    elevation = angles[viewType][1];
  }

  public synchronized float getCenterX() {
    return centerX;
  }

  public synchronized float getCenterY() {
    return centerY;
  }

  public synchronized float getEyeX() {
    return (float) (distance * Math.cos(Math.toRadians(elevation)) * Math.sin(Math.toRadians(azimuth)));
  }

  public synchronized float getEyeY() {
    return (float) (distance * Math.cos(Math.toRadians(elevation)) * Math.cos(Math.toRadians(azimuth)));
  }

  public synchronized float getEyeZ() {
    return (float) (distance * Math.sin(Math.toRadians(elevation)));
  }

  // Straight above or below, the up vector lies in the plane, pointing away from the eye's azimuth.
  public synchronized float getUpX() {
    return isVertical() ? (float) -Math.sin(Math.toRadians(azimuth)) : 0.0f;
  }

  public synchronized float getUpY() {
    return isVertical() ? (float) -Math.cos(Math.toRadians(azimuth)) : 0.0f;
  }

  public synchronized float getUpZ() {
    return isVertical() ? 0.0f : 1.0f;
  }

  private boolean isVertical() {
    return Math.abs(elevation) >= 89.9f;
  }

  public synchronized void onTouch(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        touchMode = 1;
        lastX = event.getX();
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        if (event.getPointerCount() == 2) {
          touchMode = 2;
          lastSpacing = spacing(event);
          lastX = (event.getX(0) + event.getX(1)) / 2;
          lastY = (event.getY(0) + event.getY(1)) / 2;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          float dx = event.getX() - lastX;
          float dy = event.getY() - lastY;
          azimuth = (azimuth - 0.2f * touchScale * dx + 360.0f) % 360.0f;
          elevation = Math.max(-90.0f, Math.min(90.0f, elevation + 0.2f * touchScale * dy));
          lastX = event.getX();
          lastY = event.getY();
        } else if (touchMode == 2 && event.getPointerCount() >= 2) {
          float newSpacing = spacing(event);
          if (newSpacing > 10.0f && lastSpacing > 10.0f) {
            distance = Math.max(1.0f, Math.min(90.0f, distance * lastSpacing / newSpacing));
          }
          lastSpacing = newSpacing;

          float midX = (event.getX(0) + event.getX(1)) / 2;
          float midY = (event.getY(0) + event.getY(1)) / 2;
          double az = Math.toRadians(azimuth);
          float step = distance / 1000.0f * touchScale;
          // Screen right is (-cos az, sin az) in the plane and screen up is (-sin az, -cos az);
          // the centre moves against the fingers so the scene follows them.
          centerX += step * ((midX - lastX) * Math.cos(az) - (midY - lastY) * Math.sin(az));
          centerY -= step * ((midX - lastX) * Math.sin(az) + (midY - lastY) * Math.cos(az));
          lastX = midX;
          lastY = midY;
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchMode = 0;
        break;
      default:
        break;
    }
  }

  private static float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }
}
