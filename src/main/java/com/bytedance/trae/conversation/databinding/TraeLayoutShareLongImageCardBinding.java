/*
 * Binds the long image share card, a LinearLayout root holding a QR image, a message container and
 * two text views for the task title and footer subtitle. Both inflate overloads funnel into bind,
 * which checks the four children in a fixed order and stops at the first one that is missing.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

/**
 * Binding layout trae_layout_share_long_image_card.
 */
public final class TraeLayoutShareLongImageCardBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivShareQr;

  public final LinearLayout messageContainer;

  public final TextView tvFooterSubtitle;

  public final TextView tvTaskTitle;

  private TraeLayoutShareLongImageCardBinding(LinearLayout rootView, ImageView ivShareQr,
      LinearLayout messageContainer, TextView tvFooterSubtitle, TextView tvTaskTitle) {
    this.rootView = rootView;
    this.ivShareQr = ivShareQr;
    this.messageContainer = messageContainer;
    this.tvFooterSubtitle = tvFooterSubtitle;
    this.tvTaskTitle = tvTaskTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TraeLayoutShareLongImageCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating without attaching and then calling addView keeps the parent's layout params while
   * attaching only when asked.
   */
  public static TraeLayoutShareLongImageCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_layout_share_long_image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TraeLayoutShareLongImageCardBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before searching, so after a break it names exactly the view that
    // failed; for example, if message_container is absent, id still holds R.id.message_container
    // when control reaches the exception.
    missingId: {
      id = R.id.iv_share_qr;
      ImageView ivShareQr = ViewBindings.findChildViewById(rootView, id);
      if (ivShareQr == null) {
        break missingId;
      }

      id = R.id.message_container;
      LinearLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.tv_footer_subtitle;
      TextView tvFooterSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_task_title;
      TextView tvTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; another root type would raise a
      // ClassCastException here rather than the missing-view error.
      return new TraeLayoutShareLongImageCardBinding((LinearLayout) rootView, ivShareQr,
          messageContainer, tvFooterSubtitle, tvTaskTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
