/*
 * Attaches TextWatchers to an EditText that keep amount input within a decimal-place limit, turn a
 * lone "." into "0." and stop a leading zero from being followed by another digit. Each correction
 * rewrites the field with setText, which fires the watcher again with the new text. One variant
 * fixes the limit at 2 and the other takes it from the caller.
 */
package com.alvavo.dailypayagent.common.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 输入框工具类
 */
object EditTextUtils {
    /**
     * 控制字符串最大保留小数点后两位------有默认保留2位----
     *
     *
     */
    fun setPriceEditText(editText: EditText) {
        // Every call adds another watcher, so calling twice on one field stacks them.
        editText.addTextChangedListener(object : TextWatcher {
            override// 删除“.”后面超过2位后的数据
            fun onTextChanged(
                sequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // s is reassigned so the later checks see the truncated text.
                var s : CharSequence= sequence
                if (s.toString().contains(".")) {
                    // The digits after the point are length-1-indexOf. For "12.345" that is 6-1-2
                    // = 3 > 2, so the text is cut to indexOf+3 = 5 characters, giving "12.34".
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(
                            0,
                            s.toString().indexOf(".") + 3
                        )
                        // Calling setText inside onTextChanged re-enters this watcher with the new
                        // text.
                        editText.setText(s)
                        editText.setSelection(s.length)
                    }
                }
                // substring(0) is the whole string, so this matches only when the trimmed text is
                // exactly ".". It becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0) == ".") {
                    s = "0$s"
                    editText.setText(s)
                    editText.setSelection(2)
                }

                // "05" is reset to "0", dropping the typed digit, while "0.5" is kept.
                if (s.toString().startsWith("0")
                    && s.toString().trim().length > 1
                ) {
                    if (s.toString().substring(1, 2) != ".") {
                        editText.setText(s.subSequence(0, 1))
                        editText.setSelection(1)
                        return
                    }
                }
            }

            // Both other callbacks are empty; all the work happens in onTextChanged.
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {}
        })
    }


    /**
     * 控制字符串最大保留小数点后[.pointLenth]位
     *
     * @param editText
     * @param pointLenth 输入length int
     */
    fun setPriceEditText(editText: EditText, pointLenth: Int) {
        // Same rules as above with a caller-given limit. With pointLenth 3, "1.23456" is cut to
        // indexOf+3+1 = 5 characters, giving "1.234".
        editText.addTextChangedListener(object : TextWatcher {
            override// 删除“.”后面超过pointLenth位后的数据
            fun onTextChanged(
                sequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                var s :CharSequence= sequence
                if (s.toString().contains(".")) {
                    // With pointLenth 0, "5." passes because 2-1-1 = 0 is not > 0, and "5.1" is
                    // cut back to "5.".
                    if (s.length - 1 - s.toString().indexOf(".") > pointLenth) {
                        s = s.toString()
                            .subSequence(0, s.toString().indexOf(".") + pointLenth + 1)
                        editText.setText(s)
                        editText.setSelection(s.length)
                    }
                }
                if (s.toString().trim().substring(0) == ".") {
                    s = "0$s"
                    editText.setText(s)
                    editText.setSelection(2)
                }

                if (s.toString().startsWith("0")
                    && s.toString().trim().length > 1
                ) {
                    if (s.toString().substring(1, 2) != ".") {
                        editText.setText(s.subSequence(0, 1))
                        editText.setSelection(1)
                        return
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {}
        })
    }
}
