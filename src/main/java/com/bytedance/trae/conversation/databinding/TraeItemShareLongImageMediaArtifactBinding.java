/*
 * Binds a media artifact row: an icon, a media image, a play-indicator image, title and subtitle
 * texts, and a video-duration text. `inflate` builds the tree from the layout resource and `bind`
 * resolves all six children by ID, failing on the first one missing. Three fields are `ImageView`
 * and three are `TextView`, so only the order of arguments in the constructor call decides which
 * view each field holds. The root must be a `LinearLayout`.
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

public final class TraeItemShareLongImageMediaArtifactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArtifactIcon;

  @NonNull
  public final ImageView ivArtifactMedia;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final TextView tvArtifactSubtitle;

  @NonNull
  public final TextView tvArtifactTitle;

  @NonNull
  public final TextView tvVideoDuration;

  /**
   * Private so that every instance comes from a `bind` call in which all six lookups returned
   * non-null.
   */
  private TraeItemShareLongImageMediaArtifactBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivArtifactIcon, @NonNull ImageView ivArtifactMedia,
      @NonNull ImageView ivVideoPlay, @NonNull TextView tvArtifactSubtitle,
      @NonNull TextView tvArtifactTitle, @NonNull TextView tvVideoDuration) {
    this.rootView = rootView;
    this.ivArtifactIcon = ivArtifactIcon;
    this.ivArtifactMedia = ivArtifactMedia;
    this.ivVideoPlay = ivVideoPlay;
    this.tvArtifactSubtitle = tvArtifactSubtitle;
    this.tvArtifactTitle = tvArtifactTitle;
    this.tvVideoDuration = tvVideoDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemShareLongImageMediaArtifactBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemShareLongImageMediaArtifactBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to the conditional `addView` so
    // that `bind` always receives the row root.
    View root = inflater.inflate(R.layout.trae_item_share_long_image_media_artifact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemShareLongImageMediaArtifactBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.iv_artifact_icon;
      ImageView ivArtifactIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivArtifactIcon == null) {
        break missingId;
      }

      id = R.id.iv_artifact_media;
      ImageView ivArtifactMedia = ViewBindings.findChildViewById(rootView, id);
      if (ivArtifactMedia == null) {
        break missingId;
      }

      // Required like the rest: a layout without this ID fails here even if every other view
      // exists.
      id = R.id.iv_video_play;
      ImageView ivVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay == null) {
        break missingId;
      }

      id = R.id.tv_artifact_subtitle;
      TextView tvArtifactSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtifactSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_artifact_title;
      TextView tvArtifactTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtifactTitle == null) {
        break missingId;
      }

      id = R.id.tv_video_duration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      // The cast assumes the layout root is a `LinearLayout` and throws `ClassCastException`
      // otherwise. The image and text arguments follow the constructor's order exactly.
      return new TraeItemShareLongImageMediaArtifactBinding((LinearLayout) rootView,
          ivArtifactIcon, ivArtifactMedia, ivVideoPlay, tvArtifactSubtitle, tvArtifactTitle,
          tvVideoDuration);
    }
    // For example, if `iv_video_play` is absent, the icon and media lookups have succeeded, `id`
    // holds `iv_video_play`, the text lookups never run, and the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
