/*
 * Builds a centered, title-less prompt dialog with a title, a content text and confirm and cancel
 * buttons, all set up while the dialog is being constructed. The init block stores the context and
 * calls init(), which inflates the layout, sizes the window and fills or hides each text view. It
 * also wires both buttons to dismiss the dialog before calling the matching optional listener. The
 * context must be an Activity because init() casts it to one.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.alvavo.dailypayagent.R

/**
 * 基础提示弹窗
 */
 open class BaseDialog(context: Context,private val mTitleStr: String?, private val mContentStr: String?,
                       private val btnConfirmText: String?, private val btnCancelText: String?,
                       private val onOkClickListener: OnOkClickListener?, private val onCancelClickListener: OnCancelClickListener?) : Dialog(context) {
    /**
     * Kept for init(), which needs it for the window manager and resources; it is assigned in the
     * init block just before init() runs.
     */
    private val mContext:Context

    private var contentTextStyle:Int?=null
    private var btnConfirmColor:Int?=null
    private var btnCancelColor:Int?=null

    /**
     * Short form for a plain prompt that passes null button texts and no cancel listener, so the
     * layout's own button labels stay.
     */
    constructor(context: Context, title: String?, content: String?,  onOkClickListener: OnOkClickListener?)
            : this(context,title,content,null,null,onOkClickListener,null)


    /**
     * Runs during primary construction, so every view is already set up when a subclass
     * constructor body such as MessageDialog's starts.
     */
    init {
        mContext = context
        init()
    }

    override fun show() {
        super.show()
        if (!this.isShowing){
            this.show()
        }

    }

    fun init(){
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.common_base_dialog)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window?.setGravity(Gravity.CENTER)
        val params = this.window?.attributes
        // Throws ClassCastException if the dialog was built with a non-Activity context such as
        // the application context.
        val wm = (mContext as Activity).windowManager
        val defaultDisplay = wm.defaultDisplay
        // Only the width is changed, to 73% of the display width; for example, 1080 px gives (1080
        // * 0.73).toInt() = 788 px.
        params!!.width = (defaultDisplay.width * 0.73).toInt()
        this.window?.attributes = params

        // A null or empty title hides tvTitle instead of leaving a blank line; the content view
        // below follows the same rule.
        if (!mTitleStr.isNullOrEmpty()){
            findViewById<AppCompatTextView>(R.id.tvTitle).apply {
                this?.run {
                    text = mTitleStr
                }
            }
        }else{
            findViewById<AppCompatTextView>(R.id.tvTitle).apply {
                this?.run {
                    visibility = View.GONE
                }
            }
        }

        if (!mContentStr.isNullOrEmpty()){
            findViewById<AppCompatTextView>(R.id.tvContent).apply {
                this?.run {
                    text = mContentStr
                }
            }
        }else{
            findViewById<AppCompatTextView>(R.id.tvContent).apply {
                this?.run {
                    visibility = View.GONE
                }
            }
        }
        // Confirm text replaces the layout label only when it is non-empty; otherwise the default
        // label stays.
        if (!btnConfirmText.isNullOrEmpty()){
            findViewById<AppCompatTextView>(R.id.btnConfirm).apply {
                this?.run {
                    text = btnConfirmText
                }
            }
        }
        if (contentTextStyle != null) {
            findViewById<AppCompatTextView>(R.id.tvContent).apply {
                this?.run {
                    typeface = Typeface.defaultFromStyle(contentTextStyle!!)
                }
            }
        }
        if (btnConfirmColor != null) {
            findViewById<AppCompatTextView>(R.id.btnConfirm).apply {
                this?.run {
                    setTextColor(mContext.resources.getColor(btnConfirmColor!!))
                }
            }
        }
        if (btnCancelColor != null) {
            findViewById<AppCompatTextView>(R.id.btnCancel).apply {
                this?.run {
                    setTextColor(mContext.resources.getColor(btnCancelColor!!))
                }
            }
        }
        if (!btnCancelText.isNullOrEmpty()){
            findViewById<AppCompatTextView>(R.id.btnCancel).apply {
                this?.run {
                    text = btnCancelText
                }
            }
        }
        // Cancel dismisses first, so the listener runs with the dialog already closed.
        findViewById<AppCompatTextView>(R.id.btnCancel)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@BaseDialog.dismiss()
                if (onCancelClickListener!=null){
                    onCancelClickListener?.onCancelClick()
                }
            }

        })
        // Confirm follows the same order: dismiss, then call the optional listener.
        findViewById<AppCompatTextView>(R.id.btnConfirm)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@BaseDialog.dismiss()
                if (onOkClickListener!=null){
                    onOkClickListener?.onOkClick()
                }
            }
        })
    }



    /**
     * Callback for the confirm button, called after the dialog has been dismissed.
     */
    interface OnOkClickListener{
        fun onOkClick()
    }

    interface OnCancelClickListener{
        fun onCancelClick()
    }
}
