/*
 * Fetches the login, the lines of each mode and the IP check from the backend with plain HTTP
 * GETs, parsing each body with Gson into the type the call names. Every public call goes through
 * get, which may show a blocking progress dialog and runs the request on the io scheduler. On the
 * main thread it then reports onResp or onFail, and after either one onFinish. getInstance builds
 * a new service on each call, holding the given Context for the dialog.
 */
package com.dranetor.fifa.http

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.dranetor.fifa.R
import com.dranetor.fifa.http.entity.JsonResp
import com.dranetor.fifa.http.entity.LoginResp
import com.dranetor.fifa.utils.ErrorInfoManager
import com.dranetor.fifa.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The app's backend at base_url. Each call runs off the main thread and answers on it.
 */
class ApiService private constructor(private val context: Context) {
    /**
     * Paths begin with a slash, so base_url should not end with one.
     */
    private val baseUrl = context.getString(R.string.base_url)

    /**
     * showDialog is read at the start of each call; the default onFail toasts the bracketed reason
     * from ErrorInfoManager.
     */
    abstract class OnFinishListener<T>(val showDialog: Boolean = false) {
        abstract fun onResp(t: T)

        open fun onFail(t: Throwable) {
            ToastUtil.toast(ErrorInfoManager.transfer(t))
        }

        open fun onFinish() {}
    }

    /**
     * Carries the status of a non-200 reply so ErrorInfoManager can show it; for example, 500
     * gives 服务器错误 500.
     */
    class HttpError(val code: Int) : IOException("HTTP $code")

    fun login(androidId: String, listener: OnFinishListener<LoginResp>) =
        get("/login?androidId=" + URLEncoder.encode(androidId, "UTF-8"), LoginResp::class.java, listener)

    fun getJsonGlobal(listener: OnFinishListener<List<JsonResp>>) = get("/lines?mode=GLOBAL", LINES, listener)

    fun getJsonChoose(listener: OnFinishListener<List<JsonResp>>) = get("/lines?mode=SHUNT_FLOW", LINES, listener)

    /** Answers whether the server sees this device coming through a line. */
    fun checkIp(listener: OnFinishListener<Boolean>) = get("/checkIp", Boolean::class.java, listener)

    private fun <T> get(path: String, type: Type, listener: OnFinishListener<T>) {
        val loading = if (listener.showDialog) {
            // Showing the dialog needs an activity context; because it cannot be cancelled, it
            // stays until doFinally dismisses it.
            AlertDialog.Builder(context).setView(ProgressBar(context)).setCancelable(false).show()
        } else null
        Observable.fromCallable {
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            try {
                // Any status other than 200 fails the call before the body is read.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw HttpError(connection.responseCode)
                // Gson returns null for an empty body, and RxJava rejects a null from
                // fromCallable, so an empty reply ends in onFail.
                connection.inputStream.reader().use { Gson().fromJson<T>(it, type) }
            } finally {
                // Runs after parsing or failing, so the connection is released either way.
                connection.disconnect()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs after onResp or onFail, so the dialog is gone and onFinish fires
                // whatever the outcome.
                loading?.dismiss()
                listener.onFinish()
            }
            .subscribe({ listener.onResp(it) }, { listener.onFail(it) })
    }

    companion object {
        /**
         * In milliseconds, applied once to connecting and again to reading.
         */
        private const val TIMEOUT = 10_000
        /**
         * Built once so the generic list type survives erasure for Gson.
         */
        private val LINES = object : TypeToken<List<JsonResp>>() {}.type

        fun getInstance(context: Context) = ApiService(context)
    }
}
