/*
 * Pairs a name with an image resource id; nothing here sets these fields, and only toString reads
 * them.
 */
package com.cyleto.nboost.boost.e.b;

public class RateModel {
    int imgResId;
    String name;

    @Override
    public String toString() {
        return "RateModel{" +
                "name='" + name + '\'' +
                ", imgResId=" + imgResId +
                '}';
    }
}
