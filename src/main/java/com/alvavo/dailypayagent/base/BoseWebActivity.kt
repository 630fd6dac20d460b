package com.alvavo.dailypayagent.base

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.Constant

/**
 * Web screen: loads the "param_url" extra in a WebView (JavaScript on, http(s) links stay inside)
 * under a title bar showing the "param_title" extra, or the page title when that is absent.
 * Back goes back in the page history first, then closes the screen.
 * The screen always closes with result Constant.RESULTCODE: the pages it shows (merchant details) can
 * change what the opener lists, so an opener that started it for a result reloads on that code.
 */
class BoseWebActivity : BaseActivity() {

    private lateinit var webView: WebView

    override fun layoutRes(): Int = R.layout.activity_bose_web

    override fun initView() {
        super.initView()
        // Set first, so every way out, the back key or the back icon, reports this code.
        setResult(Constant.RESULTCODE)
        val tvHeader = findViewById<AppCompatTextView>(R.id.tv_header)
        // May be null; the header then stays empty until the page reports its title.
        val title = intent.getStringExtra("param_title")
        tvHeader.text = title
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)

        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // WebView leaves DOM storage off by default, and pages using localStorage need it.
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load the link itself, keeping web pages in this
                // screen.
                if (url.startsWith("http://") || url.startsWith("https://")) return false
                // tel:, mailto: and app links go to the app that handles them
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    // nothing handles it: stay on the page
                }
                // True stops the WebView from trying to load a scheme it cannot show.
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The WebView reports progress from 0 to 100.
                progressBar.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                // A title passed as an extra takes precedence over the page's.
                if (title.isNullOrEmpty()) tvHeader.text = pageTitle
            }
        }
        // Without a url the screen stays blank.
        intent.getStringExtra("param_url")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Frees the WebView's native resources; it must not be used after this.
        webView.destroy()
        super.onDestroy()
    }
}
