/*
 * Binds one row of the line list. inflate builds item_sstap_line and hands its root to bind. bind
 * looks up the delay and name TextViews and casts the root itself to RoundRelativeLayout, so
 * rlRoot and getRoot are the same view. A layout lacking either id makes bind throw a
 * NullPointerException naming the missing resource.
 */
package com.dranetor.fifa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dranetor.fifa.R;
import com.flyco.roundview.RoundRelativeLayout;

/** The view binding of item_sstap_line.xml, as view binding generates it. */
public final class ItemSstapLineBinding implements ViewBinding {
    @NonNull
    private final RoundRelativeLayout rootView;

    @NonNull
    public final RoundRelativeLayout rlRoot;

    @NonNull
    public final TextView tvDelay;

    @NonNull
    public final TextView tvProfile;

    private ItemSstapLineBinding(@NonNull RoundRelativeLayout rootView, @NonNull RoundRelativeLayout rlRoot,
            @NonNull TextView tvDelay, @NonNull TextView tvProfile) {
        this.rootView = rootView;
        this.rlRoot = rlRoot;
        this.tvDelay = tvDelay;
        this.tvProfile = tvProfile;
    }

    @Override
    @NonNull
    public RoundRelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSstapLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the root still gets layout params from parent; parent must
        // be non-null when attachToParent is true, or addView throws.
        View root = inflater.inflate(R.layout.item_sstap_line, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemSstapLineBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so on failure it names the view that was not found,
        // e.g. tvProfile when only tvDelay exists.
        int id = R.id.tvDelay;
        TextView tvDelay = rootView.findViewById(id);
        if (tvDelay != null) {
            id = R.id.tvProfile;
            TextView tvProfile = rootView.findViewById(id);
            if (tvProfile != null) {
                // If the layout's root is another type, this cast throws ClassCastException
                // instead of the missing-view error.
                RoundRelativeLayout rlRoot = (RoundRelativeLayout) rootView;
                return new ItemSstapLineBinding(rlRoot, rlRoot, tvDelay, tvProfile);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
