package com.cyleto.nboost.whitelist;

/**
 * One installed app on the ignore list screen.
 */
public class WhiteListApp {
    public String name;
    public String packageName;
    public boolean system;
    public boolean checked;
}
