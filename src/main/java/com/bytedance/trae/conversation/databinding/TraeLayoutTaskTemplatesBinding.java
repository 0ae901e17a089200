/*
 * Binds the task templates layout, whose root is itself the RecyclerView, so no child lookup is
 * needed and bind only checks the root for null before wrapping it.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bytedance.trae.conversation.R;

/**
 * Binding layout trae_layout_task_templates.
 */
public final class TraeLayoutTaskTemplatesBinding implements ViewBinding {
  private final RecyclerView rootView;

  /**
   * Same object as the root, exposed under the list's own name.
   */
  public final RecyclerView rvTaskTemplates;

  private TraeLayoutTaskTemplatesBinding(RecyclerView rootView, RecyclerView rvTaskTemplates) {
    this.rootView = rootView;
    this.rvTaskTemplates = rvTaskTemplates;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static TraeLayoutTaskTemplatesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TraeLayoutTaskTemplatesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.trae_layout_task_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TraeLayoutTaskTemplatesBinding bind(View rootView) {
    // With no children to search, a null root is the only missing-view case this binding reports,
    // and it is thrown before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView fails this cast with a ClassCastException.
    RecyclerView rvTaskTemplates = (RecyclerView) rootView;

    return new TraeLayoutTaskTemplatesBinding((RecyclerView) rootView, rvTaskTemplates);
  }
}
