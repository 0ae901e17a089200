/*
 * Binds an artifact row that adds a preview view, rendered by `SimpleMarkdownTextView`, to the
 * icon, title and subtitle set. `inflate` turns the layout resource into views and passes the root
 * to `bind`, which looks up four children by ID and stores them in final public fields. The root
 * is cast to `LinearLayout`, and all four children are required, so a layout lacking any of them
 * throws at bind time.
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
import com.bytedance.trae.conversation.chat.block.renderer.SimpleMarkdownTextView;

public final class TraeItemShareLongImageArtifactPreviewBinding implements ViewBinding {
  /**
   * Private and exposed through `getRoot`, which narrows the `ViewBinding` return type to
   * `LinearLayout`.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArtifactIcon;

  /**
   * Typed as `SimpleMarkdownTextView`, so the layout's view with this ID must be that class or a
   * subclass. Otherwise the assignment in `bind` throws `ClassCastException`.
   */
  @NonNull
  public final SimpleMarkdownTextView tvArtifactPreview;

  @NonNull
  public final TextView tvArtifactSubtitle;

  @NonNull
  public final TextView tvArtifactTitle;

  private TraeItemShareLongImageArtifactPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivArtifactIcon, @NonNull SimpleMarkdownTextView tvArtifactPreview,
      @NonNull TextView tvArtifactSubtitle, @NonNull TextView tvArtifactTitle) {
    this.rootView = rootView;
    this.ivArtifactIcon = ivArtifactIcon;
    this.tvArtifactPreview = tvArtifactPreview;
    this.tvArtifactSubtitle = tvArtifactSubtitle;
    this.tvArtifactTitle = tvArtifactTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemShareLongImageArtifactPreviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemShareLongImageArtifactPreviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // `parent` here only supplies layout params; attaching happens in the branch below, after
    // inflation.
    View root = inflater.inflate(R.layout.trae_item_share_long_image_artifact_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemShareLongImageArtifactPreviewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.iv_artifact_icon;
      ImageView ivArtifactIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivArtifactIcon == null) {
        break missingId;
      }

      id = R.id.tv_artifact_preview;
      // The generic lookup result is cast on assignment, which is where a view of the wrong class
      // would fail rather than return null.
      SimpleMarkdownTextView tvArtifactPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvArtifactPreview == null) {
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

      // Reached only after all four lookups succeed. The root cast throws `ClassCastException` if
      // the layout's root is not a `LinearLayout`.
      return new TraeItemShareLongImageArtifactPreviewBinding((LinearLayout) rootView,
          ivArtifactIcon, tvArtifactPreview, tvArtifactSubtitle, tvArtifactTitle);
    }
    // For example, if the icon and preview are found but `tv_artifact_subtitle` is not, `id` holds
    // that ID, and the message names it while the title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
