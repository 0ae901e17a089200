/*
 * Binds a NestedScrollView root to a LinearLayout content holder and a TextView title, both found
 * by id beneath the root. The inflate overloads feed a new tree into bind. bind checks the two
 * children in order and builds the binding only when both exist.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class TraeFragmentTodoGroupDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvTodoTitle;

  private TraeFragmentTodoGroupDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout llContent, @NonNull TextView tvTodoTitle) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.tvTodoTitle = tvTodoTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeFragmentTodoGroupDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeFragmentTodoGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation, but the root is attached only by the
    // explicit addView below, and only when attachToParent is true. Calling with true and a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.trae_fragment_todo_group_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeFragmentTodoGroupDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.tv_todo_title;
      TextView tvTodoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTodoTitle == null) {
        break missingId;
      }

      // The root must itself be a NestedScrollView; any other view type makes this cast throw
      // ClassCastException.
      return new TraeFragmentTodoGroupDetailBinding((NestedScrollView) rootView, llContent,
          tvTodoTitle);
    }
    // id is whichever lookup broke out of the block. A missing tv_todo_title, for example, is
    // reported even though ll_content was found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
