/*
 * Binds a NestedScrollView root to a LinearLayout content area and a TextView summary. Both are
 * located by id beneath the root. bind checks them in order, content first, so the exception names
 * the earliest missing one. Both inflate overloads route through bind.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class TraeFragmentToolcallGroupDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvSummary;

  private TraeFragmentToolcallGroupDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout llContent, @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeFragmentToolcallGroupDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeFragmentToolcallGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachment happens below and needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.trae_fragment_toolcall_group_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeFragmentToolcallGroupDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // Both children exist at this point, but the cast still throws ClassCastException if the
      // root is not a NestedScrollView.
      return new TraeFragmentToolcallGroupDetailBinding((NestedScrollView) rootView, llContent,
          tvSummary);
    }
    // If both children are missing, the break at ll_content fires first, so the message names
    // ll_content and never reaches tv_summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
