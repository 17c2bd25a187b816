/*
 * Shows content in a centred XPopup and calls the listener when the sure view is tapped. The
 * dialog is passed in so the listener decides whether and when to dismiss it. showConfirmDialog
 * builds and shows it in one step.
 */
package com.dranetor.fifa.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dranetor.fifa.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class ConfirmDialog(context: Context, private val content: String, private val listener: OnConfirmListener) :
    CenterPopupView(context) {
    interface OnConfirmListener {
        fun onConfirm(dialog: ConfirmDialog)
    }

    override fun getImplLayoutId() = R.layout.dialog_confirm

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvContent).text = content
        // The tap never dismisses the popup itself; only the listener can close it.
        findViewById<View>(R.id.tvSure).setOnClickListener { listener.onConfirm(this) }
    }

    companion object {
        fun showConfirmDialog(context: Context, content: String, listener: OnConfirmListener) {
            XPopup.Builder(context).asCustom(ConfirmDialog(context, content, listener)).show()
        }
    }
}
