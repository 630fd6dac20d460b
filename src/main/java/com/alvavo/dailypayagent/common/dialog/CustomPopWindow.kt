package com.alvavo.dailypayagent.common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R

/**
 * Drop-down shown under a filter bar: a PopupWindow, by default as wide as the screen and holding
 * one list (R.layout.pop_dropdown_list) that setAdapter/setSaleAdapter fill. A caller with its
 * own content hands it to the builder with setView and sizes it with size.
 * It is built once through PopupWindowBuilder and shown again and again with showAsDropDown.
 */
class CustomPopWindow private constructor(builder: PopupWindowBuilder) {

    /**
     * Inflated with no parent, so the layout's root params are dropped and the popup's width and
     * height apply.
     */
    private val mContentView: View = builder.contentView
        ?: LayoutInflater.from(builder.context).inflate(R.layout.pop_dropdown_list, null)
    /**
     * Focusable, so the popup takes key events and back closes it before the screen underneath.
     */
    private val mPopupWindow = PopupWindow(mContentView, builder.width, builder.height, true)

    init {
        // A background is needed for a touch outside the popup to close it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        mPopupWindow.isOutsideTouchable = true
        // Runs on every close: an item click that calls dissmiss() and a touch outside alike.
        mPopupWindow.setOnDismissListener(builder.onDismissListener)
    }

    /**
     * Shows the rows of the given adapter in the default list; its item click listener stays
     * the caller's.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        // Content given by setView must hold a RecyclerView with this id, or this call fails.
        val recyclerView = mContentView.findViewById<RecyclerView>(R.id.recyclerview)
        // Kept across calls, so setting a new adapter leaves the layout manager in place.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(mContentView.context)
        }
        recyclerView.adapter = adapter
    }

    /**
     * The same as setAdapter, for the salesman list.
     */
    fun setSaleAdapter(adapter: RecyclerView.Adapter<*>) {
        setAdapter(adapter)
    }

    /**
     * Opens the popup right below the anchor, starting at its left edge.
     */
    fun showAsDropDown(anchor: View) {
        mPopupWindow.showAsDropDown(anchor)
    }

    fun dissmiss() {
        mPopupWindow.dismiss()
    }

    class PopupWindowBuilder(internal val context: Context) {
        internal var contentView: View? = null
        /**
         * By default as wide as the screen and as tall as its content.
         */
        internal var width = ViewGroup.LayoutParams.MATCH_PARENT
        internal var height = ViewGroup.LayoutParams.WRAP_CONTENT
        internal var onDismissListener: PopupWindow.OnDismissListener? = null

        /** Own content instead of the default list. */
        fun setView(contentView: View): PopupWindowBuilder {
            this.contentView = contentView
            return this
        }

        /** Width and height in pixels or ViewGroup.LayoutParams.MATCH_PARENT/WRAP_CONTENT. */
        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setOnDissmissListener(onDismissListener: PopupWindow.OnDismissListener?): PopupWindowBuilder {
            this.onDismissListener = onDismissListener
            return this
        }

        /**
         * Each create builds a new PopupWindow from the builder's current settings.
         */
        fun create(): CustomPopWindow {
            return CustomPopWindow(this)
        }
    }
}
