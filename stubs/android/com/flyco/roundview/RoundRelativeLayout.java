// Stand-in for FlycoRoundView (com.flyco.roundview), which no registry serves: a RelativeLayout painted
// through its RoundViewDelegate.
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {
    private final RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout rv_ attributes are ignored here, while FlycoRoundView's delegate reads them from
        // attrs.
        delegate = new RoundViewDelegate(this);
    }

    public RoundViewDelegate getDelegate() { return delegate; }
}
