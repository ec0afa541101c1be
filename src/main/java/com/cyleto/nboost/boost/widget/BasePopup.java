package com.cyleto.nboost.boost.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window shown over the anchor's window. Subclasses build their content in onCreate, which
 * runs just before the popup shows; a touch outside closes it.
 */
public abstract class BasePopup {
    protected View anchor;
    private final PopupWindow window;

    public BasePopup(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    protected abstract void onCreate();

    public void setContentView(View view) {
        window.setContentView(view);
    }

    public void showAtLocation(int gravity, int x, int y) {
        onCreate();
        window.showAtLocation(anchor, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
