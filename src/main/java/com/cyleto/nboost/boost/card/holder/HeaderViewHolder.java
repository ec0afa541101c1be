/*
 * Card holder for the header line; its layout is fixed.
 */
package com.cyleto.nboost.boost.card.holder;

import android.view.ViewGroup;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.stranger.twoboost.R;

/**
 * Shows a HeaderModel: the list's header line.
 */
public class HeaderViewHolder extends AdCardAdapter.CardHolder {

    public HeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.card_header);
    }

    /**
     * Nothing to bind: the header takes no data from its model.
     */
    @Override
    public void bind(Object model) {
    }
}
