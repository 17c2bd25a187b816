/*
 * Base for the Robolectric tests of SstapMainActivity. Before each test it sets the global mode,
 * resets the VPN shadow, fixes the device id and starts BackendStub on base_url's port; after each
 * test it cancels pings and stops the backend. The helpers launch the screen to growing stages and
 * grant permissions. waitFor sleeps real time so backend and io threads progress, while settle
 * steps the paused main looper.
 */
package com.dranetor.sstap

import android.app.Activity
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import backendstub.BackendStub
import com.dranetor.fifa.App
import com.dranetor.fifa.Mode
import com.dranetor.fifa.utils.NetUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.net.URI
import java.time.Duration

/** Runs the backend stand-in on base_url's port beside SstapMainActivity under Robolectric. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendStub
    val app get() = RuntimeEnvironment.getApplication() as App
    val port get() = URI(app.getString(R.string.base_url)).port

    @Before
    fun startBackend() {
        // Mode.curMode is static and outlives each test, so it is reset here.
        Mode.curMode = Mode.GLOBAL
        ShadowVpnService.reset()
        // Fixes ANDROID_ID so that register logs in as DEVICE, the account giveTime addresses.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        backend = BackendStub.start(port)
        // Counts localhost as coming through a line; ConnectTest calls countAsLine with no address
        // to make the IP check fail.
        backend.countAsLine("127.0.0.1")
    }

    @After
    fun stopBackend() {
        // Pings stay in NetUtils' shared set across tests unless they are cleared.
        NetUtils.clearPing()
        backend.stop()
    }

    /**
     * setup takes the activity through create, start and resume, so login and the line fetch are
     * already under way.
     */
    fun launch(): SstapMainActivity = Robolectric.buildActivity(SstapMainActivity::class.java).setup().get()

    /** Launches and waits for the main screen. */
    fun launchMain() = launch().also { a -> waitFor("main screen") { a.findViewById<View>(R.id.llRoot).visibility == View.VISIBLE } }

    /** Launches, waits for the fastest line to become the current line. */
    fun launchWithLine() = launchMain().also { a -> waitFor("fastest line") { a.curDelayProfile != null } }

    /**
     * Without this, the first tap on connect opens the battery settings instead of connecting.
     */
    fun exempt() = shadowOf(app.getSystemService(PowerManager::class.java))
        .setIgnoringBatteryOptimizations(app.packageName, true)

    /** Exempt from battery optimisation, an hour of paid time, and a line picked. */
    fun launchPaidWithLine(): SstapMainActivity {
        exempt()
        // 3_600_000 ms is one hour of paid time.
        backend.giveTime(DEVICE, 3_600_000)
        return launchWithLine()
    }

    /** Runs the main looper until the condition holds, while the other threads work. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Allows 15 s of wall time before failing with the named condition.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            // The sleep lets background threads answer before the looper runs again.
            Thread.sleep(20)
            settle()
        }
    }

    /** Runs the main looper through the next frames. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Answers yes to the VPN permission that Android asks for. */
    fun grantVpn(a: SstapMainActivity) =
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)

    /** Taps, grants the VPN permission, and waits for the connection. */
    fun connect(a: SstapMainActivity, tap: () -> Unit) {
        tap()
        grantVpn(a)
        // The button reads 点击关闭 once the VPN is connected.
        waitFor("connect") { text(a.window.decorView, R.id.tvConnect) == "点击关闭" }
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Only the latest toast counts, so a match that is later overwritten is missed.
     */
    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    companion object {
        /**
         * The device id the backend sees, so giveTime can address this account.
         */
        const val DEVICE = "test-device"
    }
}
