package com.cyleto.nboost.junk;

/**
 * Header of one junk category: its title, the number of items, their total size and the message
 * shown under the title.
 */
public class JunkGroup {
    public boolean expanded;
    private String title;
    private int count;
    private long size;
    private String message;
    private int groupType;

    public JunkGroup(String title, int count, long size, String message, int groupType) {
        this.title = title;
        this.count = count;
        this.size = size;
        this.message = message;
        this.groupType = groupType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
