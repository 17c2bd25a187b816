// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup laid over the
// activity's content view. Its layout is inflated and onCreate called once, on the first show;
// a tap outside the layout dismisses it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupStatus;

public abstract class BasePopupView extends FrameLayout {
    protected View atView;
    protected int popupWidth;
    private boolean hasShadowBg = true;
    private View implView;
    private PopupStatus popupStatus = PopupStatus.Dismiss;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    /** Called once, after the layout is inflated and shown. */
    protected void onCreate() {}

    /** Places the inflated layout inside this full-screen popup. */
    protected abstract FrameLayout.LayoutParams layoutParams(ViewGroup content, ViewGroup.LayoutParams inflated);

    public void configure(View atView, boolean hasShadowBg, int popupWidth) {
        this.atView = atView;
        this.hasShadowBg = hasShadowBg;
        this.popupWidth = popupWidth;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public PopupStatus getPopupStatus() {
        return popupStatus;
    }

    public BasePopupView show() {
        if (popupStatus == PopupStatus.Showing) return this;
        ViewGroup content = getActivity().findViewById(android.R.id.content);
        boolean first = implView == null;
        if (first) {
            implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            implView.setClickable(true);
            addView(implView);
        }
        implView.setLayoutParams(layoutParams(content, implView.getLayoutParams()));
        setBackgroundColor(hasShadowBg ? 0x80000000 : Color.TRANSPARENT);
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The status stays Showing while the popup is on screen here, while XPopup switches it to
        // Show once its show animation ends.
        popupStatus = PopupStatus.Showing;
        if (first) onCreate();
        return this;
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Dismiss;
    }
}
