// Stand-in for FlycoRoundView (com.flyco.roundview), which no registry serves: paints its view
// with a rounded background of the set colour and a stroke of the set colour. It starts from the
// plain colour the layout gives the view.
package com.flyco.roundview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RoundViewDelegate {
    private final View view;
    private int backgroundColor;
    private int strokeColor;

    public RoundViewDelegate(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) backgroundColor = ((ColorDrawable) background).getColor();
    }

    public int getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        paint();
    }

    public int getStrokeColor() { return strokeColor; }

    public void setStrokeColor(int color) {
        strokeColor = color;
        paint();
    }

    private void paint() {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        // The corner radius is fixed at 6dp here, while FlycoRoundView takes it from the
        // rv_cornerRadius attribute.
        drawable.setCornerRadius(6 * density);
        if (strokeColor != 0) drawable.setStroke(Math.max(1, Math.round(density)), strokeColor);
        view.setBackground(drawable);
    }
}
