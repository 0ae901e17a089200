/*
 * Binds the trae_activity_brainstorm layout, whose root FrameLayout is also the container field.
 * inflate creates the tree and hands the root to bind. bind checks the root for null, casts it,
 * and stores it twice, so both accessors return the same view.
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

public final class TraeActivityBrainstormBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView. Anything added to this container becomes a direct child of the
   * root.
   */
  @NonNull
  public final FrameLayout brainstormFragmentContainer;

  private TraeActivityBrainstormBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout brainstormFragmentContainer) {
    this.rootView = rootView;
    this.brainstormFragmentContainer = brainstormFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeActivityBrainstormBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeActivityBrainstormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the view is added at most once, by addView below. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.trae_activity_brainstorm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeActivityBrainstormBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView rather than later in the cast or
    // constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by id is made; the root is cast directly, and a non-FrameLayout root throws
    // ClassCastException.
    FrameLayout brainstormFragmentContainer = (FrameLayout) rootView;

    return new TraeActivityBrainstormBinding((FrameLayout) rootView, brainstormFragmentContainer);
  }
}
