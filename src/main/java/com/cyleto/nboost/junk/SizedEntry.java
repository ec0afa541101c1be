package com.cyleto.nboost.junk;

/**
 * A package name with a size in bytes. Two entries with the same name are equal, whatever their
 * sizes, so a list holds each package once.
 */
public class SizedEntry {
    private String name;
    private long size;

    public SizedEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizedEntry && name.equals(((SizedEntry) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
