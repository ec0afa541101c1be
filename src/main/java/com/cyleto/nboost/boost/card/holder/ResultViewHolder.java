/*
 * Card holder that shows a ResultModel and passes taps on the card or its button to the registered
 * listener.
 */
package com.cyleto.nboost.boost.card.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.cyleto.nboost.boost.e.b.ResultModel;
import com.stranger.twoboost.R;

/**
 * Shows a ResultModel: its icon on its colour, title, summary and action; a tap reports the model
 * to the registered OnResultClickListener.
 */
public class ResultViewHolder extends AdCardAdapter.CardHolder {

    public interface OnResultClickListener {
        void onResultClick(ResultModel model);
    }

    /**
     * Looked up once in the constructor and reused on every bind.
     */
    private final ImageView icon;
    private final TextView title;
    private final TextView summary;
    private final Button action;
    /**
     * The model last bound; replaced on each bind so a recycled holder reports the card it now
     * shows.
     */
    private ResultModel model;

    public ResultViewHolder(ViewGroup parent) {
        super(parent, R.layout.card_result);
        icon = (ImageView) itemView.findViewById(R.id.result_icon);
        title = (TextView) itemView.findViewById(R.id.result_title);
        summary = (TextView) itemView.findViewById(R.id.result_summary);
        action = (Button) itemView.findViewById(R.id.result_action);
        // One handler for both the card and its button, so either tap reports the same model.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps do nothing; a registered one must implement
                // OnResultClickListener for this cast to hold.
                if (listener != null) {
                    ((OnResultClickListener) listener).onResultClick(model);
                }
            }
        };
        itemView.setOnClickListener(click);
        action.setOnClickListener(click);
    }

    @Override
    public void bind(Object model) {
        this.model = (ResultModel) model;
        icon.setImageResource(this.model.getImgResId());
        // The model's count carries the card's colour.
        icon.setBackgroundColor(this.model.getCount());
        action.setTextColor(this.model.getCount());
        title.setText(this.model.getTitle());
        summary.setText(this.model.getSummary());
        // The model's name becomes the button's label.
        action.setText(this.model.getName());
    }
}
