// Stand-in for the skity canvas library (not rebuilt; no registry serves it): a view drawn by a native functor; a plain view here.
package com.bytedance.skity;

import android.content.Context;
import android.view.View;

public class FunctorView extends View {
  public FunctorView(Context context) {
    super(context);
  }
}
