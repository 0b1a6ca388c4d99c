/*
 * Holds one CameraImage in a public final field set once.
 */
package com.jalvebex.gui;

import com.jalvebex.util.CameraImage;

public class ImageHolder {

  public final CameraImage imageSource;

  public ImageHolder(CameraImage imageSource) {
    this.imageSource = imageSource;
  }

}
