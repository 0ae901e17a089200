/*
 * Binds a layout whose root is a LinearLayout to four required TextView children and exposes them
 * as final fields. Both inflate overloads inflate the layout resource without attaching it,
 * optionally add it to the parent, and then pass it to bind, which also serves views that are
 * already inflated. bind looks up each child by id in a fixed order and throws
 * NullPointerException naming the first id it cannot find.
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

public final class TraeItemDetailToolcallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvArrow;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvIcon;

  @NonNull
  public final TextView tvName;

  private TraeItemDetailToolcallBinding(@NonNull LinearLayout rootView, @NonNull TextView tvArrow,
      @NonNull TextView tvDetail, @NonNull TextView tvIcon, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.tvArrow = tvArrow;
    this.tvDetail = tvDetail;
    this.tvIcon = tvIcon;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemDetailToolcallBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemDetailToolcallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the new root rather than the parent, while
    // a non-null parent still supplies layout params; the root is attached by hand below.
    View root = inflater.inflate(R.layout.trae_item_detail_toolcall, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemDetailToolcallBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, when a lookup fails, id still holds the
      // failing one; for example, if tv_detail is absent, the block exits with id equal to
      // R.id.tv_detail and the tvArrow found earlier is dropped.
      id = R.id.tv_arrow;
      TextView tvArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvArrow == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_icon;
      TextView tvIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvIcon == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // This line runs only when all four lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new TraeItemDetailToolcallBinding((LinearLayout) rootView, tvArrow, tvDetail, tvIcon,
          tvName);
    }
    // getResourceName turns the numeric id into its full resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
