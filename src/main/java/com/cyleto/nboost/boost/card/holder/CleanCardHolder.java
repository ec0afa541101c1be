package com.cyleto.nboost.boost.card.holder;

import android.view.LayoutInflater;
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
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_clean_image, parent, false));
    }

    @Override
    public void bind(Object model) {
        ((ImageView) itemView.findViewById(R.id.clean_image)).setImageResource(((ImageModel) model).getImgResId());
    }
}
