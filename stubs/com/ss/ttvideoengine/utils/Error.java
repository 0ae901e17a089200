// Stand-in for the video engine SDK (not rebuilt; no registry serves it): an engine error.
package com.ss.ttvideoengine.utils;

public class Error {
  public final int code;

  public Error(int code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "Error(" + code + ")";
  }
}
