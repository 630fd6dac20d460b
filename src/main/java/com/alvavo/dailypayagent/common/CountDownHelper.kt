/*
 * Turns a TextView into a countdown button. start disables the view and runs a timer whose ticks
 * show the remaining seconds in a muted colour. When the timer ends, the view is re-enabled and
 * restyled, labelled 重新获取, and the optional OnFinishListener is notified. An activity value of 2
 * selects a different pair of background drawables.
 */
package com.alvavo.dailypayagent.common

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.res.use
import com.alvavo.dailypayagent.R

class CountDownHelper(
    mContext: Context,
    private val textView: TextView,
    max: Int,
    interval: Int,
    activity: Int=0
) {

    private var listener: OnFinishListener? = null

    private val countDownTimer: CountDownTimer =
        object : CountDownTimer((max * 1000).toLong(), (interval * 1000 - 10).toLong()) {
            override fun onTick(l: Long) {
                // Adds 15 ms before the integer division so a tick landing just under a whole
                // second still shows that second. For example, 59990 ms left becomes 60005 / 1000
                // = 60s, not 59s.
                val second = ((l + 15) / 1000).toInt()
                textView.text = "$second" + "s"
                if (activity==2){
                    textView.setBackgroundResource(R.drawable.frame_red15_shape)

                }else{
                    textView.setBackgroundResource(R.drawable.frame_red5_55_shape)

                }
                // The colour comes from the theme attribute mainHeader70 and falls back to
                // #73F2143F when the theme does not define it.
                textView.setTextColor(
                    mContext.obtainStyledAttributes(intArrayOf(R.attr.mainHeader70)).use { it.getColor(
                        0,
                        Color.parseColor("#73F2143F")
                    ) }
                )
                textView.gravity = Gravity.CENTER
            }

            override fun onFinish() {
                textView.gravity = Gravity.CENTER
                if (activity==2){
                    textView.setBackgroundResource(R.drawable.frame_hored15_shape)

                }else{
                    textView.setBackgroundResource(R.drawable.frame_red5_shape)

                }
                textView.setTextColor(
                    mContext.obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).use { it.getColor(
                        0,
                        Color.parseColor("#F2143F")
                    ) }
                )
                textView.isEnabled = true
                textView.text = "重新获取"
                listener?.finish()
            }
        }

    fun start() {
        textView.isEnabled = false
        countDownTimer.start()
    }

    /**
     * Cancelling does not run onFinish, so the listener is not called and the background and
     * colour stay as the last tick left them.
     */
    fun stop() {
        textView.isEnabled = true
        textView.text = "重新获取"
        countDownTimer.cancel()
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.listener = listener
    }

    interface OnFinishListener {
        fun finish()
    }
}
