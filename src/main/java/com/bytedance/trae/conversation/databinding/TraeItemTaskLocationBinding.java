/*
 * Binds a task location row: a radio image, an icon, a name, a product-type group with its text,
 * and a status group with an icon and text. `inflate` builds the tree from the layout resource and
 * passes its root to `bind`. `bind` resolves eight children by ID and also exposes the root itself
 * as `llContainer`, so the same `LinearLayout` is reachable both through `getRoot` and that field.
 * Lookups stop at the first missing child, which the thrown exception names.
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

public final class TraeItemTaskLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivRadio;

  @NonNull
  public final ImageView ivStatusIcon;

  @NonNull
  public final LinearLayout layoutStatus;

  /**
   * The same object as the root, not a separate child, so changes made through it apply to the
   * whole row.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llProductType;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvProductType;

  @NonNull
  public final TextView tvStatus;

  /**
   * Parameters repeat types (three `ImageView`, three `LinearLayout`, three `TextView`), so
   * position alone ties each view to its field.
   */
  private TraeItemTaskLocationBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull ImageView ivRadio, @NonNull ImageView ivStatusIcon,
      @NonNull LinearLayout layoutStatus, @NonNull LinearLayout llContainer,
      @NonNull LinearLayout llProductType, @NonNull TextView tvName,
      @NonNull TextView tvProductType, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.ivRadio = ivRadio;
    this.ivStatusIcon = ivStatusIcon;
    this.layoutStatus = layoutStatus;
    this.llContainer = llContainer;
    this.llProductType = llProductType;
    this.tvName = tvName;
    this.tvProductType = tvProductType;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemTaskLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemTaskLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against `parent` without attaching, so the root gets fitting layout params and is
    // added only by the explicit branch below.
    View root = inflater.inflate(R.layout.trae_item_task_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemTaskLocationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_radio;
      ImageView ivRadio = ViewBindings.findChildViewById(rootView, id);
      if (ivRadio == null) {
        break missingId;
      }

      id = R.id.iv_status_icon;
      ImageView ivStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusIcon == null) {
        break missingId;
      }

      id = R.id.layout_status;
      LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      // Not looked up, because `findChildViewById` searches only beneath `rootView` and would
      // never match the root itself. Taken from the root cast instead, so it cannot be missing and
      // leaves `id` unchanged.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.ll_product_type;
      LinearLayout llProductType = ViewBindings.findChildViewById(rootView, id);
      if (llProductType == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_product_type;
      TextView tvProductType = ViewBindings.findChildViewById(rootView, id);
      if (tvProductType == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root is cast twice, once here and once for `llContainer` above; both casts throw
      // `ClassCastException` if the root is not a `LinearLayout`.
      return new TraeItemTaskLocationBinding((LinearLayout) rootView, ivIcon, ivRadio, ivStatusIcon,
          layoutStatus, llContainer, llProductType, tvName, tvProductType, tvStatus);
    }
    // For example, if `ll_product_type` is missing, the `llContainer` assignment has already run
    // but is discarded, and the message names `ll_product_type`.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
