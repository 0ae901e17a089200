/*
 * Binds the item_input_context_root_direct_action layout: a LinearLayout root with one ImageView
 * and one TextView. inflate creates the tree and passes its root to bind. bind looks up the icon,
 * then the title, and returns an immutable holder exposing both views and the root. If a child is
 * missing, bind throws a NullPointerException naming the first one not found.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class ItemInputContextRootDirectActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDirectIcon;

  @NonNull
  public final TextView tvDirectTitle;

  private ItemInputContextRootDirectActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivDirectIcon, @NonNull TextView tvDirectTitle) {
    this.rootView = rootView;
    this.ivDirectIcon = ivDirectIcon;
    this.tvDirectTitle = tvDirectTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInputContextRootDirectActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInputContextRootDirectActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the view is added at most once, by addView below. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_input_context_root_direct_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInputContextRootDirectActionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The icon is checked before the title, so a layout lacking both reports iv_direct_icon. Each
    // break leaves id set to the id that was just looked up.
    missingId: {
      id = R.id.iv_direct_icon;
      ImageView ivDirectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDirectIcon == null) {
        break missingId;
      }

      id = R.id.tv_direct_title;
      TextView tvDirectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other class throws ClassCastException here even
      // though both children were found.
      return new ItemInputContextRootDirectActionBinding((LinearLayout) rootView, ivDirectIcon,
          tvDirectTitle);
    }
    // Converts the failing numeric id into its resource name so the message reads as a layout id
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
