/*
 * Renders SstapMainActivity without a device. Both waits are wrapped in runCatching, so a timeout
 * still prints and saves whatever is on screen. printTexts walks the view tree depth first and
 * prints only shown, non-empty TextViews. The picture is drawn from the decor view at its laid-out
 * size into an ARGB_8888 bitmap and saved as a PNG.
 */
package com.dranetor.sstap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start, not a test: Robolectric is the host. It runs the backend stand-in,
 * launches SstapMainActivity, lets it run until the main screen shows (or 20 s pass) and its
 * line is picked, prints the screen's visible texts and saves a picture of it. It asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val a = launch()
        val root = a.window.decorView
        runCatching { waitFor("main screen") { a.findViewById<View>(R.id.llRoot).visibility == View.VISIBLE } }
        runCatching { waitFor("line") { a.curDelayProfile != null } }
        println("== SstapMainActivity ==")
        printTexts(root)
        // Real pixels need the native graphics mode set on the class; a root of zero width or
        // height would make createBitmap throw.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the working directory, so a target folder must exist there for
        // the write to succeed.
        val file = File("target/sstap-main.png").absoluteFile
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: $file")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
