/*
 * Shows a centred, title-less confirm/cancel dialog from the common_base_dialog layout, with an
 * optional title, message, button labels and callbacks. Both constructors store their arguments in
 * fields and then call init, which sizes the window, fills or hides the text views and wires the
 * two buttons. Each button dismisses the dialog first and then calls its listener if one was
 * given. The context must be an Activity, because init reads its window manager.
 */
package com.alvavo.dailypayagent.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.alvavo.dailypayagent.R

open class BaseDialog : Dialog {

    private var mContentStr: String? = null
    private var mTitleStr: String? = null
    private val mContext: Context
    private var onOkClickListener: OnOkClickListener? = null
    private var btnConfirmText: String? = null
    private var btnCancelText: String? = null
    private var onCancelClickListener: OnCancelClickListener? = null
    private var contentTextStyle: Int? = null
    private var btnConfirmColor: Int? = null
    private var btnCancelColor: Int? = null

    /**
     * With this constructor, both button labels keep the text set in the layout, and cancel only
     * dismisses.
     */
    constructor(
        context: Context,
        title: String?,
        content: String?,
        onOkClickListener: OnOkClickListener?
    ) : super(context) {
        mContext = context
        mTitleStr = title
        mContentStr = content
        this.onOkClickListener = onOkClickListener
        init()
    }

    override fun show() {
        super.show()
        if (!isShowing) {
            show()
        }
    }

    constructor(
        context: Context,
        title: String?,
        content: String?,
        btnConfirmText: String?,
        btnCancelText: String?,
        onOkClickListener: OnOkClickListener?,
        onCancelClickListener: OnCancelClickListener?
    ) : super(context) {
        mContext = context
        mTitleStr = title
        mContentStr = content
        this.btnConfirmText = btnConfirmText
        this.btnCancelText = btnCancelText
        this.onOkClickListener = onOkClickListener
        this.onCancelClickListener = onCancelClickListener
        init()
    }

    /**
     * requestWindowFeature must come before setContentView, because Android rejects feature
     * requests once content has been added.
     */
    fun init() { // 设置布局
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_base_dialog)
        // 设置背景
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置居中
        window?.setGravity(Gravity.CENTER)

        val lp: WindowManager.LayoutParams? = window?.attributes
        // A non-Activity context makes this cast throw a ClassCastException.
        val wm: WindowManager = (mContext as Activity).windowManager
        val d: Display = wm.getDefaultDisplay()
        // The width is 73% of the display width, truncated. For example, a 1080 px wide display
        // gives 788 px.
        lp?.width = (d.getWidth() * 0.73).toInt()
        window?.attributes = lp


        val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
        // A null or empty title or message hides its view entirely, so no blank space is left.
        if (mTitleStr.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE

        } else {
            tvTitle.text = mTitleStr
        }

        val tvContent = findViewById<AppCompatTextView>(R.id.tvContent)
        if (mContentStr.isNullOrEmpty()) {
            tvContent.visibility = View.GONE
        } else {
            tvContent.text = mContentStr
        }

        // A null or empty label leaves the layout's default text in place.
        if (!TextUtils.isEmpty(btnConfirmText)) {
            findViewById<AppCompatTextView>(R.id.btnConfirm).text = btnConfirmText
        }
        if (null != contentTextStyle) {
            findViewById<AppCompatTextView>(R.id.tvContent).setTypeface(
                Typeface.defaultFromStyle(
                    contentTextStyle!!
                )
            )
        }
        if (null != btnConfirmColor) {
            findViewById<AppCompatTextView>(R.id.btnConfirm).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    btnConfirmColor!!
                )
            )
        }
        if (null != btnCancelColor) {
            findViewById<AppCompatTextView>(R.id.btnCancel).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    btnCancelColor!!
                )
            )
        }
        if (!TextUtils.isEmpty(btnCancelText)) {
            findViewById<AppCompatTextView>(R.id.btnCancel).text = btnCancelText
        }

        // The dialog is dismissed before the listener runs, so the callback can open another
        // dialog or screen without this one staying on top.
        findViewById<AppCompatTextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
            if (null != onCancelClickListener) {
                onCancelClickListener!!.onCancelClick()
            }
        }

        findViewById<AppCompatTextView>(R.id.btnConfirm).setOnClickListener {
            dismiss()
            if (null != onOkClickListener) {
                onOkClickListener!!.onOkClick()
            }
        }
    }

    interface OnOkClickListener {
        fun onOkClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }
}
