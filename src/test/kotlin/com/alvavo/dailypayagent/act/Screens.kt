package com.alvavo.dailypayagent.act

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.Run
import com.flyco.tablayout.CommonTabLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** What a user does and reads on the screens, shared by the account and Person tab tests. */
object Screens {
    /** Creates and shows a screen, keeping its controller to take it through later lifecycle steps. */
    fun <T : Activity> open(cls: Class<T>): ActivityController<T> {
        Run.serve()
        // Returns the controller rather than the activity, and only after the first requests have
        // settled.
        return Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)).setup().also { Run.settle() }
    }

    /**
     * Typing does not settle: setting a field's text is not expected to send a request.
     */
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Clicks a view and lets the app's requests come back. */
    fun click(v: View) { v.performClick(); Run.settle() }

    fun click(a: Activity, id: Int) = click(a.findViewById<View>(id))

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The dialog on top, or null. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Clicks the confirm button of the common dialog (BaseDialog) on top. */
    fun confirm() = click(dialog()!!.findViewById<View>(R.id.btnConfirm))

    fun dialogTexts(): List<String> = dialog()?.window?.decorView?.let { Run.texts(it) } ?: emptyList()

    /** Clicks row [i] of the list. */
    fun row(list: RecyclerView, i: Int) {
        // Without a measure and a layout the list binds no rows and
        // findViewHolderForAdapterPosition returns null. 1080×4000 leaves room for every row the
        // tests tap.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        click(list.findViewHolderForAdapterPosition(i)!!.itemView)
    }

    /** Clicks tab [i] of the main screen's bottom bar. */
    fun tab(main: Activity, i: Int) =
        click((main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup).getChildAt(i))
}
