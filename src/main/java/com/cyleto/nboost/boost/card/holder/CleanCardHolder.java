/*
 * Card holder that shows an ImageModel's image resource in a fixed card layout.
 */
package com.cyleto.nboost.boost.card.holder;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.cyleto.nboost.boost.e.b.ImageModel;
import com.stranger.twoboost.R;

/**
 * Shows an ImageModel: its image in a card.
 */
public class CleanCardHolder extends AdCardAdapter.CardHolder {

    public CleanCardHolder(ViewGroup parent) {
        super(parent, R.layout.card_clean_image);
    }

    /**
     * Each bind sets the image again, so a recycled holder shows its current model.
     */
    @Override
    public void bind(Object model) {
        ((ImageView) itemView.findViewById(R.id.clean_image)).setImageResource(((ImageModel) model).getImgResId());
    }
}
