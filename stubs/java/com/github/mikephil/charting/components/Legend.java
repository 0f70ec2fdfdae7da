// Stand-in for MPAndroidChart (com.github.mikephil.charting): not served here.
// The legend keeps its settings only; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
