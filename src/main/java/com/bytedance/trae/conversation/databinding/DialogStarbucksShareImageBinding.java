/*
 * Holds typed references to the three views of a share-image dialog layout whose root is a
 * CardView: a save TextView, a close ImageView and a poster SimpleDraweeView. Callers either
 * inflate the layout, which then calls bind, or pass a root they inflated themselves straight to
 * bind. Both paths end in the private constructor, and bind reaches it only after finding all
 * three views, so every instance has every field filled. The public fields are final and set once,
 * so callers read them directly instead of calling findViewById again.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class DialogStarbucksShareImageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnSaveToAlbum;

  @NonNull
  public final ImageView ivShareImageClose;

  @NonNull
  public final SimpleDraweeView ivSharePoster;

  private DialogStarbucksShareImageBinding(@NonNull CardView rootView,
      @NonNull TextView btnSaveToAlbum, @NonNull ImageView ivShareImageClose,
      @NonNull SimpleDraweeView ivSharePoster) {
    this.rootView = rootView;
    this.btnSaveToAlbum = btnSaveToAlbum;
    this.ivShareImageClose = ivShareImageClose;
    this.ivSharePoster = ivSharePoster;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStarbucksShareImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStarbucksShareImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so it can shape the root's layout parameters, and
    // attaching is left to the next step. If attachToParent is true, parent must not be null, or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_starbucks_share_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStarbucksShareImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_save_to_album;
      TextView btnSaveToAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveToAlbum == null) {
        break missingId;
      }

      id = R.id.iv_share_image_close;
      ImageView ivShareImageClose = ViewBindings.findChildViewById(rootView, id);
      if (ivShareImageClose == null) {
        break missingId;
      }

      id = R.id.iv_share_poster;
      SimpleDraweeView ivSharePoster = ViewBindings.findChildViewById(rootView, id);
      if (ivSharePoster == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed. A root that is not a CardView throws
      // ClassCastException here, not the missing-view exception.
      return new DialogStarbucksShareImageBinding((CardView) rootView, btnSaveToAlbum,
          ivShareImageClose, ivSharePoster);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
