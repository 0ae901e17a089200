/*
 * Binds a second attachment dialog layout to typed fields: a root LinearLayout, a header
 * FrameLayout with a title TextView, a drag handle view, and camera, files, photo and skills rows.
 * An instance comes either from inflate, which inflates the layout resource and passes its root to
 * bind, or from bind alone on a view inflated elsewhere. bind resolves all seven children by id in
 * a fixed order and either returns an instance with every public field non-null or throws naming
 * the first child it could not find.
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

public final class DialogChatAttachmentMtcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnCamera;

  @NonNull
  public final LinearLayout btnFiles;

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
   * Private so that construction only happens after bind has found every child.
   */
  private DialogChatAttachmentMtcBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnCamera, @NonNull LinearLayout btnFiles,
      @NonNull LinearLayout btnPhoto, @NonNull LinearLayout btnSkills, @NonNull View dragHandle,
      @NonNull FrameLayout header, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCamera = btnCamera;
    this.btnFiles = btnFiles;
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
  public static DialogChatAttachmentMtcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChatAttachmentMtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so inflate returns the layout root itself for bind, and is
    // added to parent afterwards when asked. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_chat_attachment_mtc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChatAttachmentMtcBinding bind(@NonNull View rootView) {
    int id;
    // Order is camera, files, photo, skills, drag handle, header, title. For example, if btn_files
    // is absent, id still holds R.id.btn_files when the block is left, and photo onward are never
    // looked up.
    missingId: {
      id = R.id.btn_camera;
      LinearLayout btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btn_files;
      LinearLayout btnFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnFiles == null) {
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

      // The cast assumes the layout root is a LinearLayout; a different root type throws
      // ClassCastException here.
      return new DialogChatAttachmentMtcBinding((LinearLayout) rootView, btnCamera, btnFiles,
          btnPhoto, btnSkills, dragHandle, header, tvTitle);
    }
    // The numeric id is turned into its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
