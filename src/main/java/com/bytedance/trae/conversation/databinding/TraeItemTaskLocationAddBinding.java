/*
 * Binds a layout with no child views referenced by ID, so the binding carries only its
 * `LinearLayout` root. `inflate` builds the tree from the layout resource and hands it to `bind`,
 * which wraps the view after a null check.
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

public final class TraeItemTaskLocationAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private TraeItemTaskLocationAddBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemTaskLocationAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemTaskLocationAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_item_task_location_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemTaskLocationAddBinding bind(@NonNull View rootView) {
    // With no lookups that could fail, this check is the only place a null root is rejected, and
    // the exception's message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws `ClassCastException` if the view is not a `LinearLayout`.
    return new TraeItemTaskLocationAddBinding((LinearLayout) rootView);
  }
}
