// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the context and host abilities an element is created with.
package com.zenlafen.animax.ui;

import android.content.Context;

import com.zenlafen.animax.ability.BaseAbility;

public class AnimaXContext {
  private final Context mContext;
  private final BaseAbility mAbility;

  public AnimaXContext(Context context, BaseAbility ability) {
    mContext = context;
    mAbility = ability;
  }

  public Context getContext() {
    return mContext;
  }

  public BaseAbility getAbility() {
    return mAbility;
  }
}
