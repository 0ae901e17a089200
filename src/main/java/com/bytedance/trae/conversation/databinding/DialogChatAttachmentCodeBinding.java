/*
 * Binds an attachment dialog layout to typed fields: a root LinearLayout, a header FrameLayout
 * with a title TextView, a drag handle view, and camera, photo and skills rows. An instance is
 * made either through inflate, which inflates the layout resource and hands its root to bind, or
 * through bind alone for a view inflated elsewhere. bind resolves all six children by id in a
 * fixed order and either returns a fully filled instance or throws, so every public field is
 * non-null once an instance exists.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class DialogChatAttachmentCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnCamera;

  @NonNull
  public final LinearLayout btnPhoto;

  @NonNull
  public final LinearLayout btnSkills;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that every instance comes from bind, which has already checked each child.
   */
  private DialogChatAttachmentCodeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnCamera, @NonNull LinearLayout btnPhoto,
      @NonNull LinearLayout btnSkills, @NonNull View dragHandle, @NonNull FrameLayout header,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCamera = btnCamera;
    this.btnPhoto = btnPhoto;
    this.btnSkills = btnSkills;
    this.dragHandle = dragHandle;
    this.header = header;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChatAttachmentCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChatAttachmentCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding afterwards keeps the returned view equal to
    // the layout root that bind needs, while parent still drives layout params. A true flag
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_chat_attachment_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChatAttachmentCodeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run camera, photo, skills, drag handle, header, then title. id is overwritten before
    // each one, so on a miss it still holds the id that failed and later children are not
    // searched.
    missingId: {
      id = R.id.btn_camera;
      LinearLayout btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btn_photo;
      LinearLayout btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btn_skills;
      LinearLayout btnSkills = ViewBindings.findChildViewById(rootView, id);
      if (btnSkills == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type raises
      // ClassCastException here.
      return new DialogChatAttachmentCodeBinding((LinearLayout) rootView, btnCamera, btnPhoto,
          btnSkills, dragHandle, header, tvTitle);
    }
    // getResourceName turns the numeric id into its resource name so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
