/*
 * Binds the loading_progress_bar_voice layout, whose only exposed view is its FrameLayout root.
 * inflate creates the tree and passes its root to bind. bind does no child lookups; it checks the
 * argument for null and casts it, so the holder's two fields refer to the same view.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bytedance.trae.conversation.R;

public final class LoadingProgressBarVoiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, exposed under its own name; changing one changes the other.
   */
  @NonNull
  public final FrameLayout loadingRoot;

  private LoadingProgressBarVoiceBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingRoot) {
    this.rootView = rootView;
    this.loadingRoot = loadingRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingProgressBarVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingProgressBarVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done once, by addView. A true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.loading_progress_bar_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingProgressBarVoiceBinding bind(@NonNull View rootView) {
    // This explicit check makes a null argument fail with the message rootView before any cast or
    // construction.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the loading view, so a layout whose root is not a FrameLayout throws
    // ClassCastException here.
    FrameLayout loadingRoot = (FrameLayout) rootView;

    return new LoadingProgressBarVoiceBinding((FrameLayout) rootView, loadingRoot);
  }
}
