/*
 * Implemented by the hosting context, which MediaViewImpl calls for a camera photo or video.
 */
package com.alsatec.privatesystem.media.base;

public interface MediaSourceListener {

  void takePhoto();
  void recordVideo();
}
