/*
 * Binds the views of the share-selection toolbar layout to typed fields, so callers reach them
 * without repeated lookups. The inflate overloads build the layout from its resource, optionally
 * attach it to a parent, and pass the root to bind. bind looks up each required child by ID and
 * fails with the resource name of the first one that is missing.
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

public final class TraeShareSelectToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnSelectAll;

  @NonNull
  public final ImageView ivSelectAllRadio;

  /**
   * Holds the same LinearLayout as rootView, because bind casts the root itself instead of looking
   * up a child.
   */
  @NonNull
  public final LinearLayout stubShareSelectToolbar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSelectCount;

  private TraeShareSelectToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnSelectAll, @NonNull ImageView ivSelectAllRadio,
      @NonNull LinearLayout stubShareSelectToolbar, @NonNull TextView tvCancel,
      @NonNull TextView tvSelectCount) {
    this.rootView = rootView;
    this.btnSelectAll = btnSelectAll;
    this.ivSelectAllRadio = ivSelectAllRadio;
    this.stubShareSelectToolbar = stubShareSelectToolbar;
    this.tvCancel = tvCancel;
    this.tvSelectCount = tvSelectCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeShareSelectToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout params are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeShareSelectToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params get generated, but the view is added by
    // hand afterwards. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.trae_share_select_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeShareSelectToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still holding the ID not found. For example, if
    // tv_cancel is absent, the first two lookups succeed and the exception names tv_cancel.
    missingId: {
      id = R.id.btn_select_all;
      LinearLayout btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.iv_select_all_radio;
      ImageView ivSelectAllRadio = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectAllRadio == null) {
        break missingId;
      }

      // Assumes the layout's root is a LinearLayout; any other root type throws ClassCastException
      // rather than the missing-view error.
      LinearLayout stubShareSelectToolbar = (LinearLayout) rootView;

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_select_count;
      TextView tvSelectCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCount == null) {
        break missingId;
      }

      return new TraeShareSelectToolbarBinding((LinearLayout) rootView, btnSelectAll, ivSelectAllRadio,
          stubShareSelectToolbar, tvCancel, tvSelectCount);
    }
    // Reached only through a break, and turns the numeric ID into its resource name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
