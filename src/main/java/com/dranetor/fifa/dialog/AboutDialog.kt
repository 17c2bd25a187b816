package com.dranetor.fifa.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dranetor.fifa.R

object AboutDialog {
    fun showDialog(activity: Activity) {
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // A null button listener simply dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage("版本 $version\n" + activity.getString(R.string.copyright))
            .setPositiveButton("确定", null)
            .show()
    }
}
