/*
 * Binds the item_input_context_root_source layout: a LinearLayout root with a source icon and a
 * source title. inflate creates the tree from the resource and hands the root to bind. bind
 * resolves the icon, then the title, by id, and wraps them with the root in an immutable holder. A
 * missing child stops the lookups and raises a NullPointerException that names that child's id.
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

public final class ItemInputContextRootSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSourceIcon;

  @NonNull
  public final TextView tvSourceTitle;

  private ItemInputContextRootSourceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSourceIcon, @NonNull TextView tvSourceTitle) {
    this.rootView = rootView;
    this.ivSourceIcon = ivSourceIcon;
    this.tvSourceTitle = tvSourceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInputContextRootSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is detached and receives no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInputContextRootSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params; the explicit addView below does the
    // attaching. A true attachToParent needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_input_context_root_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInputContextRootSourceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Because id is updated before each lookup, breaking out leaves it naming the child that
    // failed. With both children absent, the message names iv_source_icon, the first one checked.
    missingId: {
      id = R.id.iv_source_icon;
      ImageView ivSourceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSourceIcon == null) {
        break missingId;
      }

      id = R.id.tv_source_title;
      TextView tvSourceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root is some other class.
      return new ItemInputContextRootSourceBinding((LinearLayout) rootView, ivSourceIcon,
          tvSourceTitle);
    }
    // getResourceName yields the package:type/entry name of the failing id and throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
