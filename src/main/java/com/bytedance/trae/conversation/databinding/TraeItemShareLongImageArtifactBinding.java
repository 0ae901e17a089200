/*
 * Binds a row made of one icon and two text views. `inflate` builds the view tree from the layout
 * resource and hands its root to `bind`. `bind` resolves the three children by ID once and keeps
 * them in final public fields, so callers reach the views without repeated lookups. The root must
 * be a `LinearLayout`, and every child is required, so a layout lacking one fails when it is bound
 * rather than later when it is used.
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

public final class TraeItemShareLongImageArtifactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArtifactIcon;

  @NonNull
  public final TextView tvArtifactSubtitle;

  @NonNull
  public final TextView tvArtifactTitle;

  /**
   * Private so that instances come only from `bind`, which reaches this call only after every
   * lookup has returned non-null.
   */
  private TraeItemShareLongImageArtifactBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivArtifactIcon, @NonNull TextView tvArtifactSubtitle,
      @NonNull TextView tvArtifactTitle) {
    this.rootView = rootView;
    this.ivArtifactIcon = ivArtifactIcon;
    this.tvArtifactSubtitle = tvArtifactSubtitle;
    this.tvArtifactTitle = tvArtifactTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemShareLongImageArtifactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemShareLongImageArtifactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving `parent` with `attachToRoot` false lets the inflater build layout params from
    // `parent` while still returning the inflated root itself. Any attachment is then done by
    // `addView`, so `bind` always receives the row view.
    View root = inflater.inflate(R.layout.trae_item_share_long_image_artifact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemShareLongImageArtifactBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.iv_artifact_icon;
      ImageView ivArtifactIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivArtifactIcon == null) {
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

      return new TraeItemShareLongImageArtifactBinding((LinearLayout) rootView, ivArtifactIcon,
          tvArtifactSubtitle, tvArtifactTitle);
    }
    // `id` still holds the ID whose lookup failed. For example, if the subtitle lookup returns
    // null, the message names `tv_artifact_subtitle` in package:type/entry form, and the title
    // lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
