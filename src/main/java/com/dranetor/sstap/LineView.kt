/*
 * Inflates item_sstap_line and adds it as the only child, so the fastest-line row looks like a
 * list row.
 */
package com.dranetor.sstap

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class LineView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var view: View? = View.inflate(context, R.layout.item_sstap_line, null)

    init {
        addView(view)
    }
}
