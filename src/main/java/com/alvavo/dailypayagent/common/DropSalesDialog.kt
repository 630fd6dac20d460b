/*
 * Shows a bottom-anchored, full-width dialog with a title and a non-cyclic wheel listing the
 * salesList entries, and reports the chosen index. mIndex starts at checkId and is updated by each
 * wheel selection. It reaches the caller's listener only when tv_ok is tapped, after which the
 * dialog dismisses itself.
 */
package com.alvavo.dailypayagent.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.ResultSalesList

//底部滚轮选择弹窗
class DropSalesDialog(
    mContext: Context,
    title: String,
    salesList: MutableList<ResultSalesList>?,
    checkId: Int,
    onItemSelectListener: OnItemSelectListener?
) : Dialog(
    mContext
) {
    /**
     * Index the wheel was last scrolled to; only the OK handler reads it, so it holds checkId
     * until the user scrolls.
     */
    var mIndex = 0

    interface OnItemSelectListener {
        fun itemSelected(position: Int)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.store_pick_view)
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window?.setGravity(Gravity.BOTTOM)
        val lp = this.window?.attributes
        // The cast requires the dialog to be built from an Activity, or a ClassCastException is
        // thrown here; the display width makes the window span the whole screen.
        val display = (mContext as Activity).windowManager.defaultDisplay
        lp?.width = display.width
        window!!.attributes = lp
        val tvTitle: AppCompatTextView = findViewById(R.id.tv_title)
        tvTitle.setText(title)

        mIndex = checkId
        //默认选中项
        findViewById<WheelView>(R.id.wheelView).currentItem = checkId
        //设置是否循环滚动
        findViewById<WheelView>(R.id.wheelView).isCyclic = false
        // The wheel shows each ResultSalesList entry through the adapter; checkId is expected to be
        // a valid index into salesList.
        findViewById<WheelView>(R.id.wheelView).adapter = ArrayWheelAdapter(salesList)
        // Each scroll overwrites mIndex, so pressing OK with no scroll still reports checkId.
        findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                mIndex = index
            }
        })


        findViewById<AppCompatTextView>(R.id.tv_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping outside dismisses without reaching this handler, so the listener hears
                // only confirmed choices; with a null listener the dialog just closes.
                onItemSelectListener?.itemSelected(mIndex)
                dismiss()
            }
        })

    }
}
