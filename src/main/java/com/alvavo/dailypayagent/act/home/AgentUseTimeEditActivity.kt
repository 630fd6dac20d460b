/*
 * Lets the user edit a start and end date passed in as "startTime"/"endTime" extras in yyyy-MM-dd
 * form, and hands both back to the caller. initView parses the extras into two Calendar fields,
 * shows them as text and wires up the buttons. Each date opens its own picker, built on the first
 * tap and then reused, with a range from now up to the shared endDate bound. Confirming a picker
 * updates both the Calendar field and its label. Save returns the labels as extras under
 * Constant.RESULTCODE only when the end date comes after the start date.
 */
package com.alvavo.dailypayagent.act.home

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.showToast
import kotlinx.android.synthetic.main.activity_agent_time_edit.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AgentUseTimeEditActivity : BaseActivity() {
    var pvStartTime: TimePickerView? = null
    var pvEndTime: TimePickerView? = null
    /**
     * One pattern serves both directions: it parses the incoming extras and formats the labels,
     * and those labels are returned as-is, so the result uses the same yyyy-MM-dd form.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private var selectStartDate: Calendar = Calendar.getInstance()
    private var selectEndDate: Calendar = Calendar.getInstance()
    override fun layoutRes(): Int {
        return R.layout.activity_agent_time_edit
    }

    override fun initView() {
        super.initView()
        intent.getStringExtra("startTime")?.let {
            // A parsed date carries a midnight time. Without an extra, selectStartDate keeps the
            // current time of day.
            sdf.parse(it)?.let { it1 ->
                selectStartDate.time = it1
            }
        }
        // Runs even without a "startTime" extra, so the label then shows today's date. The end
        // label stays unset in that case.
        tv_start_time.text = sdf.format(selectStartDate.time)
        intent.getStringExtra("endTime")?.let {
            tv_end_time.text = it
            sdf.parse(it)?.let { it1 ->
                selectEndDate.time = it1
            }
            // Save is enabled here only when an end date came in. Otherwise only the end picker's
            // confirm callback enables it.
            bt_save.isEnabled = true
        }
        endDate = Calendar.getInstance()
        // Calendar months are zero-based, so 11 is the twelfth month. This bound must be set
        // before either picker is built, because both read it as their range maximum.
        endDate.set(2030, 11, 31)
        tv_header.text = "使用期限"
        iv_back.setOnClickListener {
            finish()
        }
        tv_start_time.setOnClickListener {
            showStartTimeDialog()
        }
        tv_end_time.setOnClickListener {
            showEndTimeDialog()
        }
        bt_save.setOnClickListener {
            // Calendar compares by instant, so a same-day pair can pass the first check when one
            // side holds the current time and the other holds midnight. The label check rejects
            // that pair because both format to the same text.
            if (selectStartDate <= selectEndDate && tv_start_time.text.toString() != tv_end_time.text.toString()) {
                intent.putExtra("startTime", tv_start_time.text.toString())
                intent.putExtra("endTime", tv_end_time.text.toString())
                setResult(Constant.RESULTCODE, intent)
                finish()
            } else {
                showToast("截止时间不能小于等于起始时间")
            }
        }
    }

    /**
     * Assigned in initView, and the click listeners that lead to the pickers are attached after
     * that assignment.
     */
    private lateinit var endDate: Calendar

    private fun showStartTimeDialog() {
        // Because the picker is built only once, its initial date and range are fixed from the
        // state at the first tap.
        if (pvStartTime == null) {
            pvStartTime = TimePickerBuilder(this) { it, _ ->
                selectStartDate.time = it
                tv_start_time.text = sdf.format(it)
            }
                .setSubmitText("确认")
                .setCancelText("请选择起始时间")
                .setSubCalSize(15)
                .setRangDate(
                    Calendar.getInstance(),
                    endDate
                )
                .setSubmitColor(
                    obtainStyledAttributes(
                        intArrayOf(
                            R.attr.mainHeader
                        )
                    ).run {
                        // Reads the theme's mainHeader attribute, falling back to the literal
                        // color when the theme does not define it. recycle releases the TypedArray
                        // after the single read.
                        getColor(
                            0,
                            Color.parseColor("#F2143F")
                        ).also { recycle() }
                    }
                )
                .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_header))
                .setDate(selectStartDate)
                .build()
        }
        pvStartTime!!.show()
    }


    private fun showEndTimeDialog() {
        if (pvEndTime == null) {
            // Confirming an end date is the second way Save becomes enabled. The order check
            // against the start date is left until Save is pressed.
            pvEndTime = TimePickerBuilder(this) { it, _ ->
                bt_save.isEnabled = true
                selectEndDate.time = it
                tv_end_time.text = sdf.format(it)
            }
                .setSubmitText("确认")
                .setCancelText("请选择截止时间")
                .setSubCalSize(15)
                .setRangDate(
                    Calendar.getInstance(),
                    endDate
                )
                .setSubmitColor(
                    obtainStyledAttributes(
                        intArrayOf(
                            R.attr.mainHeader
                        )
                    ).run {
                        getColor(
                            0,
                            Color.parseColor("#F2143F")
                        ).also { recycle() }
                    }
                )
                .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_header))
                .setDate(selectEndDate)
                .build()
        }
        pvEndTime?.show()
    }
}
