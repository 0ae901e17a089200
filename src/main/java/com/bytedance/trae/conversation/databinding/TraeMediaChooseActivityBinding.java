/*
 * Binds the media choose activity layout, a single FrameLayout root that is also exposed as
 * traeMediaChooseContainer. The inflate overloads build the view and bind wraps it without
 * searching for any children.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.bytedance.trae.conversation.R;

/**
 * Binding layout trae_media_choose_activity.
 */
public final class TraeMediaChooseActivityBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Holds the same FrameLayout as rootView, so adding views to it adds them directly under the
   * layout root.
   */
  public final FrameLayout traeMediaChooseContainer;

  private TraeMediaChooseActivityBinding(FrameLayout rootView,
      FrameLayout traeMediaChooseContainer) {
    this.rootView = rootView;
    this.traeMediaChooseContainer = traeMediaChooseContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static TraeMediaChooseActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TraeMediaChooseActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_media_choose_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TraeMediaChooseActivityBinding bind(View rootView) {
    // A null root is rejected with a NullPointerException naming rootView before the casts below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout traeMediaChooseContainer = (FrameLayout) rootView;

    return new TraeMediaChooseActivityBinding((FrameLayout) rootView, traeMediaChooseContainer);
  }
}
