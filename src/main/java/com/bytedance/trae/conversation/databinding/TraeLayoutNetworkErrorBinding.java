/*
 * Binds the network error layout, whose root is a FrameLayout holding a retry button. Both inflate
 * overloads hand the view tree to bind, which looks up the button by id and fails with the missing
 * id's resource name if it is absent.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

/**
 * Binding layout trae_layout_network_error.
 */
public final class TraeLayoutNetworkErrorBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final Button btnRetry;

  /**
   * Refers to the same object as the root view; bind assigns the root to it rather than searching
   * for a child.
   */
  public final FrameLayout layoutNetworkError;

  private TraeLayoutNetworkErrorBinding(FrameLayout rootView, Button btnRetry,
      FrameLayout layoutNetworkError) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.layoutNetworkError = layoutNetworkError;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static TraeLayoutNetworkErrorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TraeLayoutNetworkErrorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_layout_network_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TraeLayoutNetworkErrorBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      FrameLayout layoutNetworkError = (FrameLayout) rootView;

      return new TraeLayoutNetworkErrorBinding((FrameLayout) rootView, btnRetry,
          layoutNetworkError);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the exception
    // message; btn_retry is the only id that can reach here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
