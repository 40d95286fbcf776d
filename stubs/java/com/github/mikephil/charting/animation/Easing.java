// Stand-in for MPAndroidChart 2.x Easing: only the easing option name this app passes to animateY.
package com.github.mikephil.charting.animation;

public class Easing {

    /** Easing curves a chart animation may use. */
    public enum EasingOption {
        EaseInOutQuad
    }
}
