// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup placed right under the
// view it is attached to, at the width given (else its layout's own).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams layoutParams(ViewGroup content, ViewGroup.LayoutParams inflated) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                popupWidth > 0 ? popupWidth : inflated.width, inflated.height);
        if (atView != null) {
            int[] at = new int[2];
            int[] origin = new int[2];
            atView.getLocationInWindow(at);
            content.getLocationInWindow(origin);
            params.leftMargin = at[0] - origin[0];
            // The popup always goes below atView here, while XPopup's AttachPopupView places it
            // above when there is no room below.
            params.topMargin = at[1] - origin[1] + atView.getHeight();
        }
        return params;
    }
}
