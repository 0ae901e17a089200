/*
 * Binds a sheet layout whose root is a LinearLayout: a header LinearLayout, a close ImageButton, a
 * copy ImageView, and two TextViews for a title and a URL. Construction goes from inflate to bind
 * to the private constructor. bind throws before the constructor if any of the five views is
 * absent, so a returned instance never holds a missing view.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class FragmentDeviceManagementSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCloseSheet;

  @NonNull
  public final ImageView btnCopy;

  @NonNull
  public final LinearLayout sheetHeader;

  @NonNull
  public final TextView traeUrl;

  @NonNull
  public final TextView tvTitle;

  private FragmentDeviceManagementSheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCloseSheet, @NonNull ImageView btnCopy,
      @NonNull LinearLayout sheetHeader, @NonNull TextView traeUrl, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCloseSheet = btnCloseSheet;
    this.btnCopy = btnCopy;
    this.sheetHeader = sheetHeader;
    this.traeUrl = traeUrl;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceManagementSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null with false returns a detached root, and the caller must place getRoot() in a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceManagementSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false to the inflater. Attaching is done here through addView, so
    // the same bind step runs whether or not the root is attached. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_device_management_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceManagementSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_close_sheet;
      ImageButton btnCloseSheet = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSheet == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      ImageView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.sheet_header;
      LinearLayout sheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (sheetHeader == null) {
        break missingId;
      }

      id = R.id.trae_url;
      TextView traeUrl = ViewBindings.findChildViewById(rootView, id);
      if (traeUrl == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only the root is cast. If the layout's root is not a LinearLayout, this throws
      // ClassCastException after every child lookup has passed.
      return new FragmentDeviceManagementSheetBinding((LinearLayout) rootView, btnCloseSheet,
          btnCopy, sheetHeader, traeUrl, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
