// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the animation view; a plain view that keeps the source and json it was given.
package com.zenlafen.animax.ui;

import android.content.Context;
import android.view.View;

public class AnimaXView extends View {
  private String mSrc;
  private String mJson;

  public AnimaXView(Context context) {
    super(context);
  }

  public void setSrc(String src) {
    mSrc = src;
  }

  public void setJson(String json) {
    mJson = json;
  }

  public String getSrc() {
    return mSrc;
  }

  public String getJson() {
    return mJson;
  }
}
