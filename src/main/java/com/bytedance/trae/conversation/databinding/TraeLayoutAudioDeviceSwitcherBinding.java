/*
 * Wraps the audio device switcher layout and exposes its root LinearLayout, device list container
 * and title bar as typed fields. Callers either inflate the layout through one of the inflate
 * overloads or pass an already inflated view to bind. Both routes end in bind, which looks up each
 * required child by id and throws if any is absent, so an instance exists only when every view was
 * found.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.common.widget.TraeTitleBar;
import com.bytedance.trae.conversation.R;

/**
 * Binding layout trae_layout_audio_device_switcher.
 */
public final class TraeLayoutAudioDeviceSwitcherBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout deviceListContainer;

  public final TraeTitleBar titleBar;

  private TraeLayoutAudioDeviceSwitcherBinding(LinearLayout rootView,
      LinearLayout deviceListContainer, TraeTitleBar titleBar) {
    this.rootView = rootView;
    this.deviceListContainer = deviceListContainer;
    this.titleBar = titleBar;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TraeLayoutAudioDeviceSwitcherBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TraeLayoutAudioDeviceSwitcherBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it; attaching is done
    // separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.trae_layout_audio_device_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TraeLayoutAudioDeviceSwitcherBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.device_list_container;
      LinearLayout deviceListContainer = ViewBindings.findChildViewById(rootView, id);
      // A missing child breaks out with id still set to that child's id, so the message below
      // names it and the title bar is never searched.
      if (deviceListContainer == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TraeTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new TraeLayoutAudioDeviceSwitcherBinding((LinearLayout) rootView, deviceListContainer,
          titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
