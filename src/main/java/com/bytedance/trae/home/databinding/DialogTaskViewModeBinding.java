/*
 * Binds the task view mode dialog layout to typed fields. inflate builds the view tree from the
 * layout resource and passes it to bind, which looks up four required children by id and wraps
 * them together with the root. bind casts the root to LinearLayout, so the layout must have one at
 * its top. If a child cannot be found, bind throws a NullPointerException naming that id, so the
 * private constructor only ever receives non-null views.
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

import com.bytedance.trae.home.R;

public final class DialogTaskViewModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemProjectView;

  @NonNull
  public final LinearLayout itemTaskView;

  @NonNull
  public final ImageView ivProjectViewCheck;

  @NonNull
  public final ImageView ivTaskViewCheck;

  private DialogTaskViewModeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemProjectView, @NonNull LinearLayout itemTaskView,
      @NonNull ImageView ivProjectViewCheck, @NonNull ImageView ivTaskViewCheck) {
    this.rootView = rootView;
    this.itemProjectView = itemProjectView;
    this.itemTaskView = itemTaskView;
    this.ivProjectViewCheck = ivProjectViewCheck;
    this.ivTaskViewCheck = ivTaskViewCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaskViewModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not resolve layout params from the root tag against
    // any container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaskViewModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the root itself rather than the parent, which bind
    // needs. attachToParent true requires a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_task_view_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskViewModeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.item_project_view;
      LinearLayout itemProjectView = ViewBindings.findChildViewById(rootView, id);
      if (itemProjectView == null) {
        break missingId;
      }

      id = R.id.item_task_view;
      LinearLayout itemTaskView = ViewBindings.findChildViewById(rootView, id);
      if (itemTaskView == null) {
        break missingId;
      }

      id = R.id.iv_project_view_check;
      ImageView ivProjectViewCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivProjectViewCheck == null) {
        break missingId;
      }

      id = R.id.iv_task_view_check;
      ImageView ivTaskViewCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivTaskViewCheck == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new DialogTaskViewModeBinding((LinearLayout) rootView, itemProjectView, itemTaskView,
          ivProjectViewCheck, ivTaskViewCheck);
    }
    // Turns the numeric id into its package:type/entry name, so the message identifies the missing
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
