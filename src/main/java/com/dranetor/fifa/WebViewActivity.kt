/*
 * Opens a backend page in a WebView under a title bar. startSelf packs the page name and title
 * into the intent, and onCreate reads them back. The URL is base_url, a slash, the page name, and
 * UserManager's androidId as a query parameter.
 */
package com.dranetor.fifa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dranetor.fifa.utils.UserManager
import java.net.URLEncoder

/** Shows the server's page of the given name for the logged-in account. */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra(TITLE)
        findViewById<View>(R.id.rlBack).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web).apply {
            // A plain WebViewClient keeps links loading inside this view rather than handing them
            // to another app.
            webViewClient = WebViewClient()
            // The id is URL-encoded and is sent empty when there is no login; the page name is not
            // encoded, so it must already be URL-safe.
            loadUrl(getString(R.string.base_url) + "/" + intent.getStringExtra(PAGE) +
                "?androidId=" + URLEncoder.encode(UserManager.androidId.orEmpty(), "UTF-8"))
        }
    }

    companion object {
        private const val PAGE = "page"
        private const val TITLE = "title"

        fun startSelf(context: Context, page: String, title: String) = context.startActivity(
            Intent(context, WebViewActivity::class.java).putExtra(PAGE, page).putExtra(TITLE, title)
        )
    }
}
