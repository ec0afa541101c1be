/*
 * Card holder whose whole card and rate button both open this app's store page.
 */
package com.cyleto.nboost.boost.card.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.stranger.twoboost.R;

/**
 * Shows a RateModel: a tap opens this app's page in the store.
 */
public class RateViewHolder extends AdCardAdapter.CardHolder {

    public RateViewHolder(ViewGroup parent) {
        super(parent, R.layout.card_rate);
        // One listener serves both the card and its button, so a tap on either does the same.
        View.OnClickListener openStore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken from the tapped view, since the holder keeps no context; the package name
                // completes the store link.
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                context.startActivity(intent);
            }
        };
        itemView.setOnClickListener(openStore);
        itemView.findViewById(R.id.btn_rate).setOnClickListener(openStore);
    }

    @Override
    public void bind(Object model) {
    }
}
