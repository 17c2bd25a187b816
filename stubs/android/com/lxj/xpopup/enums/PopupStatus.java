// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: whether a popup is on screen.
package com.lxj.xpopup.enums;

public enum PopupStatus {
    /**
     * XPopup also has Show and Dismissing.
     */
    Showing, Dismiss
}
