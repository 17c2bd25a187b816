/*
 * Checks how SstapMainActivity loads and shows lines against BackendStub. The first start fetches
 * the global lines and a second start reuses them, a refresh fetches again, and a dead server
 * keeps the loading view. Pings fill each delay and the fastest reachable line is chosen. The
 * fastest-line timer ends with the screen. The line dialog switches between a picked line and free
 * mode, and the mode dialog loads the flow lines. lineRequests counts fetches, so an unchanged
 * count proves no request was sent.
 */
package com.dranetor.sstap

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranetor.fifa.Mode
import com.flyco.roundview.RoundRelativeLayout
import com.kyle.shadowsocks.core.preference.DataStore
import com.lxj.xpopup.enums.PopupStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Start, refresh, pings, the fastest line, the line dialog and the mode dialog. */
class LinesTest : AppTest() {
    private fun names(a: SstapMainActivity) = a.curLines.map { it.profile?.name }

    @Test
    fun firstStartFetchesLinesAndSecondStartReusesThem() {
        val a = launchMain()
        assertEquals(View.GONE, a.findViewById<View>(R.id.llLoading).visibility)
        assertEquals("全局模式", text(a.window.decorView, R.id.tvMode))
        // The backend serves three global lines in this order, and rows are indexed the same way
        // below.
        assertEquals(listOf("全局-香港", "全局-日本", "全局-新加坡"), names(a))
        waitFor("line label") { text(a.window.decorView, R.id.tvLine).startsWith("全局-") }

        // A second screen shows the same lines while the fetch count stays at 1.
        val again = launchMain()
        assertEquals(names(a), names(again))
        assertEquals(1, backend.lineRequests.get())
    }

    @Test
    fun refreshFetchesLinesAgain() {
        val a = launchMain()
        // imgCut is the refresh control.
        a.findViewById<View>(R.id.imgCut).performClick()
        waitFor("second fetch") { backend.lineRequests.get() == 2 }
    }

    @Test
    fun serverDownLeavesLoadingAndSaysWhy() {
        // Stopping before launch makes the login fail with ConnectException, which gives the
        // bracketed reason in the toast.
        backend.stop()
        val a = launch()
        waitForToast("登录失败（无法连接服务器）")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llLoading).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.llRoot).visibility)
    }

    @Test
    fun pingsMeasureReachableLinesAndMarkFailedOnes() {
        val a = launchMain()
        waitFor("pings") { a.curLines.all { it.delay != null } }
        // The second global line cannot be reached here, so its ping fails and its delay is -1.
        assertEquals(-1L, a.curLines[1].delay)
        assertTrue(a.curLines[0].delay!! >= 0 && a.curLines[2].delay!! >= 0)

        a.findViewById<View>(R.id.rlLine).performClick()
        settle()
        val rows = a.findViewById<RecyclerView>(R.id.listSstapLines)
        assertEquals("失败", text(rows.getChildAt(1), R.id.tvDelay))
        // Row 0 shows its delay followed by ms, as ProfileAdapter.getDelayStr formats it.
        assertEquals("${a.curLines[0].delay}ms", text(rows.getChildAt(0), R.id.tvDelay))
    }

    @Test
    fun freeModePicksTheFastestReachableLine() {
        val a = launchWithLine()
        // Recomputes the choice: the lowest delay among lines whose ping did not fail.
        val fastest = a.curLines.filter { it.delay != -1L }.minByOrNull { it.delay!! }
        assertEquals(fastest, a.curDelayProfile)
        // The line label reads name:delayms, e.g. 全局-香港:12ms.
        assertEquals("${fastest!!.profile!!.name}:${fastest.delay}ms", text(a.window.decorView, R.id.tvLine))
    }

    @Test
    fun closingTheScreenStopsTheFastestLineTimer() {
        val screen = Robolectric.buildActivity(SstapMainActivity::class.java).setup()
        // The timer is only created after the lines load, so the test waits for it before destroy.
        waitFor("fastest-line timer") { screen.get().fastestLineTimer != null }
        screen.destroy()
        assertTrue(screen.get().fastestLineTimer!!.isDisposed)
    }

    @Test
    fun lineDialogRowsPickLinesAndTheFastestRowReturnsToFreeMode() {
        val a = launchPaidWithLine()
        a.findViewById<View>(R.id.rlLine).performClick()
        settle()
        val dialog = a.lineDialog!!
        val rows = a.findViewById<RecyclerView>(R.id.listSstapLines)

        // Tapping the unreachable row leaves the dialog in free mode.
        rows.getChildAt(1).performClick()
        assertTrue(dialog.isInFreeMode)

        val picked = a.curLines[2]
        // With paid time, picking the third row connects, and the choice is saved as
        // DataStore.profileId.
        connect(a) { rows.getChildAt(2).performClick() }
        assertFalse(dialog.isInFreeMode)
        assertEquals(picked, a.curDelayProfile)
        assertEquals(picked.profile!!.id, DataStore.profileId)

        a.findViewById<View>(R.id.rlLine).performClick()
        settle()
        // The picked row is highlighted in #0078D7.
        assertEquals(Color.parseColor("#0078D7"), rows.getChildAt(2).findViewById<RoundRelativeLayout>(R.id.rlRoot).delegate.backgroundColor)
        // viewFasterLine returns to free mode, after which no row keeps the highlight.
        a.findViewById<View>(R.id.viewFasterLine).performClick()
        assertTrue(dialog.isInFreeMode)
        a.findViewById<View>(R.id.rlLine).performClick()
        settle()
        assertNotEquals(Color.parseColor("#0078D7"), rows.getChildAt(2).findViewById<RoundRelativeLayout>(R.id.rlRoot).delegate.backgroundColor)
    }

    @Test
    fun modeDialogSwitchesModeAndTheModeInUseSendsNoRequest() {
        val a = launchMain()
        a.findViewById<View>(R.id.rlMode).performClick()
        // Choosing the mode already in use sends no fetch, so the count stays at 1.
        a.findViewById<View>(R.id.llGlobal).performClick()
        settle()
        assertEquals(1, backend.lineRequests.get())

        // Choosing flow fetches its two lines. The mode label and curMode change once they arrive,
        // and the dialog closes.
        a.findViewById<View>(R.id.llFlow).performClick()
        waitFor("flow lines") { text(a.window.decorView, R.id.tvMode) == "分流模式" }
        assertEquals(Mode.SHUNT_FLOW, Mode.getCurMode())
        assertEquals(listOf("分流-广州", "分流-上海"), names(a))
        assertEquals(PopupStatus.Dismiss, a.modeDialog!!.popupStatus)
        // The selected mode's entry has the #0078D7 background.
        val flow = a.modeDialog!!.findViewById<View>(R.id.llFlow).background as ColorDrawable
        assertEquals(Color.parseColor("#0078D7"), flow.color)
    }
}
