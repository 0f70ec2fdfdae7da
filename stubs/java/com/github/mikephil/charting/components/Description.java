// Stand-in for MPAndroidChart (com.github.mikephil.charting): not served here.
// The description keeps its settings only; the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
