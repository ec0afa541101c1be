package com.cyleto.nboost.boost.process;

import com.cyleto.nboost.junk.StorageUtil;

/**
 * One running app as the scan lists it. memory is in bytes. An app on the ignore list is not
 * active and not checked; only checked apps are boosted.
 */
public class ProcessInfo {

    public enum ProcessType {
        INPUTMETHOD, LAUNCHER, IMPORTANTSERVICE, APPWIDGET
    }

    public String packageName;
    public String appName;
    public long memory;
    public boolean checked;
    public boolean active;
    ProcessType type;

    /**
     * Null for an app that is none of the special kinds.
     */
    public ProcessType getType() {
        return type;
    }

    public String getMemoryText() {
        return StorageUtil.formatSize(memory);
    }
}
