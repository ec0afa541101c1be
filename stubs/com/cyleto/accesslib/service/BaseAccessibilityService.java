// Stand-in for the maker's accessibility library base class (com.cyleto.accesslib, not served):
// an AccessibilityService whose callbacks the app's services extend and call super on.
package com.cyleto.accesslib.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public abstract class BaseAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
