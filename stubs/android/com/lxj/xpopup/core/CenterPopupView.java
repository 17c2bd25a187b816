// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup in the middle of the
// screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams layoutParams(ViewGroup content, ViewGroup.LayoutParams inflated) {
        return new FrameLayout.LayoutParams(
                inflated.width, inflated.height, Gravity.CENTER);
    }
}
