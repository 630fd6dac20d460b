package com.alvavo.dailypayagent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.viewmodel.LoginViewModel
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import stubserver.StubServer

/** Runs the app's screens under Robolectric against the server stand-in (one per test JVM). */
object Run {
    val server = StubServer()
    /**
     * Lazy, so the server starts once per Run object, that is once per Robolectric sandbox, on the
     * first serve().
     */
    private val url by lazy { server.start() }

    /** Starts this sandbox's server once and points the app at it: each Robolectric sandbox has its own server. */
    fun serve() {
        // Every entry point calls serve() first, so the app never reads this property before this
        // sandbox's server is up.
        System.setProperty("dailypay.server", url)
    }

    /**
     * A fresh start for a test: the server back to its seed, and the libraries' process-wide state
     * (utilcodex keeps the first test's Application and SharedPreferences) on this test's app.
     */
    fun fresh() {
        serve()
        // Runs after serve(), so the server exists before it is reset.
        server.reset()
        Utils.init(RuntimeEnvironment.getApplication())
        SPUtils.getInstance().clear()
    }

    /** Signs in through the app's own LoginViewModel, as the login screen does. */
    fun signIn(name: String, password: String, sale: Boolean = false) {
        serve()
        LoginViewModel().getAuth(sale, hashMapOf<String, Any>("UserName" to name, "Password" to password), false)
        settle()
        // Fails at sign-in itself rather than later in the test.
        check(UserInfoStore.isLogin()) { "sign-in of $name failed" }
    }

    /** Runs the main looper until the app's requests have come back and nothing is left to do. */
    fun settle(maxMillis: Long = 8000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMillis
        var quiet = 0
        // Stops after 8 quiet rounds in a row (about 200 ms of 25 ms sleeps) or at maxMillis.
        // Running out of time does not fail the test.
        while (System.currentTimeMillis() < end && quiet < 8) {
            looper.idle()
            // The real-time sleep lets OkHttp's worker threads finish and post their answers.
            // idle() only runs tasks already due.
            Thread.sleep(25)
            quiet = if (looper.isIdle && !hasRunningCalls()) quiet + 1 else 0
        }
    }

    // OkHttp names a worker thread after the URL while it runs a call
    private fun hasRunningCalls() = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }

    fun <T : Activity> start(cls: Class<T>, extras: Map<String, String> = emptyMap()): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return cls.cast(show(intent))
    }

    /** Creates and shows the screen the intent names, as the system would. */
    fun show(intent: Intent): Activity {
        serve()
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the screen through create, start and resume. settle() then lets its first
        // requests come back.
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    /** The screen the app started last (the others started before it are dropped), now created and shown; null when none was started. */
    fun next(): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = app.nextStartedActivity ?: return null // Robolectric hands the newest first
        // Draining here means a later next() sees only screens started after this one.
        while (app.nextStartedActivity != null) continue
        return show(intent)
    }

    /** The texts a user sees on the screen, top to bottom. */
    fun texts(view: View): List<String> = when {
        // A hidden view and everything under it add no text.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Scrolls [list] to its end while the server fails the next request, then taps the failed page's footer, as a user retries it. */
    fun failNextPageThenRetry(list: RecyclerView) {
        server.failing = 1
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle()
        // After the failed page, the last adapter position is the footer that takes the retry tap.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        settle()
    }

    /** The text of the last toast (utilcodex and the app's own toast view put it in a view of their own); null when none. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.let { toastTexts(it).joinToString("") }

    private fun toastTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { toastTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
