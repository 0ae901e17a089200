/*
 * Wraps a layout that consists only of a LinearLayout root, exposing that root both through
 * getRoot and as llQuerySuggestContainer. Because bind does no child lookups, it never throws a
 * missing-id error and only checks that the root is non-null.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bytedance.trae.conversation.R;

public final class TraeItemQuerySuggestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llQuerySuggestContainer;

  private TraeItemQuerySuggestBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llQuerySuggestContainer) {
    this.rootView = rootView;
    this.llQuerySuggestContainer = llQuerySuggestContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemQuerySuggestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemQuerySuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_item_query_suggest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemQuerySuggestBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the casts below and yield a binding whose fields
    // are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same object as rootView, so views added to the container go directly into the
    // root.
    LinearLayout llQuerySuggestContainer = (LinearLayout) rootView;

    return new TraeItemQuerySuggestBinding((LinearLayout) rootView, llQuerySuggestContainer);
  }
}
