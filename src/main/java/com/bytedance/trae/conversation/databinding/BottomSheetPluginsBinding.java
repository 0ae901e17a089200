/*
 * Binds the views of the bottom_sheet_plugins layout to typed final fields, so callers reach each
 * view without repeated lookups. Both inflate overloads inflate the layout, may attach it to a
 * parent, and pass the root to bind. Bind looks up each required child by ID and builds the
 * instance. If any child is absent, bind throws a NullPointerException naming that ID's resource
 * name, so a layout edit that drops or renames an ID fails at bind time instead of at later use.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.common.widget.TraeTitleBar;
import com.bytedance.trae.conversation.R;

public final class BottomSheetPluginsBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
     * ConstraintLayout, so the layout's root element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout contentContainer;

    @NonNull
    public final LinearLayout emptyStateContainer;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final ImageView ivSearchClear;

    @NonNull
    public final ImageView ivSearchIcon;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final FrameLayout searchContainer;

    @NonNull
    public final TraeTitleBar titleBar;

    @NonNull
    public final TextView tvEmptyState;

    private BottomSheetPluginsBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull LinearLayout contentContainer,
                                      @NonNull LinearLayout emptyStateContainer,
                                      @NonNull EditText etSearch, @NonNull ImageView ivSearchClear,
                                      @NonNull ImageView ivSearchIcon,
                                      @NonNull RecyclerView recyclerView,
                                      @NonNull FrameLayout searchContainer,
                                      @NonNull TraeTitleBar titleBar,
                                      @NonNull TextView tvEmptyState) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.emptyStateContainer = emptyStateContainer;
        this.etSearch = etSearch;
        this.ivSearchClear = ivSearchClear;
        this.ivSearchIcon = ivSearchIcon;
        this.recyclerView = recyclerView;
        this.searchContainer = searchContainer;
        this.titleBar = titleBar;
        this.tvEmptyState = tvEmptyState;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetPluginsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout_ attributes are not
        // resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetPluginsBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater and attaches by hand below, so the returned view is the
        // layout root rather than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.bottom_sheet_plugins, parent, false);
        // A true attachToParent requires a non-null parent; with a null parent this branch throws
        // a NullPointerException.
        if (attachToParent) {
            //noinspection ConstantConditions
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetPluginsBinding bind(@NonNull View rootView) {
        int id;
        // Before each lookup its ID is stored in id, so a break leaves id naming the first missing
        // view and control falls to the throw after the block; only a run where all lookups
        // succeed returns from inside.
        missingId:
        {
            id = R.id.content_container;
            // Lookups run in field order and the first absent view stops the search, so only one
            // missing ID is ever reported even when several are gone.
            LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.empty_state_container;
            LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateContainer == null) {
                break missingId;
            }

            id = R.id.et_search;
            EditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.iv_search_clear;
            ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
            if (ivSearchClear == null) {
                break missingId;
            }

            id = R.id.iv_search_icon;
            ImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivSearchIcon == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.search_container;
            FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
            if (searchContainer == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TraeTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.tv_empty_state;
            TextView tvEmptyState = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyState == null) {
                break missingId;
            }

            // All nine children were found by this point; the cast throws ClassCastException if
            // the given root is not a ConstraintLayout.
            return new BottomSheetPluginsBinding((ConstraintLayout) rootView, contentContainer,
                    emptyStateContainer, etSearch, ivSearchClear, ivSearchIcon, recyclerView,
                    searchContainer, titleBar, tvEmptyState);
        }
        // Turns the numeric ID into its full resource name, in the package:id/et_search form, so
        // the message names the view instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
