package com.cyleto.nboost.boost.card.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.stranger.twoboost.R;

/**
 * Shows a CleanCardStyle: the header line of the cooler's result cards.
 */
public class CleanCardBinder extends AdCardAdapter.CardHolder {

    public CleanCardBinder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_header, parent, false));
    }

    @Override
    public void bind(Object model) {
    }
}
