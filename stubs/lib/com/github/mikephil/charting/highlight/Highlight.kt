// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight), not served by
// any registry here: the app only passes it on to MarkerView.refreshContent, so it has no members.
package com.github.mikephil.charting.highlight

class Highlight
