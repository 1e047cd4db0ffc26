// Stand-in for MPAndroidChart (not served here): the legend (a colour mark and the data set label, bottom left).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
