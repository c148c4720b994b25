// Stand-in for the JDK's removed com.sun.image.codec.jpeg parameters: carries the JPEG quality.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
  float quality = 0.75f;

  public void setQuality(float quality, boolean forceBaseline) {
    this.quality = quality;
  }
}
