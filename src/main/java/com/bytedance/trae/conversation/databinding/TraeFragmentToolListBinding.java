/*
 * Wraps a layout whose root view is itself the RecyclerView, so both fields refer to the same
 * object. No child lookup happens, and bind only checks for null before casting.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bytedance.trae.conversation.R;

public final class TraeFragmentToolListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvToolList;

  private TraeFragmentToolListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvToolList) {
    this.rootView = rootView;
    this.rvToolList = rvToolList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeFragmentToolListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeFragmentToolListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_fragment_tool_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeFragmentToolListBinding bind(@NonNull View rootView) {
    // This explicit check replaces the missing-id path used by the other bindings. A null view
    // fails here with the message "rootView" instead of on the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findChildViewById call is made: the list is the root, so a root of any other type throws
    // ClassCastException here.
    RecyclerView rvToolList = (RecyclerView) rootView;

    return new TraeFragmentToolListBinding((RecyclerView) rootView, rvToolList);
  }
}
