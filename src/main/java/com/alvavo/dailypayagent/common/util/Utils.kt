/*
 * Places a drawable resource at the right of the given view, sized to the drawable's minimum
 * dimensions.
 */
package com.alvavo.dailypayagent.common.util

import android.content.Context
import com.alvavo.dailypayagent.common.view.DrawableCenterTextView

fun setDrawableRight(context: Context,tvTypeScreen: DrawableCenterTextView, image: Int) {

    context.getDrawable(image)?.let {
        // setCompoundDrawables does not size the drawable itself, so bounds are set first.
        it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
        tvTypeScreen.setCompoundDrawables(null, null, it, null)
    }
}
