/*
 * Binds the context-picker dialog layout to typed references for its views. The inflate overloads
 * expand the layout resource and pass its root to bind. bind looks up nineteen views by ID beneath
 * that root and stores them in a holder whose public fields expose them. A caller can also call
 * bind on a view tree it already has. In every path, a missing view stops construction with a
 * NullPointerException that names the ID, so a binding that is returned has all of its fields
 * non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.common.widget.TraeTitleBar;
import com.bytedance.trae.conversation.R;

/**
 * Holds the root and nineteen descendant views of one inflated layout. Every reference is final
 * and set once at construction, so a binding stays tied to the tree it was built from, and a new
 * inflation needs a new binding.
 */
public final class DialogInputContextPickerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout rather
   * than as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appendContainer;

  @NonNull
  public final ImageView appendLoading;

  @NonNull
  public final TextView appendRetry;

  @NonNull
  public final TextView authorizationConfirm;

  @NonNull
  public final LinearLayout authorizationContainer;

  @NonNull
  public final TextView authorizationTitle;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ImageView loadingView;

  /**
   * Typed as RecyclerView, so the view found under this ID must be one for bind to succeed.
   */
  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final ImageView searchClear;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final LinearLayout searchField;

  /**
   * Typed as EditText, so callers can read or set its text directly without a cast.
   */
  @NonNull
  public final EditText searchInput;

  @NonNull
  public final TextView stateAction;

  @NonNull
  public final LinearLayout stateContainer;

  @NonNull
  public final ImageView stateIcon;

  @NonNull
  public final TextView stateMessage;

  @NonNull
  public final TextView stateSubtitle;

  /**
   * Uses a custom title bar widget from the shared widget package rather than a platform view
   * class.
   */
  @NonNull
  public final TraeTitleBar titleBar;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after all
   * nineteen lookups have returned non-null views.
   */
  private DialogInputContextPickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appendContainer, @NonNull ImageView appendLoading,
      @NonNull TextView appendRetry, @NonNull TextView authorizationConfirm,
      @NonNull LinearLayout authorizationContainer, @NonNull TextView authorizationTitle,
      @NonNull FrameLayout contentContainer, @NonNull ImageView loadingView,
      @NonNull RecyclerView rvItems, @NonNull ImageView searchClear,
      @NonNull LinearLayout searchContainer, @NonNull LinearLayout searchField,
      @NonNull EditText searchInput, @NonNull TextView stateAction,
      @NonNull LinearLayout stateContainer, @NonNull ImageView stateIcon,
      @NonNull TextView stateMessage, @NonNull TextView stateSubtitle,
      @NonNull TraeTitleBar titleBar) {
    this.rootView = rootView;
    this.appendContainer = appendContainer;
    this.appendLoading = appendLoading;
    this.appendRetry = appendRetry;
    this.authorizationConfirm = authorizationConfirm;
    this.authorizationContainer = authorizationContainer;
    this.authorizationTitle = authorizationTitle;
    this.contentContainer = contentContainer;
    this.loadingView = loadingView;
    this.rvItems = rvItems;
    this.searchClear = searchClear;
    this.searchContainer = searchContainer;
    this.searchField = searchField;
    this.searchInput = searchInput;
    this.stateAction = stateAction;
    this.stateContainer = stateContainer;
    this.stateIcon = stateIcon;
    this.stateMessage = stateMessage;
    this.stateSubtitle = stateSubtitle;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root view on every call; it never inflates a new tree.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the XML have no parent to
   * resolve against, and the caller must attach the view itself.
   */
  @NonNull
  public static DialogInputContextPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputContextPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so the inflater never attaches the view; when a parent is given, it
    // only supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.dialog_input_context_picker, parent, false);
    // When attachToParent is true, parent must be non-null, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegates to bind, so a freshly inflated tree goes through the same missing-view checks as a
    // tree the caller supplies.
    return bind(root);
  }

  /**
   * Accepts any view, but rootView must be a LinearLayout, because it is cast at construction. If
   * it is not, the call fails with ClassCastException after every lookup has passed.
   */
  @NonNull
  public static DialogInputContextPickerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    // The block ends in a return, so control reaches the code after it only through a break. At
    // that point, id holds the ID of the first view that was not found.
    missingId: {
      id = R.id.append_container;
      // Searches beneath rootView and returns null when no view has this ID; a null result skips
      // all later lookups.
      LinearLayout appendContainer = ViewBindings.findChildViewById(rootView, id);
      if (appendContainer == null) {
        break missingId;
      }

      id = R.id.append_loading;
      ImageView appendLoading = ViewBindings.findChildViewById(rootView, id);
      if (appendLoading == null) {
        break missingId;
      }

      id = R.id.append_retry;
      TextView appendRetry = ViewBindings.findChildViewById(rootView, id);
      if (appendRetry == null) {
        break missingId;
      }

      id = R.id.authorization_confirm;
      TextView authorizationConfirm = ViewBindings.findChildViewById(rootView, id);
      if (authorizationConfirm == null) {
        break missingId;
      }

      id = R.id.authorization_container;
      LinearLayout authorizationContainer = ViewBindings.findChildViewById(rootView, id);
      if (authorizationContainer == null) {
        break missingId;
      }

      id = R.id.authorization_title;
      TextView authorizationTitle = ViewBindings.findChildViewById(rootView, id);
      if (authorizationTitle == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ImageView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rv_items;
      // A view under this ID of another type fails the implicit cast on assignment, which throws
      // ClassCastException instead of the missing-view exception below.
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.search_clear;
      ImageView searchClear = ViewBindings.findChildViewById(rootView, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.search_container;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.search_field;
      LinearLayout searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.state_action;
      TextView stateAction = ViewBindings.findChildViewById(rootView, id);
      if (stateAction == null) {
        break missingId;
      }

      id = R.id.state_container;
      LinearLayout stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }

      id = R.id.state_icon;
      ImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.state_message;
      TextView stateMessage = ViewBindings.findChildViewById(rootView, id);
      if (stateMessage == null) {
        break missingId;
      }

      id = R.id.state_subtitle;
      TextView stateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (stateSubtitle == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TraeTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The lookups run in a fixed order, so when several views are absent, only the first one in
      // that order is reported.
      return new DialogInputContextPickerBinding((LinearLayout) rootView, appendContainer,
          appendLoading, appendRetry, authorizationConfirm, authorizationContainer,
          authorizationTitle, contentContainer, loadingView, rvItems, searchClear, searchContainer,
          searchField, searchInput, stateAction, stateContainer, stateIcon, stateMessage,
          stateSubtitle, titleBar);
    }
    // Converts the numeric ID into its full resource name, including package, type and entry, so
    // the message identifies the view by name and not by number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of a null return, so callers never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
