/*
 * Binds a user message row: a bubble group, an attachment group, a command-tag group and a message
 * text view. `inflate` builds the tree from the layout resource and passes the root to `bind`,
 * which resolves the four children by ID and fails on the first one missing. Three fields are
 * `LinearLayout` groups of the same type, so their order in the constructor call fixes which group
 * each field holds.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class TraeItemShareLongImageUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout attachmentContainer;

  @NonNull
  public final LinearLayout bubbleContainer;

  @NonNull
  public final LinearLayout commandTagContainer;

  /**
   * A plain `TextView`, unlike the assistant row's message view, so any `TextView` with this ID
   * binds here.
   */
  @NonNull
  public final TextView tvMessageContent;

  /**
   * Private so that instances exist only after `bind` has found all four children.
   */
  private TraeItemShareLongImageUserBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout attachmentContainer, @NonNull LinearLayout bubbleContainer,
      @NonNull LinearLayout commandTagContainer, @NonNull TextView tvMessageContent) {
    this.rootView = rootView;
    this.attachmentContainer = attachmentContainer;
    this.bubbleContainer = bubbleContainer;
    this.commandTagContainer = commandTagContainer;
    this.tvMessageContent = tvMessageContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemShareLongImageUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemShareLongImageUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching is done below by `addView` when requested, so
    // `bind` gets the row root.
    View root = inflater.inflate(R.layout.trae_item_share_long_image_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemShareLongImageUserBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.attachment_container;
      LinearLayout attachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContainer == null) {
        break missingId;
      }

      id = R.id.bubble_container;
      LinearLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContainer == null) {
        break missingId;
      }

      id = R.id.command_tag_container;
      LinearLayout commandTagContainer = ViewBindings.findChildViewById(rootView, id);
      if (commandTagContainer == null) {
        break missingId;
      }

      id = R.id.tv_message_content;
      TextView tvMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageContent == null) {
        break missingId;
      }

      // The three container arguments must keep the constructor's order; a swap would still
      // compile but bind the wrong group. The root cast throws if the root is not a
      // `LinearLayout`.
      return new TraeItemShareLongImageUserBinding((LinearLayout) rootView, attachmentContainer,
          bubbleContainer, commandTagContainer, tvMessageContent);
    }
    // For example, if `command_tag_container` is missing, `id` holds it, the message names it, and
    // `tv_message_content` is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
