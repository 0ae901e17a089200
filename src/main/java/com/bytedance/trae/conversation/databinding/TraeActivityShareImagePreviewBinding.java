/*
 * Binds the views of the share-image preview layout to typed fields, so that callers can reach the
 * back and save controls, the preview image, its card and container, the scroll view and the
 * bottom bar without looking them up by ID. Callers either inflate the layout through one of the
 * two inflate overloads or wrap an existing view with bind. Both paths end in bind, which checks
 * every child before building the object.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class TraeActivityShareImagePreviewBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, so the root keeps the LinearLayout type that
   * bind casts it to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnSave;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Private, so the only way to get an instance is through bind, which has already found every
   * view passed in.
   */
  private TraeActivityShareImagePreviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageView btnBack, @NonNull LinearLayout btnSave,
      @NonNull ImageView ivPreview, @NonNull CardView previewCard,
      @NonNull FrameLayout previewContainer, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.ivPreview = ivPreview;
    this.previewCard = previewCard;
    this.previewContainer = previewContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeActivityShareImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot to a view hierarchy itself, as an
    // activity does with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeActivityShareImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout parameters still come from parent. Adding the
    // view on the next lines leaves the choice with the caller; attachToParent true then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.trae_activity_share_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeActivityShareImagePreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A break from this labelled block skips the return and falls to the exception, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_save;
      LinearLayout btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.preview_card;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.preview_container;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Every child was found by this point; rootView must itself be a LinearLayout or the cast
      // throws.
      return new TraeActivityShareImagePreviewBinding((LinearLayout) rootView, bottomBar, btnBack,
          btnSave, ivPreview, previewCard, previewContainer, scrollView);
    }
    // Gives the full resource name in package:type/entry form, so the message names the missing
    // view rather than printing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
