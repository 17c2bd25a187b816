// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: the animation the callers name.
// The stand-in shows and hides its popups without animation.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    /**
     * XPopup's enum has many more values.
     */
    NoAnimation
}
