/*
 * Measures line delays as TCP connect times and reports each one to an OnPingListener by index.
 * Every ping is kept in one shared CompositeDisposable, so clearPing drops all pending results,
 * and the set stays usable for later pings.
 */
package com.dranetor.fifa.utils

import com.dranetor.fifa.DelayProfile
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.InetSocketAddress
import java.net.Socket

object NetUtils {
    /**
     * Connect timeout in ms; a line slower than 3 s fails with SocketTimeoutException.
     */
    private const val TIMEOUT = 3000
    private val pings = CompositeDisposable()

    /**
     * Both callbacks default to doing nothing, so callers override only what they need.
     */
    open class OnPingListener {
        open fun success(position: Int, ms: Long) {}
        open fun fail(position: Int, error: Throwable) {}
    }

    /**
     * Measures for each line the time to open a connection to its host and port, off the main
     * thread; answers on it by the line's position in the list.
     */
    fun ping(list: List<DelayProfile>, listener: OnPingListener) {
        // position is the index in list at call time; results arrive in any order, so the listener
        // must map them back to the same list.
        list.forEachIndexed { position, line ->
            pings.add(Single.fromCallable {
                val start = System.nanoTime()
                // A line without a profile gives a null host, and InetSocketAddress throws inside
                // the callable, which reaches fail. Elapsed nanoseconds become whole ms, rounded
                // down, e.g. 12_500_000 ns gives 12.
                Socket().use { it.connect(InetSocketAddress(line.profile?.host, line.profile?.remotePort ?: 0), TIMEOUT) }
                (System.nanoTime() - start) / 1_000_000
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.success(position, it) }, { listener.fail(position, it) }))
        }
    }

    /** Cancels the pings in flight. */
    fun clearPing() = pings.clear()
}
