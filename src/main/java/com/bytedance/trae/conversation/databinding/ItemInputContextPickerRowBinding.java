/*
 * Binds the item_input_context_picker_row layout: a FrameLayout root holding seven required
 * children, among them a SimpleDraweeView thumbnail, an icon inside its own FrameLayout container,
 * a title, a chevron, a divider and a radio indicator. inflate creates the tree from the resource
 * and hands the root to bind. bind resolves every child by id in a fixed order and builds the
 * holder only when all seven are found. Otherwise it throws, naming the first id that could not be
 * found.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemInputContextPickerRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView itemChevron;

  /**
   * Typed as plain View, so any view class in the layout satisfies the lookup; the same holds for
   * radioIndicator.
   */
  @NonNull
  public final View itemDivider;

  @NonNull
  public final ImageView itemIcon;

  /**
   * Resolved separately from itemIcon, so callers can reach the container and the icon inside it
   * independently.
   */
  @NonNull
  public final FrameLayout itemIconContainer;

  @NonNull
  public final SimpleDraweeView itemThumbnail;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final View radioIndicator;

  private ItemInputContextPickerRowBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView itemChevron, @NonNull View itemDivider, @NonNull ImageView itemIcon,
      @NonNull FrameLayout itemIconContainer, @NonNull SimpleDraweeView itemThumbnail,
      @NonNull TextView itemTitle, @NonNull View radioIndicator) {
    this.rootView = rootView;
    this.itemChevron = itemChevron;
    this.itemDivider = itemDivider;
    this.itemIcon = itemIcon;
    this.itemIconContainer = itemIconContainer;
    this.itemThumbnail = itemThumbnail;
    this.itemTitle = itemTitle;
    this.radioIndicator = radioIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInputContextPickerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInputContextPickerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens below. A true
    // attachToParent with a null parent throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.item_input_context_picker_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInputContextPickerRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step assigns id before its lookup, so when a step breaks out, id is that step's id.
    // Lookups run chevron, divider, icon, icon container, thumbnail, title, radio indicator. If
    // both the divider and the title are absent, the error names item_divider, because it is
    // checked first.
    missingId: {
      id = R.id.item_chevron;
      ImageView itemChevron = ViewBindings.findChildViewById(rootView, id);
      if (itemChevron == null) {
        break missingId;
      }

      id = R.id.item_divider;
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_icon_container;
      FrameLayout itemIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemIconContainer == null) {
        break missingId;
      }

      id = R.id.item_thumbnail;
      // The generic findChildViewById infers SimpleDraweeView from this assignment. A view with
      // this id of another class fails with ClassCastException rather than reaching the
      // missing-view path.
      SimpleDraweeView itemThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (itemThumbnail == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.radio_indicator;
      View radioIndicator = ViewBindings.findChildViewById(rootView, id);
      if (radioIndicator == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null. The root must be a FrameLayout or
      // the cast throws ClassCastException.
      return new ItemInputContextPickerRowBinding((FrameLayout) rootView, itemChevron, itemDivider,
          itemIcon, itemIconContainer, itemThumbnail, itemTitle, radioIndicator);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
