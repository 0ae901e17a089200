/*
 * Wraps one inflated row that shows a recent phone number beside a delete button. Both inflate
 * overloads load the row layout, add it to the parent only on request, and pass the root to bind.
 * bind looks up each required child by ID and builds the holder only when every lookup succeeds.
 * Otherwise it throws a NullPointerException naming the first ID that was not found.
 */
package com.bytedance.trae.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.login.R;

public final class TraeItemRecentPhoneNumberBinding implements ViewBinding {

    private final LinearLayout rootView;

    
public final ImageButton recentPhoneDelete;

    
public final TextView recentPhoneNumber;
    private TraeItemRecentPhoneNumberBinding(LinearLayout rootView, ImageButton recentPhoneDelete,
            TextView recentPhoneNumber) {
        this.rootView = rootView;
        this.recentPhoneDelete = recentPhoneDelete;
        this.recentPhoneNumber = recentPhoneNumber;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TraeItemRecentPhoneNumberBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TraeItemRecentPhoneNumberBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false always returns the row itself, not the parent, so
        // bind gets the right view. When attachToParent is true, parent must be non-null for
        // addView below.
        View root = inflater.inflate(R.layout.trae_item_recent_phone_number, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TraeItemRecentPhoneNumberBinding bind(View rootView) {
        
int id;
// id is reassigned before each lookup, so after a break out of this labelled block it still holds
// the failing ID. For example, when the delete button is found but the text is not, the message
// names the number view's ID.
missingId: {
            id = R.id.recent_phone_delete;
            ImageButton recentPhoneDelete = ViewBindings.findChildViewById(rootView, id);
            if (recentPhoneDelete == null) {
                break missingId;
            }

            id = R.id.recent_phone_number;
            TextView recentPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (recentPhoneNumber == null) {
                break missingId;
            }

            return new TraeItemRecentPhoneNumberBinding((LinearLayout) rootView, recentPhoneDelete,
                    recentPhoneNumber);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
