/*
 * Shows toast messages centred on screen in one of two ways. showShort and showLong set colours
 * and gravity on the utility library's default maker before each message. ToastView inflates a
 * custom layout into a new Toast and keeps it in the shared toast field.
 */
package com.alvavo.dailypayagent.util

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.alvavo.dailypayagent.R

object ToastUtil {
    var toast: Toast? = null

    fun showShort(str:String?){
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
        ToastUtils.getDefaultMaker().setTextColor(Color.parseColor("#FFFFFF"))
        ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#1E1E1E"))
        ToastUtils.showShort(str)
    }

    fun showLong(str:String?){
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
        ToastUtils.getDefaultMaker().setTextColor(Color.parseColor("#FFFFFF"))
        ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#1E1E1E"))
        ToastUtils.showLong(str)
    }

    fun ToastView( context: Context,text: String){
        val view = LayoutInflater.from(context).inflate(R.layout.toast_view, null)
        val mText = view.findViewById<TextView>(R.id.toast_text)
        mText.text = text
        // Cancelling the toast still held from the last call lets the new text replace it at once
        // instead of waiting behind it; the field then holds the newest toast for the next call.
        if (toast != null){
            toast!!.cancel()
        }
        toast = Toast(context)
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.duration = Toast.LENGTH_SHORT
        toast!!.view = view
        toast!!.show()
    }
}
