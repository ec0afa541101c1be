/*
 * Mutable snapshot used as the animated value for the gauge arc. The start state carries
 * startAngle and startValue, the end state carries endAngle and endValue, and each evaluated frame
 * fills only currentAngle and currentValue; fields that do not fit an instance's role stay zero.
 */
package com.cyleto.nboost.boost.panel;

public class ArcState {
    /**
     * Held as an int because the evaluator truncates the interpolated value.
     */
    private int currentValue;
    private float startAngle;
    private float endAngle;
    private float startValue;
    private float endValue;
    private float currentAngle;
    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    public void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    public int getCurrentValue() {
        return currentValue;
    }

}
