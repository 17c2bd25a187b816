/*
 * Popup for switching between global and flow routing modes. A tap on a row asks the activity to
 * fetch lines for that mode. Only a response commits Mode.curMode, refreshes the activity and this
 * popup's highlight, and closes the popup.
 */
package com.dranetor.sstap

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.dranetor.fifa.Mode
import com.dranetor.fifa.http.ApiService
import com.dranetor.fifa.http.entity.JsonResp
import com.lxj.xpopup.core.AttachPopupView

class ModeDialog(context: Context) : AttachPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_sstap_mode

    override fun onCreate() {
        super.onCreate()
        initView()
        findViewById<LinearLayoutCompat>(com.dranetor.fifa.R.id.llGlobal).setOnClickListener {
            changeMode(Mode.GLOBAL)
        }
        findViewById<LinearLayoutCompat>(com.dranetor.fifa.R.id.llFlow).setOnClickListener {
            changeMode(Mode.SHUNT_FLOW)
        }
    }

    private fun changeMode(mode: Mode){
        // Tapping the mode that is already active sends no request.
        if (mode == Mode.curMode) return

        (activity as SstapMainActivity).run {
            // The target mode is passed in so lines are fetched for it before Mode.curMode
            // changes.
            getLine(showDialog = true, object : ApiService.OnFinishListener<List<JsonResp>>() {
                override fun onResp(t: List<JsonResp>) {
                    // Until a response arrives, the previous mode and its highlight stay in place.
                    Mode.curMode = mode
                    initMode()
                    // Qualified so the popup's own initView and dismiss are called, not members of
                    // the activity that run uses as receiver.
                    this@ModeDialog.initView()
                    this@ModeDialog.dismiss()
                }

                override fun onFinish() {
                    super.onFinish()
                }
            }, mode)
        }
    }

    private fun initView(){
        // Any mode other than GLOBAL highlights the flow row.
        if (Mode.curMode == Mode.GLOBAL){
            findViewById<LinearLayoutCompat>(com.dranetor.fifa.R.id.llGlobal).setBackgroundColor(Color.parseColor("#0078D7"))
            findViewById<TextView>(com.dranetor.fifa.R.id.tvGlobal).setTextColor(Color.parseColor("#ffffff"))
            findViewById<LinearLayoutCompat>(com.dranetor.fifa.R.id.llFlow).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(com.dranetor.fifa.R.id.tvFlow).setTextColor(Color.parseColor("#000000"))
        }else{
            findViewById<LinearLayoutCompat>(com.dranetor.fifa.R.id.llFlow).setBackgroundColor(Color.parseColor("#0078D7"))
            findViewById<TextView>(com.dranetor.fifa.R.id.tvFlow).setTextColor(Color.parseColor("#ffffff"))
            findViewById<LinearLayoutCompat>(com.dranetor.fifa.R.id.llGlobal).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(com.dranetor.fifa.R.id.tvGlobal).setTextColor(Color.parseColor("#000000"))
        }
    }
}
