/*
 * Wraps one inflated primary button, a FrameLayout holding a text label and a progress bar.
 * inflate loads the layout without attaching, adds it to the parent only when asked, and passes
 * the root to bind. bind finds the label and the progress bar by ID and returns the holder only
 * when both are present. Otherwise it throws a NullPointerException naming the missing ID.
 */
package com.bytedance.trae.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.login.R;

public final class TraeViewMainlandLoginPrimaryBinding implements ViewBinding {

    private final FrameLayout rootView;

    
public final FrameLayout primaryButton;

    public final TextView primaryLabel;

    
public final ProgressBar primaryLoading;
    private TraeViewMainlandLoginPrimaryBinding(FrameLayout rootView, FrameLayout primaryButton,
            TextView primaryLabel, ProgressBar primaryLoading) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.primaryLabel = primaryLabel;
        this.primaryLoading = primaryLoading;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static TraeViewMainlandLoginPrimaryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TraeViewMainlandLoginPrimaryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.trae_view_mainland_login_primary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TraeViewMainlandLoginPrimaryBinding bind(View rootView) {
        
int id;
missingId: {
            // The root frame is the button itself, so getRoot and primaryButton return the same
            // view. The cast fails with ClassCastException for any other root type.
            FrameLayout primaryButton = (FrameLayout) rootView;
            id = R.id.primary_label;
            TextView primaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (primaryLabel == null) {
                break missingId;
            }

            // The progress bar is checked after the label, so when both children are absent the
            // exception reports the label's ID.
            id = R.id.primary_loading;
            ProgressBar primaryLoading = ViewBindings.findChildViewById(rootView, id);
            if (primaryLoading == null) {
                break missingId;
            }

            return new TraeViewMainlandLoginPrimaryBinding((FrameLayout) rootView, primaryButton,
                    primaryLabel, primaryLoading);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
