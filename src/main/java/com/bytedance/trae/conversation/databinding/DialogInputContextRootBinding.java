/*
 * Binds the context root dialog layout, which has a title bar, an action container and a
 * RecyclerView, to typed fields. The inflate overloads feed bind, and bind throws a
 * NullPointerException that names the first view ID it cannot find.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.common.widget.TraeTitleBar;
import com.bytedance.trae.conversation.R;

/**
 * All three child references and the root are final, so each binding belongs to a single inflated
 * tree.
 */
public final class DialogInputContextRootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout directActionContainer;

  @NonNull
  public final RecyclerView rvSources;

  @NonNull
  public final TraeTitleBar titleBar;

  private DialogInputContextRootBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout directActionContainer, @NonNull RecyclerView rvSources,
      @NonNull TraeTitleBar titleBar) {
    this.rootView = rootView;
    this.directActionContainer = directActionContainer;
    this.rvSources = rvSources;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputContextRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputContextRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; a supplied parent only shapes the root's layout
    // parameters, and attachToParent with a null parent fails on addView.
    View root = inflater.inflate(R.layout.dialog_input_context_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputContextRootBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    // Checks the three IDs in a fixed order, and the first absent one ends the search.
    missingId: {
      id = R.id.direct_action_container;
      LinearLayout directActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (directActionContainer == null) {
        break missingId;
      }

      id = R.id.rv_sources;
      RecyclerView rvSources = ViewBindings.findChildViewById(rootView, id);
      if (rvSources == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TraeTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even though every
      // lookup succeeded.
      return new DialogInputContextRootBinding((LinearLayout) rootView, directActionContainer,
          rvSources, titleBar);
    }
    // The reported name is that of the last ID tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
