/*
 * One-method callback that receives a single boolean success flag.
 */
package com.alsatec.privatesystem.media.base;

public interface LoadCallback {
  public void onResult(boolean success);
}
