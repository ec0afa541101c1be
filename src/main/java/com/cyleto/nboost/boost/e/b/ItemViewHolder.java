/*
 * Wraps the single View passed at construction and returns it unchanged from getView.
 */
package com.cyleto.nboost.boost.e.b;

import android.view.View;

public class ItemViewHolder {

    private View view;

    public ItemViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

}
