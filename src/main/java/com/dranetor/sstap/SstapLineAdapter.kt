/*
 * Binds each delay-tagged line into a list row and turns a tap into a line switch, reading and
 * setting the owning dialog's isInFreeMode.
 */
package com.dranetor.sstap

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.dranetor.fifa.DelayProfile
import com.dranetor.fifa.ProfileAdapter
import com.dranetor.fifa.databinding.ItemSstapLineBinding
import com.kyle.baserecyclerview.BaseAdapter
import com.kyle.shadowsocks.core.preference.DataStore

@SuppressLint("SetTextI18n")
class SstapLineAdapter(var lineDialog: LineDialog) :
    BaseAdapter<DelayProfile, ItemSstapLineBinding>(R.layout.item_sstap_line) {

    /**
     * Returns the first row whose profile id equals DataStore.profileId, or null if no row
     * matches.
     */
    fun getCurChoose() = data.find { it.profile?.id == DataStore.profileId }

    override fun convert(
        binding: ItemSstapLineBinding,
        position: Int,
        item: DelayProfile
    ) {
        binding.tvDelay.text = ProfileAdapter.getDelayStr(item.delay)
        // TextUtils.isEmpty is true for a null or empty name, so such rows show host and port
        // joined by a colon.
        binding.tvProfile.text = if (TextUtils.isEmpty(item.profile?.name)) {
            "${item.profile?.host}:${item.profile?.remotePort}"
        } else {
            item.profile?.name
        }
        // Only the stored profile is highlighted, and only outside free mode; in free mode every
        // row is white.
        if (item.profile?.id == DataStore.profileId && !lineDialog.isInFreeMode) {
            binding.rlRoot.delegate.setBackgroundColor(Color.parseColor("#0078D7"))
            binding.tvProfile.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            binding.rlRoot.delegate.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            binding.tvProfile.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
        binding.root.setOnClickListener {
            val activity = context as SstapMainActivity
            // Rows whose delay is -1 ignore taps.
            if (item.delay == -1L) return@setOnClickListener

            if (!lineDialog.isInFreeMode) {
                // Outside free mode, tapping the line already in use does nothing.
                if (activity.curDelayProfile?.profile?.id == item.profile?.id) return@setOnClickListener
            }
            // Leaving free mode rebinds every row and recolors the fastest-line row before the
            // activity opens the chosen line.
            lineDialog.isInFreeMode = false
            activity.run {
                curDelayProfile = item
                startOpen()
            }
        }
    }
}
