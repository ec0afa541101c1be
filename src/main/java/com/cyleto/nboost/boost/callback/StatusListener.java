/*
 * Callback pair, each receiving an app name, for dismissal and selection.
 */
package com.cyleto.nboost.boost.callback;

public interface StatusListener {
    public void onDismissed(String appName);

    public void onSelected(String appName);
}
