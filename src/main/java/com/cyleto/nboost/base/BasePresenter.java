/*
 * Presenter base that keeps the Context it was given for subclasses.
 */
package com.cyleto.nboost.base;

import android.content.Context;

public class BasePresenter {
    protected final Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }
}
