package com.alvavo.dailypayagent.data

import android.app.Activity
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.Run
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Tx
import java.time.Duration
import java.time.LocalDate

/** Ways to drive the app's own widgets and to read the stand-in's journal, shared by the data and operation tests. */
object Drive {
    fun <T : View> views(root: View, cls: Class<T>): List<T> = when {
        // A match is returned without searching its own children.
        cls.isInstance(root) -> listOf(cls.cast(root))
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** The window of the dialog shown last (pickers, drop lists, message dialogs), laid out: its frame comes a moment later. */
    fun dialog(): View {
        // settle() never moves the looper clock, so the 100 ms are added here for the dialog's
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** The content of the drop-down shown last (the filter bars' lists), laid out. */
    fun popup(): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /** The texts a view draws itself (the app's own chart views), in drawing order. */
    fun drawnTexts(view: View): List<String> {
        val canvas = Canvas()
        // Drawn on a bare Canvas; Robolectric's shadow records each drawText call in order.
        view.draw(canvas)
        val drawn = shadowOf(canvas)
        return (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }
    }

    /** Taps the visible text [text] in [root]: the view that takes the tap is the text or the row around it. */
    fun tap(root: View, text: String) {
        var view: View = views(root, TextView::class.java).first { it.isShown && it.text.toString() == text }
        // Climbs to the nearest ancestor with a click listener. When there is none, the root
        // itself is clicked.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        Run.settle()
    }

    /** Turns the open time picker's wheels (year, month, day as far as it has them) to [date] and submits it. */
    fun pickDate(date: LocalDate, submit: String = "确定") {
        val wheels = views(dialog(), NumberPicker::class.java)
        // The month wheel is 0-based, so month 5 is set as 4. zip stops at the shorter list, so a
        // picker with only two wheels gets the year and the month.
        listOf(date.year, date.monthValue - 1, date.dayOfMonth).zip(wheels).forEach { (value, wheel) ->
            val old = wheel.value
            wheel.value = value
            // Setting value in code does not call the listener, so it is called by hand with the
            // old and new values.
            shadowOf(wheel).onValueChangeListener.onValueChange(wheel, old, value)
        }
        tap(dialog(), submit)
    }

    /** Scrolls the list down until no further page comes. */
    fun scrollToEnd(list: RecyclerView) {
        // Starting at -1 forces at least one pass. The loop stops when a scroll and a settle add
        // no items.
        var count = -1
        while (count != list.adapter!!.itemCount) {
            count = list.adapter!!.itemCount
            list.scrollToPosition(count - 1)
            Run.settle()
        }
    }

    /** Taps row [position] of a list. */
    fun tapRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        Run.settle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Hands the result the screen finished with back to the screen that started it, as the system would. */
    fun returnResult(caller: Activity, screen: Activity) {
        // Passes the finished screen's intent, result code and data, as the system would on
        // finish.
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        Run.settle()
    }

    fun today(): LocalDate = Run.server.db.today

    /** The stand-in's journal lines of the onboarded merchants an agent sees (its own and its sub-agents'), both days included. */
    fun journal(agentId: Int, from: LocalDate, to: LocalDate = today()): List<Tx> {
        val db = Run.server.db
        val agents = db.subtree(db.agent(agentId)!!).map { it.id }
        return lines(db.merchants.filter { it.agentId in agents && it.state == 3 }.map { it.id }, from, to)
    }

    fun lines(merchants: Collection<Int>, from: LocalDate, to: LocalDate): List<Tx> =
        Run.server.db.txs.filter { it.merchantId in merchants && !it.time.toLocalDate().isBefore(from) && !it.time.toLocalDate().isAfter(to) }
}
