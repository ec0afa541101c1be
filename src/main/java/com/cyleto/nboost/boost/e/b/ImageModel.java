/*
 * Holds a display name, description and drawable resource id for one image entry; only the
 * resource id has a getter, and toString leaves out the description.
 */
package com.cyleto.nboost.boost.e.b;

public class ImageModel {
    int imgResId;
    String name;
    String description;

    public ImageModel(String name, String des, int imgResId) {
        this.name = name;
        this.description = des;
        this.imgResId = imgResId;
    }

    public int getImgResId() {
        return imgResId;
    }

    @Override
    public String toString() {
        return "ImageModel{" +
                "name='" + name + '\'' +
                ", imgResId=" + imgResId +
                '}';
    }
}
