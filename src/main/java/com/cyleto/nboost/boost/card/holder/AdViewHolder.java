package com.cyleto.nboost.boost.card.holder;

import android.view.View;
import android.view.ViewGroup;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.cyleto.nboost.boost.e.b.ViewHolder;
import com.stranger.twoboost.R;

/**
 * Shows a ViewHolder model: the ad view it wraps, in a card.
 */
public class AdViewHolder extends AdCardAdapter.CardHolder {

    public AdViewHolder(ViewGroup parent) {
        super(parent, R.layout.card_ad);
    }

    @Override
    public void bind(Object model) {
        AdItemViewHolder.show((ViewGroup) itemView, ((ViewHolder) model).getView());
    }
}
