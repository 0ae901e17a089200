/*
 * Binds the business license fragment layout to typed fields: a LinearLayout root holding an image
 * view and a TraeTitleBar. inflate builds the view tree from the layout resource and hands it to
 * bind. bind finds both children by id, checking the image first, and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.bytedance.trae.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.common.widget.TraeTitleBar;
import com.bytedance.trae.home.R;

public final class FragmentBusinessLicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLicense;

  @NonNull
  public final TraeTitleBar titleBar;

  private FragmentBusinessLicenseBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivLicense, @NonNull TraeTitleBar titleBar) {
    this.rootView = rootView;
    this.ivLicense = ivLicense;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBusinessLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout params for the root view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBusinessLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it supply layout params for the root while still
    // returning the root, not the parent. Adding the view afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_business_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBusinessLicenseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.iv_license;
      ImageView ivLicense = ViewBindings.findChildViewById(rootView, id);
      if (ivLicense == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TraeTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new FragmentBusinessLicenseBinding((LinearLayout) rootView, ivLicense, titleBar);
    }
    // Holds whichever id was current at the break; if both views are absent this is iv_license,
    // because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
