/*
 * Gives typed access to a LinearLayout root and its four LinearLayout children. Both inflate
 * overloads build the tree and pass it to bind, which looks up the children in a fixed order. bind
 * either returns a filled instance or throws on the first missing id, so every field is non-null
 * once an instance exists.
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

public final class TraeFragmentShareActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnCopyLink;

  @NonNull
  public final LinearLayout btnImage;

  @NonNull
  public final LinearLayout btnMore;

  @NonNull
  public final LinearLayout btnQrCode;

  private TraeFragmentShareActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnCopyLink, @NonNull LinearLayout btnImage,
      @NonNull LinearLayout btnMore, @NonNull LinearLayout btnQrCode) {
    this.rootView = rootView;
    this.btnCopyLink = btnCopyLink;
    this.btnImage = btnImage;
    this.btnMore = btnMore;
    this.btnQrCode = btnQrCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeFragmentShareActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeFragmentShareActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root the parent's layout
    // params without adding it yet. The view is added only when attachToParent is true, so a true
    // flag with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.trae_fragment_share_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeFragmentShareActionBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_copy_link;
      LinearLayout btnCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLink == null) {
        break missingId;
      }

      id = R.id.btn_image;
      LinearLayout btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btn_more;
      LinearLayout btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_qr_code;
      LinearLayout btnQrCode = ViewBindings.findChildViewById(rootView, id);
      if (btnQrCode == null) {
        break missingId;
      }

      // If the view handed to bind is not a LinearLayout, this cast throws ClassCastException even
      // when all four children were found.
      return new TraeFragmentShareActionBarBinding((LinearLayout) rootView, btnCopyLink, btnImage,
          btnMore, btnQrCode);
    }
    // Only a break reaches this line, so id still holds the id that failed; if btn_more is absent,
    // the message names btn_more rather than either earlier button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
