/*
 * Wraps one inflated login-method entry, an icon and a label inside a LinearLayout. inflate loads
 * the layout, adds it to the parent only when asked, and passes the root to bind. bind resolves
 * the icon and then the label by ID and returns the holder when both exist. Otherwise it throws a
 * NullPointerException with the resource name of the missing child.
 */
package com.bytedance.trae.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.login.R;

public final class TraeViewMainlandLoginMethodBinding implements ViewBinding {

    private final LinearLayout rootView;

    
public final LinearLayout loginMethod;

    public final ImageView methodIcon;

    public final TextView methodLabel;
    private TraeViewMainlandLoginMethodBinding(LinearLayout rootView, LinearLayout loginMethod,
            ImageView methodIcon, TextView methodLabel) {
        this.rootView = rootView;
        this.loginMethod = loginMethod;
        this.methodIcon = methodIcon;
        this.methodLabel = methodLabel;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TraeViewMainlandLoginMethodBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TraeViewMainlandLoginMethodBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.trae_view_mainland_login_method, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TraeViewMainlandLoginMethodBinding bind(View rootView) {
        
int id;
missingId: {
            // The root is itself the loginMethod container, so it needs no lookup and is stored
            // twice, as rootView and as loginMethod. A root that is not a LinearLayout throws
            // ClassCastException here, before any child is checked.
            LinearLayout loginMethod = (LinearLayout) rootView;
            id = R.id.method_icon;
            ImageView methodIcon = ViewBindings.findChildViewById(rootView, id);
            if (methodIcon == null) {
                break missingId;
            }

            id = R.id.method_label;
            TextView methodLabel = ViewBindings.findChildViewById(rootView, id);
            if (methodLabel == null) {
                break missingId;
            }

            return new TraeViewMainlandLoginMethodBinding(loginMethod, loginMethod, methodIcon,
                    methodLabel);
        }
        // This line is reached only through a break, so id names the first of the two lookups that
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
