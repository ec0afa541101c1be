/*
 * Serializable input for ShadowCircleView: startValue is the number shown before animation,
 * endValue is the value counted up to and placed on the arc, and items are the bands walked in
 * order to turn endValue into an angle. Title, subtitle, unit, label and maxValue have setters
 * only.
 */
package com.cyleto.nboost.boost.panel;

import java.io.Serializable;
import java.util.ArrayList;

public class ShadowDataModel implements Serializable {
    private int endValue;
    private String title;
    private String subtitle;
    private String unit;
    private String label;
    private int startValue;
    private int maxValue;
    /**
     * If this is null or empty, the view skips both the animation and the number when the model is
     * set.
     */
    private ArrayList<ItemModel> items;

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItems(ArrayList<ItemModel> items) {
        this.items = items;
    }


    public int getStartValue() {
        return startValue;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public ArrayList<ItemModel> getItems() {
        return items;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
