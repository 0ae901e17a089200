/*
 * Gives typed access to the fragment_account_settings layout, whose root is a FrameLayout. inflate
 * builds the view tree and passes it to bind, which casts the root and exposes that single view as
 * both the root and settingsFragmentContainer.
 */
package com.bytedance.trae.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bytedance.trae.home.R;

public final class FragmentAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout settingsFragmentContainer;

  private FragmentAccountSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingsFragmentContainer) {
    this.rootView = rootView;
    this.settingsFragmentContainer = settingsFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the root in XML are not applied to the
    // inflated view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; adding the view happens next, and asking to
    // attach with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSettingsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container field and the root refer to the same view; a non-FrameLayout root throws
    // ClassCastException.
    FrameLayout settingsFragmentContainer = (FrameLayout) rootView;

    return new FragmentAccountSettingsBinding((FrameLayout) rootView, settingsFragmentContainer);
  }
}
