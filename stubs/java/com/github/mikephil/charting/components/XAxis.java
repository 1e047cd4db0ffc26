// Stand-in for MPAndroidChart (not served here): the x axis (labels and line along the top of the chart).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
