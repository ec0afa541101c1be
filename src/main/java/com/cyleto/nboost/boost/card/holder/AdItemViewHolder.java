package com.cyleto.nboost.boost.card.holder;

import android.view.View;
import android.view.ViewGroup;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.cyleto.nboost.boost.e.b.ItemViewHolder;
import com.stranger.twoboost.R;

/**
 * Shows an ItemViewHolder model: the ad view it wraps, in a card.
 */
public class AdItemViewHolder extends AdCardAdapter.CardHolder {

    public AdItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.card_ad);
    }

    @Override
    public void bind(Object model) {
        show((ViewGroup) itemView, ((ItemViewHolder) model).getView());
    }

    /**
     * Moves the ad view into the card, out of the card that showed it before.
     */
    static void show(ViewGroup card, View adView) {
        if (adView.getParent() != card) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            card.removeAllViews();
            card.addView(adView);
        }
    }
}
