package com.cyleto.nboost.boost.card.holder;

import android.view.ViewGroup;

/**
 * Shows a CleanCardStyle: the header line of the cooler's result cards, as HeaderViewHolder shows
 * the result list's.
 */
public class CleanCardBinder extends HeaderViewHolder {

    public CleanCardBinder(ViewGroup parent) {
        super(parent);
    }
}
