/*
 * Watches the logged-in account's end time from UserManager on the main thread. checkIsOverDate
 * first cancels any running check, so calling it again restarts the timer rather than stacking a
 * second one. A failing check toasts and calls the handler at once.
 */
package com.dranetor.fifa.utils

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Checks the logged-in account's end time: once over, onOverDate is called. After a first check
 * that passes, it checks again each minute until stop.
 */
class OverDateUtil(val context: Context, private val handler: OnCheckOverDateHandler) {
    interface OnCheckOverDateHandler {
        fun onOverDate()
    }

    private var checker: Disposable? = null

    fun checkIsOverDate() {
        stop()
        if (isOverDate()) {
            overDate()
            return
        }
        // The first tick comes a minute after the start, not at once.
        checker = Observable.interval(1, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
            .subscribe {
                if (isOverDate()) {
                    stop()
                    overDate()
                }
            }
    }

    fun stop() {
        checker?.dispose()
        checker = null
    }

    /**
     * No login counts as endTime 0, so it is always over; a time equal to now is over too, e.g.
     * endTime 1000 at now 1000.
     */
    private fun isOverDate() = (UserManager.loginResp?.endTime ?: 0) <= System.currentTimeMillis()

    private fun overDate() {
        ToastUtil.toast("账号已到期，请充值")
        handler.onOverDate()
    }
}
