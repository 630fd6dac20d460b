// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components), not served
// by any registry here: the stand-in charts draw no description text, only the switch is kept.
package com.github.mikephil.charting.components

class Description {
    var isEnabled = true
}
