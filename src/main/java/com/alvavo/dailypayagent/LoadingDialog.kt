/*
 * Builds a dialog whose content is a centred column: a spinner above one line of message text.
 */
package com.alvavo.dailypayagent

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small modal spinner with a message, shown while a request runs.
 */
class LoadingDialog(context: Context, message: String) : Dialog(context) {
    init {
        // Back presses and outside taps cannot close it; only dismiss() from code does.
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding is in raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = message })
        })
    }
}
