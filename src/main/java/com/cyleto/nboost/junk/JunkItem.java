package com.cyleto.nboost.junk;

/**
 * One row of the junk list: a package name or a file name with its path, its size in bytes and
 * whether it is picked for cleaning. The group type picks how the row is shown.
 */
public class JunkItem {
    public String name;
    public String path;
    public long size;
    public boolean selected;
    private boolean expanded;
    private int groupType;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupType() {
        return groupType;
    }
}
