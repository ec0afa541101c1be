/*
 * One gauge band whose startValue and endValue bound the range that ShadowCircleView maps onto a
 * fixed arc span when working out the target angle; label is written but never read here.
 */
package com.cyleto.nboost.boost.panel;

import java.io.Serializable;

public class ItemModel implements Serializable {
    private String label;
    private int startValue;
    private int endValue;

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }
}
