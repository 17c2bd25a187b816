/*
 * Shows a popup list of delay-tagged lines plus a separate fastest-line row, and tracks whether
 * that row (free mode) or a list entry is the active choice. Changing isInFreeMode repaints both
 * parts: the adapter rebinds rows, which highlight the stored profile only outside free mode, and
 * initFreeLine recolors the fastest-line row. Picking either part stores it as the activity's
 * curDelayProfile and calls startOpen.
 */
package com.dranetor.sstap

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dranetor.fifa.DelayProfile
import com.dranetor.fifa.ProfileAdapter
import com.flyco.roundview.RoundRelativeLayout
import com.kyle.baserecyclerview.LRecyclerView
import com.lxj.xpopup.core.AttachPopupView

@SuppressLint("ViewConstructor")
class LineDialog(context: Context, var lines: List<DelayProfile>) :
    AttachPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_sstap_line
    /**
     * Gives the adapter this dialog so it can read and set isInFreeMode while binding rows and
     * handling taps.
     */
    val adapter = SstapLineAdapter(this)

    override fun onCreate() {
        super.onCreate()
        findViewById<LRecyclerView>(com.dranetor.fifa.R.id.listSstapLines).setAdapter(adapter)
        changeData(lines)
        findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine).setOnClickListener {
            // In free mode the fastest line is already the active choice, so a repeated tap does
            // nothing.
            if (isInFreeMode) return@setOnClickListener
            isInFreeMode = true
            curFastestLine?.profile?.id?.let {
                (context as SstapMainActivity).run {
                    curDelayProfile = this@LineDialog.curFastestLine
                    startOpen()
                }
            }
        }
        initFreeLine()
        // Re-assign so the fastest line views get filled now that the layout exists
        curFastestLine?.let { curFastestLine = it }
    }

    fun changeData(list: List<DelayProfile>){
        lines = list
        adapter.setNewInstance(lines)
    }

    @SuppressLint("NotifyDataSetChanged")
    var isInFreeMode = true
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
            initFreeLine()
        }

    var curFastestLine: DelayProfile? = null
        set(value) {
            field = value
            // Safe calls mean an assignment made before the layout exists changes no views and
            // does not fail.
            findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine)
                ?.findViewById<TextView>(com.dranetor.fifa.R.id.tvProfile)
                ?.let { it.text = curFastestLine?.profile?.name }
            findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine)
                ?.findViewById<TextView>(com.dranetor.fifa.R.id.tvDelay)
                ?.let { it.text = ProfileAdapter.getDelayStr(curFastestLine?.delay) }
        }

    private fun initFreeLine() {
        // Free mode paints the fastest-line row blue with white text; otherwise it gets a white
        // background and black text.
        if (isInFreeMode) {
            findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine)
                ?.findViewById<TextView>(com.dranetor.fifa.R.id.tvProfile)
                ?.setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine)
                ?.findViewById<RoundRelativeLayout>(com.dranetor.fifa.R.id.rlRoot)?.delegate
                ?.setBackgroundColor(Color.parseColor("#0078D7"))
        } else {
            findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine)
                ?.findViewById<TextView>(com.dranetor.fifa.R.id.tvProfile)
                ?.setTextColor(ContextCompat.getColor(context, R.color.black))
            findViewById<LineView>(com.dranetor.fifa.R.id.viewFasterLine)
                ?.findViewById<RoundRelativeLayout>(com.dranetor.fifa.R.id.rlRoot)?.delegate
                ?.setBackgroundColor(Color.parseColor("#ffffff"))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataSetChanged() = adapter.notifyDataSetChanged()


    /**
     * Counts the rows the adapter holds, which come from the last changeData list.
     */
    fun getCount() = adapter.data.size
}
