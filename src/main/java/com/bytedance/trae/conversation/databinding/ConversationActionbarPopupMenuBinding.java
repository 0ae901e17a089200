/*
 * Holds typed references to a popup menu's root LinearLayout and its report and retry rows. A
 * caller either inflates the layout resource, which ends in bind, or passes an already inflated
 * view straight to bind. bind looks up each required child by id and throws if one is absent, so
 * an instance never holds a null view.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class ConversationActionbarPopupMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout menuReport;

  @NonNull
  public final LinearLayout menuRetry;

  private ConversationActionbarPopupMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout menuReport, @NonNull LinearLayout menuRetry) {
    this.rootView = rootView;
    this.menuReport = menuReport;
    this.menuRetry = menuRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationActionbarPopupMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationActionbarPopupMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that inflate returns the layout's own root, not
    // the parent, while parent still supplies layout params. Passing attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.conversation_actionbar_popup_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationActionbarPopupMenuBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so leaving the block names the first missing child, with report
    // checked before retry.
    missingId: {
      id = R.id.menu_report;
      LinearLayout menuReport = ViewBindings.findChildViewById(rootView, id);
      if (menuReport == null) {
        break missingId;
      }

      id = R.id.menu_retry;
      LinearLayout menuRetry = ViewBindings.findChildViewById(rootView, id);
      if (menuRetry == null) {
        break missingId;
      }

      return new ConversationActionbarPopupMenuBinding((LinearLayout) rootView, menuReport,
          menuRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
