// Stand-in for ImmersionBar 2 (com.gyf.barlibrary), which no registry serves: applies the status
// bar colour and font, the navigation bar colour when enabled, and fitsSystemWindows to the
// activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class ImmersionBar {
    private final Activity activity;
    private boolean darkFont;
    private boolean navigationBarEnable = true;
    private int statusBarColor = android.R.color.transparent;
    private boolean fitsSystemWindows;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) { this.darkFont = darkFont; return this; }

    public ImmersionBar navigationBarEnable(boolean enable) { navigationBarEnable = enable; return this; }

    public ImmersionBar statusBarColor(int colorRes) { statusBarColor = colorRes; return this; }

    public ImmersionBar fitsSystemWindows(boolean fits) { fitsSystemWindows = fits; return this; }

    public void init() {
        Window window = activity.getWindow();
        int color = ContextCompat.getColor(activity, statusBarColor);
        window.setStatusBarColor(color);
        // The navigation bar gets the status bar colour here, while ImmersionBar gives it its own
        // colour, black unless navigationBarColor is set.
        if (navigationBarEnable) window.setNavigationBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 23) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) content.setFitsSystemWindows(fitsSystemWindows);
    }
}
