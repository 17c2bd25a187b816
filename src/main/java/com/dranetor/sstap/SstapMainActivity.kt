/*
 * Runs a VPN home screen that loads proxy lines, pings them, shows the fastest or chosen line, and
 * starts or stops the VPN service. After login in onCreate, lines come either from the stored
 * profiles or from a server request picked by the current mode, and afterRequestData then wires
 * the line and mode popups, the VPN status listener and the connect button. The members share
 * curLines, curDelayProfile, state and lineDialog's isInFreeMode flag, which decides whether the
 * fastest-line timer may replace the selected line. Pinging runs only while disconnected: a
 * Connected status stops it and a Stopped status restarts it. EventBus profile-change events
 * reload everything.
 */
package com.dranetor.sstap

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.dranetor.fifa.DelayProfile
import com.dranetor.fifa.MainActivity
import com.dranetor.fifa.Mode
import com.dranetor.fifa.ProfileAdapter
import com.dranetor.fifa.WebViewActivity
import com.dranetor.fifa.dialog.AboutDialog
import com.dranetor.fifa.dialog.ConfirmDialog
import com.dranetor.fifa.dialog.ImportDialog
import com.dranetor.fifa.event.PingChangeEvent
import com.dranetor.fifa.event.ProfileChangeEvent
import com.dranetor.fifa.http.ApiService
import com.dranetor.fifa.http.entity.JsonResp
import com.dranetor.fifa.http.entity.LoginResp
import com.dranetor.fifa.intefaces.OnVpnListener
import com.dranetor.fifa.utils.AppManager
import com.dranetor.fifa.utils.BatteryUtil
import com.dranetor.fifa.utils.ErrorInfoManager
import com.dranetor.fifa.utils.NetUtils
import com.dranetor.fifa.utils.OverDateUtil
import com.dranetor.fifa.utils.ToastUtil
import com.dranetor.fifa.utils.UserManager
import com.flyco.roundview.RoundLinearLayout
import com.flyco.roundview.RoundTextView
import com.gyf.barlibrary.ImmersionBar
import com.google.gson.Gson
import com.kyle.shadowsocks.core.Core
import com.kyle.shadowsocks.core.VpnManager
import com.kyle.shadowsocks.core.aidl.TrafficStats
import com.kyle.shadowsocks.core.bg.BaseService
import com.kyle.shadowsocks.core.database.ProfileManager
import com.kyle.shadowsocks.core.preference.DataStore
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupStatus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SstapMainActivity : AppCompatActivity() {

    /**
     * Last status reported by the VPN listener. It is written only after initBtn and the
     * state-specific steps have run, so code inside those steps still sees the previous status.
     */
    var state = BaseService.State.Idle

    /**
     * One entry per stored profile, rebuilt by afterLineChanged and shared with lineDialog. Ping
     * callbacks write delays into it by position.
     */
    var curLines = ArrayList<DelayProfile>()
    var lineDialog: LineDialog? = null
    var modeDialog: ModeDialog? = null
    var overDateChecker: OverDateUtil? = null

    var importDialog: ImportDialog? = null

    private fun initLine() {
        findViewById<TextView>(R.id.tvLine).text = "${curDelayProfile?.profile?.name}:${ProfileAdapter.getDelayStr(curDelayProfile?.delay)}"
    }

    /**
     * Every assignment refreshes the label through initLine. Changing delay on the held object in
     * place does not, which is why startPing calls initLine itself.
     */
    var curDelayProfile: DelayProfile? = null
        set(value) {
            field = value
            initLine()
        }


    /**
     * The loading panel stays visible and the root hidden until afterRequestData swaps them. On
     * login, an empty profile store triggers a server fetch before the screen is shown. Otherwise
     * the stored profiles are reused at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_main_sstap)

        ImmersionBar.with(this).apply {
            statusBarDarkFont(resources.getString(R.string.status_dark_font).toBoolean())
            navigationBarEnable(false)
            statusBarColor(R.color.white)
            fitsSystemWindows(true)
            init()
        }
        initViewAndListener()
        findViewById<LinearLayoutCompat>(R.id.llLoading).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llRoot).visibility = View.GONE
        MainActivity.register(this, object : MainActivity.OnLoginListener() {
            override fun onLogin(androidId: String, resp: LoginResp) {
                super.onLogin(androidId, resp)
                findViewById<TextView>(R.id.tvLoadingStatus).text = "正在加载代理模式规则，请稍候..."
                if (ProfileManager.getAllProfiles().isNullOrEmpty()) {
                    getLine(false, object : ApiService.OnFinishListener<List<JsonResp>>() {
                        override fun onResp(t: List<JsonResp>) {
                            afterRequestData(true)
                        }
                    })
                } else {
                    afterLineChanged()
                    afterRequestData(true)
                }
            }
        }, false)
    }

    /**
     * Wraps handler so that the profile store is rewritten and curLines rebuilt before handler
     * sees the response. A null mode, a mode with no branch below, or a null ApiService sends no
     * request, and then handler gets no callback at all.
     */
    fun getLine(showDialog: Boolean, handler: ApiService.OnFinishListener<List<JsonResp>>, mode: Mode? = Mode.getCurMode()) {
        val linesListener = object : ApiService.OnFinishListener<List<JsonResp>>(showDialog) {
            override fun onResp(t: List<JsonResp>) {
                // Pending pings are cleared before the profiles they refer to are replaced.
                NetUtils.clearPing()
                // The parsed response is turned back into JSON so it can go through
                // createProfilesFromJson, which reads input streams.
                val json = Gson().toJson(t)
                ProfileManager.createProfilesFromJson(sequenceOf(ByteArrayInputStream(json.toByteArray())), true)
                afterLineChanged()
                handler.onResp(t)
            }

            override fun onFail(t: Throwable) {
                handler.onFail(t)
            }

            override fun onFinish() {
                super.onFinish()
                handler.onFinish()
            }
        }
        when (mode) {
            Mode.GLOBAL -> {
                ApiService.getInstance(this)?.getJsonGlobal(linesListener)
            }
            Mode.SHUNT_FLOW -> {
                ApiService.getInstance(this)?.getJsonChoose(linesListener)
            }
        }
    }

    fun afterLineChanged() {
        // The cast holds because Kotlin's map builds an ArrayList. The non-null assertion throws
        // if the store returns null.
        curLines = ProfileManager.getAllProfiles()!!.map { DelayProfile().apply { profile = it } } as ArrayList<DelayProfile>
        lineDialog?.changeData(curLines)
        // Setting free mode hands line selection back to the fastest-line timer.
        lineDialog?.isInFreeMode = true
        // Pings restart only when the service cannot be stopped, that is, when it is not running.
        // While connected the list is refreshed but not measured.
        if (!state.canStop) {
            startPing()
        }
    }

    /**
     * Falls back to the GLOBAL label when no mode has been stored. The stored mode itself is not
     * changed.
     */
    fun initMode() {
        var mode = Mode.getCurMode()
        if (mode == null) {
            mode = Mode.GLOBAL
        }
        findViewById<TextView>(R.id.tvMode).text = mode.str
    }

    /**
     * The edit, speed-test and file buttons share a placeholder listener that only shows a toast.
     */
    private fun initViewAndListener() {
        findViewById<TextView>(R.id.tvAppNameAndVersion).text = "SSTap Beta 1.1.0.1-享受游戏"
        var listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastUtil.toast("正在开发中")
            }
        }
        findViewById<ImageView>(R.id.imgAdd).setOnClickListener {
            // A single ImportDialog is created and reused, and a tap is ignored while it is
            // already showing.
            if (importDialog == null) {
                importDialog = ImportDialog(this)
            } else if (importDialog!!.popupStatus == PopupStatus.Showing) {
                return@setOnClickListener
            }
            XPopup.Builder(this).asCustom(importDialog)
                .show()
        }
        findViewById<ImageView>(R.id.imgCut).setOnClickListener {
            // Refetches lines for the current mode without the loading dialog or the ad.
            getLine(false, object : ApiService.OnFinishListener<List<JsonResp>>() {
                override fun onResp(t: List<JsonResp>) {
                    afterRequestData(false)
                }
            })
        }
        findViewById<ImageView>(R.id.imgEdit).setOnClickListener(listener)
        findViewById<ImageView>(R.id.imgTestSpeed).setOnClickListener(listener)
        findViewById<ImageView>(R.id.imgFile).setOnClickListener(listener)
        findViewById<ImageView>(R.id.imgSetting).setOnClickListener {
            AboutDialog.showDialog(this)
        }
        findViewById<ImageView>(R.id.imgRecharge).setOnClickListener {
            WebViewActivity.startSelf(this, "pay", "购买")
        }
        findViewById<ImageView>(R.id.imgExit).setOnClickListener {
            MainActivity.logout(this)
        }
    }

    /**
     * Each result stores the delay on curLines[position]. When the user has picked a line (not
     * free mode) and the result is for that profile, the shown delay and label are updated too. In
     * free mode the label changes only when the timer picks a line.
     */
    private fun startPing() {
        NetUtils.ping(curLines, object : NetUtils.OnPingListener() {
            override fun success(position: Int, ms: Long) {
                if (lineDialog?.isInFreeMode == false && curLines[position].profile?.id == curDelayProfile?.profile?.id) {
                    curDelayProfile?.delay = ms
                    initLine()
                }
                curLines[position].delay = ms
                lineDialog?.notifyDataSetChanged()
            }

            override fun fail(position: Int, error: Throwable) {
                // A delay of -1 marks the line as unreachable, and onFastestLineChange skips it.
                curLines[position].delay = -1
                lineDialog?.notifyDataSetChanged()
            }
        })
        startFastestLineTimer()
    }

    /**
     * Clears pending pings. The fastest-line timer is disposed only in free mode, and it keeps
     * running if lineDialog is still null.
     */
    fun stopPing() {
        NetUtils.clearPing()
        lineDialog?.let {
            if (it.isInFreeMode) {
                fastestLineTimer?.dispose()
            }
        }
    }

    /**
     * Holds only the 5-second interval. The 2-second one-shot below is not kept here, so stopPing
     * and onDestroy do not cancel it.
     */
    var fastestLineTimer: Disposable? = null
    fun startFastestLineTimer() {
        // Disposing the previous interval keeps repeated startPing calls from stacking timers.
        fastestLineTimer?.dispose()
        fastestLineTimer = Observable.interval(5, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onFastestLineChange()
            }, {
                it.printStackTrace()
            })
        // Gives a first pick two seconds after pinging starts, before the interval's first tick at
        // five seconds.
        Observable.timer(2, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onFastestLineChange()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Picks the line with the smallest known delay. For example, delays 120, -1 and 45 keep 120
     * and 45, and the 45 ms line wins. The winner is always passed to the dialog but becomes
     * curDelayProfile only in free mode. A null lineDialog fails the == true test, so nothing is
     * auto-selected.
     */
    private fun onFastestLineChange() {
        val pingedLines = ArrayList<DelayProfile>()
        curLines.forEach {
            if (it.delay != -1L) {
                pingedLines.add(it)
            }
        }
        if (pingedLines.isNotEmpty()) {
            val curFastestLine = pingedLines.sortedBy {
                it.delay
            }.firstOrNull()
            lineDialog?.curFastestLine = curFastestLine
            if (lineDialog?.isInFreeMode == true) {
                curDelayProfile = curFastestLine
            }
        }
    }

    /**
     * Runs after every line load. The dialog is created once, but the listeners and the expiry
     * checker are rebuilt on each call. Only the first load from onCreate passes true and shows
     * ads.
     */
    fun afterRequestData(showAd: Boolean) {
        initMode()
        findViewById<LinearLayoutCompat>(R.id.llLoading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llRoot).visibility = View.VISIBLE
        if (showAd) {
            UserManager.showAd(this)
            UserManager.showNativeAdvertisement(this, findViewById(R.id.imgAd), R.mipmap.home_pic_ban)
        }
        if (lineDialog == null) {
            lineDialog = LineDialog(this, curLines)
        }
        // The line popup opens anchored under the line row, with the row's measured width.
        findViewById<RoundLinearLayout>(R.id.rlLine).setOnClickListener {
            XPopup.Builder(this)
                .atView(findViewById<RoundLinearLayout>(R.id.rlLine))
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(false)
                .hasNavigationBar(false)
                .isViewMode(true)
                .popupWidth(findViewById<RoundLinearLayout>(R.id.rlLine).measuredWidth)
                .asCustom(lineDialog)
                .show()
        }

        // This listener drives the button look through initBtn and starts or stops pinging as the
        // VPN connects and disconnects.
        VpnManager.getInstance().setOnStatusChangeListener(object : VpnManager.OnStatusChangeListener {
            override fun onStatusChanged(state: BaseService.State, msg: String) {
                Log.e("state", state.toString())
                initBtn(state)
                when (state) {
                    BaseService.State.Stopped -> {
                        // For five seconds after a stop, startOpen skips the battery-permission
                        // check. The one-shot timer then re-enables it.
                        canCheckBattery = false
                        Observable.timer(5, TimeUnit.SECONDS, Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                canCheckBattery = true
                            }
                        overDateChecker?.stop()
                        startPing()
                    }
                    BaseService.State.Connected -> stopPing()
                }
                this@SstapMainActivity.state = state
            }

            fun transferFlow(bytes: Long): String {
                // Integer division truncates. 1536 gives "1KB", 3145728 gives "3MB", and a
                // negative count falls to else as "-5B".
                return when (bytes) {
                    in 0..1023 -> "${bytes}B"
                    in 1024..1048575 -> "${bytes / 1024}KB"
                    in 1048576..Long.MAX_VALUE -> "${bytes / 1024 / 1024}MB"
                    else -> bytes.toString() + "B"
                }
            }

            // Only the received figures are shown: the total as-is and the rate with a per-second
            // suffix.
            override fun onTrafficUpdated(profileId: Long, stats: TrafficStats) {
                Log.e("onTrafficUpdated", stats.toString())

                val downSpeed = transferFlow(stats.rxRate)
                val downFlow = transferFlow(stats.rxTotal)

                findViewById<TextView>(R.id.tvFlow).text = downFlow
                findViewById<TextView>(R.id.tvSpeed).text = "${downSpeed}/s"
            }
        })

        // When the checker reports expiry, the service is stopped if it is running. Checking
        // starts after a successful IP check and is stopped on each Stopped status.
        overDateChecker = OverDateUtil(this, object : OverDateUtil.OnCheckOverDateHandler {
            override fun onOverDate() {
                if (state.canStop) {
                    Core.stopService()
                }
            }

        })
        // Stops the service if it can be stopped, and otherwise goes through startOpen's checks.
        findViewById<RoundTextView>(R.id.tvConnect).setOnClickListener {
            if (state.canStop) {
                Core.stopService()
            } else {
                startOpen()
            }
        }

        findViewById<RoundLinearLayout>(R.id.rlMode).setOnClickListener {
            if (modeDialog == null) {
                modeDialog = ModeDialog(this)
            }
            XPopup.Builder(this)
                .atView(findViewById<RoundLinearLayout>(R.id.rlMode))
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.NoAnimation)
                .isViewMode(true)
                .popupWidth(findViewById<RoundLinearLayout>(R.id.rlLine).measuredWidth)
                .asCustom(modeDialog)
                .show()
        }
    }

    var canCheckBattery = true
    /**
     * Connecting, Stopping, Stopped and Idle all set the closed look. Connected changes nothing
     * directly but starts checkIp, which sets the open look only when the check passes. Any other
     * status leaves the button as it is.
     */
    private fun initBtn(state: BaseService.State) {
        when (state) {
            BaseService.State.Connecting -> {
                setCloseColor()
                findViewById<RoundTextView>(R.id.tvConnect).text = "正在链接"
            }
            BaseService.State.Connected -> checkIp()
            BaseService.State.Stopping -> {
                setCloseColor()
                findViewById<RoundTextView>(R.id.tvConnect).text = "正在关闭"
            }
            BaseService.State.Stopped, BaseService.State.Idle -> {
                setCloseColor()
                findViewById<RoundTextView>(R.id.tvConnect).text = "点击连接"
                findViewById<TextView>(R.id.tvSpeed).text = "0B/s"
            }
            else -> {

            }
        }
    }

    private fun setOpenColor() {
        findViewById<RoundTextView>(R.id.tvConnect).setTextColor(ContextCompat.getColor(this, R.color.vpn_start_btn_open_txt_color))
        findViewById<RoundTextView>(R.id.tvConnect).delegate.backgroundColor = ContextCompat.getColor(this, R.color.vpn_start_btn_open_bg_color)
        findViewById<RoundTextView>(R.id.tvConnect).delegate.strokeColor = ContextCompat.getColor(this, R.color.vpn_start_btn_open_stroke_color)
        findViewById<ImageView>(R.id.imgSstapLogo).setImageResource(R.mipmap.home_ico_kai)
    }

    private fun setCloseColor() {
        findViewById<RoundTextView>(R.id.tvConnect).setTextColor(ContextCompat.getColor(this, R.color.vpn_start_btn_close_txt_color))
        findViewById<RoundTextView>(R.id.tvConnect).delegate.backgroundColor = ContextCompat.getColor(this, R.color.vpn_start_btn_close_bg_color)
        findViewById<RoundTextView>(R.id.tvConnect).delegate.strokeColor = ContextCompat.getColor(this, R.color.vpn_start_btn_close_stroke_color)
        findViewById<ImageView>(R.id.imgSstapLogo).setImageResource(R.mipmap.home_ico_guan)
    }

    /**
     * Confirms the connection through a server request. A true response re-enables the button that
     * startOpen disabled, switches it to the open look and label, and starts the expiry check. A
     * false response or an error goes to showLineInvalidDialog instead.
     */
    private fun checkIp() {
        ApiService.getInstance(this)?.checkIp(object : ApiService.OnFinishListener<Boolean>(true) {
            override fun onFail(t: Throwable) {
                showLineInvalidDialog(t)
            }

            override fun onResp(t: Boolean) {
                if (t) {
                    ConfirmDialog.showConfirmDialog(this@SstapMainActivity, "已连接国内网络\n国内应用已可用", object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(dialog: ConfirmDialog) {
                            dialog.dismiss()
                        }
                    })
                    findViewById<RoundTextView>(R.id.tvConnect).isEnabled = true
                    findViewById<RoundTextView>(R.id.tvConnect).text = "点击关闭"
                    setOpenColor()
                    overDateChecker?.checkIsOverDate()
                } else {
                    // A false response is wrapped as a Throwable whose message is the text false,
                    // so it can share the error path.
                    showLineInvalidDialog(Throwable(t.toString()))
                }
            }

        })
    }

    /**
     * Re-enables the button, stops the service if it is running, and shows the message with the
     * error text from ErrorInfoManager appended.
     */
    private fun showLineInvalidDialog(t: Throwable) {
        findViewById<RoundTextView>(R.id.tvConnect).isEnabled = true
        if (state.canStop) Core.stopService()
        ConfirmDialog.showConfirmDialog(this, "当前线路不可用\n请重新选择线路" + ErrorInfoManager.transfer(t), object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Requires battery permission (except in the five-second window after a stop) and a selected
     * profile. After requesting permission it returns, so the user must tap again. The selected
     * profile's id is stored in DataStore before startVpn is called.
     */
    fun startOpen() {
        if (canCheckBattery) {
            if (!BatteryUtil.hasBatteryPermission(this)) {
                BatteryUtil.requestBatteryPermission(this)
                return
            }
        }
        lineDialog?.dismiss()
        if (curDelayProfile?.profile == null) {
            ToastUtil.toast("请等待加载完成")
            return
        }
        DataStore.profileId = curDelayProfile!!.profile!!.id
        // The button stays disabled until checkIp settles or startVpn reports failure.
        findViewById<RoundTextView>(R.id.tvConnect).isEnabled = false
        // Pings are stopped before connecting, and onFail restarts them.
        stopPing()
        MainActivity.startVpn(this, object : OnVpnListener {
            override fun onSuccess() {
            }

            override fun onFail() {
                findViewById<RoundTextView>(R.id.tvConnect).isEnabled = true
                startPing()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate and stops the interval timer.
        EventBus.getDefault().unregister(this)
        fastestLineTimer?.dispose()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to VpnManager as well as to the base class.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun onProfileChange(event: ProfileChangeEvent) {
        // Pings are cleared before afterLineChanged rebuilds curLines and may restart them. The
        // screen is then refreshed without ads.
        stopPing()
        afterLineChanged()
        afterRequestData(false)
    }

    @Subscribe
    fun onPingChange(event: PingChangeEvent) {

    }
}
