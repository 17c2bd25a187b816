/*
 * Drives the connect button of SstapMainActivity through its cases against BackendStub. The cases
 * are the battery exemption asked for first, no line yet, a paid connect and disconnect, an
 * account whose time is over, a failing IP check, traffic counters, and a refused VPN permission.
 * Each test brings the screen to the stage it needs through the AppTest helpers, taps, grants or
 * refuses the permission, then waits for the visible result.
 */
package com.dranetor.sstap

import android.app.Activity
import android.net.TrafficStats
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flyco.roundview.RoundTextView
import com.kyle.shadowsocks.core.VpnManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Connect and disconnect, the IP check, the account's time, traffic and the VPN permission. */
class ConnectTest : AppTest() {
    private fun button(a: SstapMainActivity) = a.findViewById<RoundTextView>(R.id.tvConnect)

    @Test
    fun connectAsksForBatteryExemptionFirst() {
        // Not exempt, so the tap asks for the exemption and the button stays idle.
        val a = launchWithLine()
        button(a).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).nextStartedActivity.action)
        settle()
        assertEquals("点击连接", button(a).text)
    }

    @Test
    fun connectWithoutLineIsRefused() {
        // Exempt, but no line has been picked yet, because launchMain does not wait for the pings.
        exempt()
        val a = launchMain()
        button(a).performClick()
        waitForToast("请等待加载完成")
        assertEquals("点击连接", button(a).text)
    }

    @Test
    fun connectShowsOpenLookAndSecondTapStops() {
        val a = launchPaidWithLine()
        connect(a) { button(a).performClick() }
        assertEquals(ContextCompat.getColor(a, R.color.vpn_start_btn_open_txt_color), button(a).currentTextColor)
        assertEquals(ContextCompat.getColor(a, R.color.vpn_start_btn_open_bg_color), button(a).delegate.backgroundColor)
        assertTrue(button(a).isEnabled)

        button(a).performClick()
        waitFor("disconnect") { button(a).text == "点击连接" }
        assertEquals(ContextCompat.getColor(a, R.color.vpn_start_btn_close_bg_color), button(a).delegate.backgroundColor)
    }

    @Test
    fun accountWhoseTimeIsOverIsDisconnected() {
        // There is no giveTime call, so the expiry toast follows the grant and the VPN is stopped.
        exempt()
        val a = launchWithLine()
        button(a).performClick()
        grantVpn(a)
        waitForToast("账号已到期，请充值")
        waitFor("disconnect") { button(a).text == "点击连接" }
    }

    @Test
    fun failedIpCheckStopsAndSaysTheLineIsUnusable() {
        // With no address given, the IP check does not see this device on a line.
        backend.countAsLine()
        val a = launchPaidWithLine()
        button(a).performClick()
        grantVpn(a)
        // The unusable-line dialog is detected by its content view appearing.
        waitFor("line unusable") { a.findViewById<TextView>(R.id.tvContent) != null }
        assertTrue(a.findViewById<TextView>(R.id.tvContent).text.startsWith("当前线路不可用\n请重新选择线路"))
        waitFor("disconnect") { button(a).text == "点击连接" }
    }

    @Test
    fun trafficShowsInFlowAndSpeed() {
        val a = launchPaidWithLine()
        connect(a) { button(a).performClick() }
        val uid = Process.myUid()
        // Baseline totals, so the counted traffic is measured from them.
        val tx = TrafficStats.getUidTxBytes(uid)
        val rx = TrafficStats.getUidRxBytes(uid)
        // The first count is 1536 bytes sent and 3 MiB received above the baseline, and the second
        // adds 2048 received. The flow shows 3MB, and the 2048-byte step shows as 2KB/s.
        VpnManager.getInstance().countTraffic(tx + 1536, rx + 3 * 1048576)
        VpnManager.getInstance().countTraffic(tx + 1536, rx + 3 * 1048576 + 2048)
        assertEquals("3MB", text(a.window.decorView, R.id.tvFlow))
        assertEquals("2KB/s", text(a.window.decorView, R.id.tvSpeed))
    }

    @Test
    fun refusedVpnPermissionReenablesTheButton() {
        exempt()
        val a = launchWithLine()
        button(a).performClick()
        // Taking the request without answering it shows that the button is disabled while the
        // permission is pending.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(false, button(a).isEnabled)
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(button(a).isEnabled)
        settle()
        assertEquals("点击连接", button(a).text)
    }
}
