package com.alvavo.dailypayagent.home

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.alvavo.dailypayagent.net.ApiResult
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// What the Home-tab tests share: typing, tapping, reading lists, pop-ups, and the clock.

/** Lets [ms] of the main looper's clock pass (layout frames, posted delays), then waits for the app's calls. */
fun pass(ms: Long = 20) {
    // The main looper is paused in these tests. Posted work and delays run only once its clock is
    // moved, and Run.settle then waits for the app's calls to finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    Run.settle()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.tap(id: Int) {
    // The pass lets what the click posts run before the caller asserts.
    findViewById<View>(id).performClick()
    pass()
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.list(): RecyclerView = findViewById(R.id.recyclerview)

/** Brings the row at [position] on screen, as a swipe would, and returns it. */
fun RecyclerView.row(position: Int): View {
    // The holder is bound only after a layout pass. Without pass() the lookup returns null and the
    // !! throws.
    scrollToPosition(position)
    pass()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Swipes to the end of the list: a list with more pages loads the next one. */
fun RecyclerView.scrollToEnd() {
    // itemCount includes any header and footer, so this is the adapter's last position.
    row(adapter!!.itemCount - 1)
    pass()
}

/** The texts of each data row (no header or footer), top to bottom, joined by a space per row. */
fun RecyclerView.items(): List<String> {
    val a = adapter as BaseQuickAdapter<*, *>
    // Data rows start after the headers. With one header and three items, positions 1 to 3 are
    // read.
    return (a.headerLayoutCount until a.headerLayoutCount + a.data.size).map { Run.texts(row(it)).joinToString(" ") }
}

/** Taps the first row with a text that reads [text]. */
fun RecyclerView.tapRow(text: String) {
    // Throws NoSuchElementException when no row shows [text].
    val position = (0 until adapter!!.itemCount).first { p -> text in Run.texts(row(p)) }
    row(position).performClick()
    pass()
}

/** The latest dialog shown (pickers, lists to choose from, reminders). */
fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { pass() }

/** The list of the latest drop-down of a filter bar. */
fun popupList(): RecyclerView =
    shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.also { pass() } as RecyclerView

/** Taps the view of [root] (a dialog's or a screen's) that shows exactly [text]. */
fun tapText(root: View, text: String) {
    // Depth first, in child order, so the first matching view wins.
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    find(root)!!.performClick()
    pass()
}

/** The URL a web screen was opened on, with the per-tap time stamp taken out. */
fun Activity.webUrl(): String =
    shadowOf(findViewById<WebView>(R.id.webview)).lastLoadedUrl.replace(Regex("time=\\d+"), "time=T")

/** Asks the stand-in through the program's own API, as the signed-in user. */
fun <T> api(call: suspend () -> ApiResult<T>): T = runBlocking { call().apiData() }
