// Stand-in for MPAndroidChart (not served here): the chart description (no text unless set).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
