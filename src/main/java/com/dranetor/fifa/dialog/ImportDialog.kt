/*
 * Reads the pasted text, parses it through ProfileManager.createProfilesFromJson and, when at
 * least one line results, clears the field, closes and posts ProfileChangeEvent.
 */
package com.dranetor.fifa.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import com.dranetor.fifa.R
import com.dranetor.fifa.event.ProfileChangeEvent
import com.dranetor.fifa.utils.ToastUtil
import com.kyle.shadowsocks.core.database.ProfileManager
import com.lxj.xpopup.core.CenterPopupView
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/** Takes a pasted line in the server's JSON form and stores it beside the others. */
@SuppressLint("ViewConstructor")
class ImportDialog(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_import

    override fun onCreate() {
        super.onCreate()
        val input = findViewById<EditText>(R.id.etImport)
        findViewById<View>(R.id.btnImport).setOnClickListener {
            val added = try {
                // The text is wrapped as a one-element sequence of streams; malformed JSON is
                // caught and treated like an empty result, so both cases end in the same toast.
                ProfileManager.createProfilesFromJson(sequenceOf(input.text.toString().byteInputStream()), false)
            } catch (e: JSONException) {
                emptyList()
            }
            // When no line was created, nothing is posted and the dialog stays open for another
            // try.
            if (added.isEmpty()) {
                ToastUtil.toast("请粘贴正确的线路")
                return@setOnClickListener
            }
            input.setText("")
            dismiss()
            EventBus.getDefault().post(ProfileChangeEvent())
        }
    }
}
