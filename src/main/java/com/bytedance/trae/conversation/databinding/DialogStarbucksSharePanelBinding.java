/*
 * Binds a share-panel layout whose root is a LinearLayout: a close ImageView, a title TextView,
 * the LinearLayout that holds the items, and three item rows, each itself a LinearLayout. Both
 * inflate overloads inflate the layout and hand the root to bind. bind finds all six views and
 * only then builds the instance through the private constructor. The public fields are final, so
 * each keeps the view found at bind time for the life of the instance.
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

public final class DialogStarbucksSharePanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivShareClose;

  @NonNull
  public final LinearLayout llShareItems;

  @NonNull
  public final LinearLayout shareItemCopyLink;

  @NonNull
  public final LinearLayout shareItemSavePoster;

  @NonNull
  public final LinearLayout shareItemWechat;

  @NonNull
  public final TextView tvShareTitle;

  private DialogStarbucksSharePanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivShareClose, @NonNull LinearLayout llShareItems,
      @NonNull LinearLayout shareItemCopyLink, @NonNull LinearLayout shareItemSavePoster,
      @NonNull LinearLayout shareItemWechat, @NonNull TextView tvShareTitle) {
    this.rootView = rootView;
    this.ivShareClose = ivShareClose;
    this.llShareItems = llShareItems;
    this.shareItemCopyLink = shareItemCopyLink;
    this.shareItemSavePoster = shareItemSavePoster;
    this.shareItemWechat = shareItemWechat;
    this.tvShareTitle = tvShareTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStarbucksSharePanelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not resolved against any container
    // and the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStarbucksSharePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView does it afterwards when asked. Because of this,
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_starbucks_share_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStarbucksSharePanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Lookups run in field order. If share_item_copy_link is absent, the first two views are found
    // and id is left holding share_item_copy_link's id. The break then skips the constructor.
    missingId: {
      id = R.id.iv_share_close;
      ImageView ivShareClose = ViewBindings.findChildViewById(rootView, id);
      if (ivShareClose == null) {
        break missingId;
      }

      id = R.id.ll_share_items;
      LinearLayout llShareItems = ViewBindings.findChildViewById(rootView, id);
      if (llShareItems == null) {
        break missingId;
      }

      id = R.id.share_item_copy_link;
      LinearLayout shareItemCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (shareItemCopyLink == null) {
        break missingId;
      }

      id = R.id.share_item_save_poster;
      LinearLayout shareItemSavePoster = ViewBindings.findChildViewById(rootView, id);
      if (shareItemSavePoster == null) {
        break missingId;
      }

      id = R.id.share_item_wechat;
      LinearLayout shareItemWechat = ViewBindings.findChildViewById(rootView, id);
      if (shareItemWechat == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      return new DialogStarbucksSharePanelBinding((LinearLayout) rootView, ivShareClose, llShareItems,
          shareItemCopyLink, shareItemSavePoster, shareItemWechat, tvShareTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. An id
    // unknown to these resources would instead throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
