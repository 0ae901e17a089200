/*
 * Binds a toast-style layout rooted in a LinearLayout, with a check ImageView and a TextView for a
 * device name. Callers go through inflate or bind. bind calls the private constructor only once
 * both views are found, so the two public final fields are never null.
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

public final class TraeLayoutAudioSwitchToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icCheck;

  @NonNull
  public final TextView tvDeviceName;

  private TraeLayoutAudioSwitchToastBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView icCheck, @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.icCheck = icCheck;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeLayoutAudioSwitchToastBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root keeps default layout parameters and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeLayoutAudioSwitchToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through addView below, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.trae_layout_audio_switch_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeLayoutAudioSwitchToastBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ic_check;
      ImageView icCheck = ViewBindings.findChildViewById(rootView, id);
      if (icCheck == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      return new TraeLayoutAudioSwitchToastBinding((LinearLayout) rootView, icCheck,
          tvDeviceName);
    }
    // This is reached only through a break, so id holds the ic_check or tv_device_name id,
    // whichever was found missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
