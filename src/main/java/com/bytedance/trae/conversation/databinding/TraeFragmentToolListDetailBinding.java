/*
 * Pairs a NestedScrollView root with one LinearLayout list container located by id. The inflate
 * overloads create the tree and defer to bind, which throws naming the id if the container is
 * absent and otherwise returns the binding.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class TraeFragmentToolListDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout llToolList;

  private TraeFragmentToolListDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout llToolList) {
    this.rootView = rootView;
    this.llToolList = llToolList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeFragmentToolListDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeFragmentToolListDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the parent's layout params. The later
    // addView attaches only on request and throws a NullPointerException if parent is null at that
    // point.
    View root = inflater.inflate(R.layout.trae_fragment_tool_list_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeFragmentToolListDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.ll_tool_list;
      LinearLayout llToolList = ViewBindings.findChildViewById(rootView, id);
      if (llToolList == null) {
        break missingId;
      }

      // The lookup succeeded, so only the root's type can still fail here, via ClassCastException
      // if it is not a NestedScrollView.
      return new TraeFragmentToolListDetailBinding((NestedScrollView) rootView, llToolList);
    }
    // With a single lookup, id is always ll_tool_list when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
