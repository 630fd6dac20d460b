/*
 * Single-button form of BaseDialog: both constructors build the full dialog through BaseDialog,
 * then hide the cancel button and the view_vertical divider, leaving only confirm. No cancel
 * listener is ever passed.
 */
package com.alvavo.dailypayagent.common.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.alvavo.dailypayagent.R

class MessageDialog: BaseDialog {
    constructor(context: Context, title: String, content: String?, onOkClickListener: OnOkClickListener?) : super(
        context,
        title,
        content,
        onOkClickListener
    ) {
        // This runs after BaseDialog's init(), so the views are already inflated and can be hidden
        // here.
        findViewById<AppCompatTextView>(R.id.btnCancel).apply {
            this?.run {
                visibility = View.GONE
            }
        }
        findViewById<View>(R.id.view_vertical)?.apply {
            this?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Also lets the caller set the confirm label; a null or empty label keeps the layout default.
     */
    constructor(context: Context, title: String, content: String?, btnConfirmText:String?,onOkClickListener: OnOkClickListener?) : super(
        context,
        title,
        content,
        btnConfirmText,
        null,
        onOkClickListener,
        null
    ) {
        findViewById<AppCompatTextView>(R.id.btnCancel).apply {
            this?.run {
                visibility = View.GONE
            }
        }
        findViewById<View>(R.id.view_vertical)?.apply {
            this?.run {
                visibility = View.GONE
            }
        }

    }


}
