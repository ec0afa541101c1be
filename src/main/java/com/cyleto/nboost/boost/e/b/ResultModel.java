/*
 * Carries one result entry: a type code, name, title, summary, image resource id and count, all
 * set once by the constructor and read back through getters, with no setters.
 */
package com.cyleto.nboost.boost.e.b;

public class ResultModel {
    int type;
    String name;
    String summary;
    int imgResId;
    String title;
    int count;

    /**
     * Argument order is type, name, title, summary, imgResId, count, which differs from the field
     * order, so callers must pass title before summary.
     */
    public ResultModel(int type, String name, String title, String summary, int imgResId, int count) {
        this.type = type;
        this.name = name;
        this.summary = summary;
        this.imgResId = imgResId;
        this.title = title;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getCount() {
        return count;
    }

    public int getImgResId() {
        return imgResId;
    }

    @Override
    public String toString() {
        // Reports only name and imgResId, not type, title, summary or count.
        return "ResultModel{" +
                "name='" + name + '\'' +
                ", imgResId=" + imgResId +
                '}';
    }
}
