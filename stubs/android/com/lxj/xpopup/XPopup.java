// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: the builder that configures a
// popup and hands it on. Animation, navigation-bar and window/view-mode options are taken and
// left unused, since the stand-in always shows its popups in the activity's own view tree.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

public final class XPopup {
    private XPopup() {}

    public static class Builder {
        private View atView;
        private boolean hasShadowBg = true;
        private int popupWidth;

        public Builder(Context context) {}

        public Builder atView(View view) { atView = view; return this; }

        public Builder popupAnimation(PopupAnimation animation) { return this; }

        public Builder hasShadowBg(boolean hasShadowBg) { this.hasShadowBg = hasShadowBg; return this; }

        public Builder hasNavigationBar(boolean hasNavigationBar) { return this; }

        public Builder isViewMode(boolean isViewMode) { return this; }

        public Builder popupWidth(int width) { popupWidth = width; return this; }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.configure(atView, hasShadowBg, popupWidth);
            return popup;
        }
    }
}
