// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview.listener), not
// served by any registry here: told the date confirmed in a TimePickerView. Written in Java
// because the app implements it with `v: View` in one place and `v: View?` in another, which
// only a Java (platform-typed) parameter accepts.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
