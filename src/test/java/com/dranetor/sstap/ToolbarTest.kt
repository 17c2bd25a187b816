/*
 * Robolectric tests that start the main activity with launchMain, click one toolbar view and check
 * the resulting toast, dialog, started intent or finishing state. The recharge test builds the pay
 * page from the started intent by hand, because Robolectric records started activities without
 * running them.
 */
package com.dranetor.sstap

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.dranetor.fifa.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Import, about, recharge, exit and the buttons still in development. */
class ToolbarTest : AppTest() {
    @Test
    fun importAddsALineAndEmptyTextAddsNothing() {
        val a = launchMain()
        a.findViewById<View>(R.id.imgAdd).performClick()
        a.findViewById<View>(R.id.btnImport).performClick()
        // An empty field only shows a toast, and curLines keeps the three entries it has after
        // launchMain.
        assertEquals("请粘贴正确的线路", ShadowToast.getTextOfLatestToast())
        assertEquals(3, a.curLines.size)

        // The remarks value in this JSON becomes the profile name that is checked on the new last
        // entry.
        a.findViewById<EditText>(R.id.etImport).setText(
            """{"server":"127.0.0.1","server_port":18612,"password":"p","method":"aes-256-cfb","remarks":"导入线路"}""")
        a.findViewById<View>(R.id.btnImport).performClick()
        assertEquals("导入线路", a.curLines.last().profile?.name)
        assertEquals(4, a.curLines.size)
        // A successful import removes the import field from the activity, so the panel is closed.
        assertEquals(null, a.findViewById<View>(R.id.etImport))
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val a = launchMain()
        a.findViewById<View>(R.id.imgSetting).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Using startsWith lets the message go on after the version text.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.startsWith("版本 1.1.0.1"))
    }

    @Test
    fun rechargeOpensThePayPage() {
        val a = launchMain()
        a.findViewById<View>(R.id.imgRecharge).performClick()
        val intent = shadowOf(a).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("购买", text(page.window.decorView, R.id.tvTitle))
        assertEquals("http://127.0.0.1:$port/pay?androidId=$DEVICE",
            shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun exitFinishesTheApp() {
        val a = launchMain()
        a.findViewById<View>(R.id.imgExit).performClick()
        // isFinishing turns true once finish() has been called on the activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun unfinishedButtonsSayInDevelopment() {
        val a = launchMain()
        a.findViewById<View>(R.id.imgEdit).performClick()
        assertEquals("正在开发中", ShadowToast.getTextOfLatestToast())
    }
}
