package com.alvavo.dailypayagent.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.contrarywind.interfaces.IPickerViewData

//底部列表选择弹窗
/**
 * Bottom sheet with a title and one row per item, the row at checkId ticked. Tapping a row reports
 * its position and closes the dialog; closing it any other way reports nothing. An item shows its
 * getPickerViewText() when it is an IPickerViewData, else its toString() (plain strings).
 */
class BaseDropDialog(
    mContext: Context,
    title: String,
    items: List<Any>?,
    checkId: Int,
    onItemSelectListener: OnItemSelectListener?
) : Dialog(
    mContext
) {

    /**
     * position indexes the items passed in.
     */
    interface OnItemSelectListener {
        fun itemSelected(position: Int)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_base_drop)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        // Full width, so the sheet spans the screen edge to edge.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<AppCompatTextView>(R.id.tv_title).text = title

        // Labels are fixed here, so later changes to items do not show.
        val labels = items.orEmpty().map {
            if (it is IPickerViewData) it.getPickerViewText() else it.toString()
        }
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_select_list, labels.toMutableList()
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                // A row is ticked by position, so checkId indexes items; -1 or out of range ticks
                // none.
                holder.setText(R.id.textview, item)
                    .setVisible(R.id.iv_select, holder.layoutPosition == checkId)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            onItemSelectListener?.itemSelected(position)
            // Runs after the listener, so the sheet is still up while it runs.
            dismiss()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
        // Rows are 48dp high; past six of them the list scrolls instead of growing.
        if (labels.size > 6) {
            // Six rows of 48dp is 288dp, converted to pixels for the screen density.
            recyclerView.layoutParams.height = ConvertUtils.dp2px(48f * 6)
        }
        // Brings the ticked row into view when the list scrolls.
        if (checkId in labels.indices) {
            recyclerView.scrollToPosition(checkId)
        }
    }
}
