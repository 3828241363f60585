/*
 * Mutable holder for a viewport's pixel width and height and its origin coordinates. All four
 * start at zero, and the getters and setters read and write them without any checks.
 */
package com.melvilor.layer.tilecache;

/**
 * 视口变换
 */
public class ViewTransform {
  private int width = 0;
  private int height = 0;

  private double originX = 0.0;
  private double originY = 0.0;

  public double getOriginY() {
    return originY;
  }

  public double getOriginX() {
    return originX;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void setOriginX(double originX) {
    this.originX = originX;
  }

  public void setOriginY(double originY) {
    this.originY = originY;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setWidth(int width) {
    this.width = width;
  }
}
