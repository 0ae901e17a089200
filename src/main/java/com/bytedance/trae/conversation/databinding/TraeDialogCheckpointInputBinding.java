/*
 * Binds a text-input dialog layout rooted in a LinearLayout. It holds an EditText, two TextViews
 * for a character count and a limit, back and confirm controls that are each a FrameLayout, and a
 * separate ImageView for the confirm icon. inflate feeds bind, bind resolves all six views, and
 * the private constructor stores them in final fields. The instance therefore exposes a fixed set
 * of views for its lifetime.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;

public final class TraeDialogCheckpointInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final FrameLayout btnConfirm;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final TextView tvCharCount;

  @NonNull
  public final TextView tvCharLimit;

  private TraeDialogCheckpointInputBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnBack, @NonNull FrameLayout btnConfirm, @NonNull EditText etInput,
      @NonNull ImageView ivConfirm, @NonNull TextView tvCharCount, @NonNull TextView tvCharLimit) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.etInput = etInput;
    this.ivConfirm = ivConfirm;
    this.tvCharCount = tvCharCount;
    this.tvCharLimit = tvCharLimit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeDialogCheckpointInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not resolved against any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeDialogCheckpointInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root is added afterwards by addView when attachToParent is
    // true. That case needs a non-null parent, or it throws.
    View root = inflater.inflate(R.layout.trae_dialog_checkpoint_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeDialogCheckpointInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_back;
      FrameLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      FrameLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // Lookups stop at the first miss. If et_input and every later view were missing, only
      // et_input would be named in the exception.
      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.iv_confirm;
      ImageView ivConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirm == null) {
        break missingId;
      }

      id = R.id.tv_char_count;
      TextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      id = R.id.tv_char_limit;
      TextView tvCharLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvCharLimit == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The root must be a LinearLayout, or the cast
      // throws ClassCastException instead of the missing-view error.
      return new TraeDialogCheckpointInputBinding((LinearLayout) rootView, btnBack, btnConfirm,
          etInput, ivConfirm, tvCharCount, tvCharLimit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
