/*
 * Shows cards whose models may be of any class and appends native ads to them. Three index-aligned
 * lists hold, per view type, a model class, the holder class that shows it and the listener that
 * holder gets; getItemViewType maps a card's model class to its index, and onCreateViewHolder
 * builds that holder by reflection.
 */
package com.cyleto.nboost.boost.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.cyleto.nboost.ads.AdListener;
import com.cyleto.nboost.ads.AdViewFactory;
import com.cyleto.nboost.ads.BoostInitializer;
import com.cyleto.nboost.boost.card.holder.AdItemViewHolder;
import com.cyleto.nboost.boost.e.b.ItemViewHolder;
import com.cyleto.nboost.boost.main.MainApplication;
import com.facebook.ads.h;
import com.facebook.ads.k;
import com.google.android.gms.ads.formats.c;
import com.google.android.gms.ads.formats.d;
import com.stranger.twoboost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cards. Each model class is registered with the holder class that shows it (and the
 * listener that holder reports to); the adapter builds holders of that class itself.
 */
public class AdCardAdapter extends RecyclerView.Adapter<AdCardAdapter.CardHolder> {

    private final List<CardFactory.Card> cards = new ArrayList<>();
    // The index of a model class in this list is the view type of its cards.
    private final List<Class> models = new ArrayList<>();
    /**
     * Only register writes these three lists, which keeps them index-aligned.
     */
    private final List<Class> holders = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();
    private boolean animateEnabled = true;
    private boolean loadMore;
    /**
     * Highest position animated so far, so each position slides in once at most.
     */
    private int lastAnimated = -1;

    /**
     * A card's view, inflated from its layout. Holder classes have a constructor taking the parent
     * ViewGroup.
     */
    public abstract static class CardHolder extends RecyclerView.ViewHolder {
        /**
         * Set after construction, so it is still null inside a holder's constructor; read it
         * later, as in a click handler.
         */
        protected Object listener;

        public CardHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        public abstract void bind(Object model);
    }

    public void register(Class model, Class holder) {
        register(model, holder, null);
    }

    /**
     * A class already registered keeps its view type and only has its holder and listener
     * replaced; a new one takes the next index.
     */
    public void register(Class model, Class holder, Object listener) {
        int type = models.indexOf(model);
        if (type < 0) {
            models.add(model);
            holders.add(holder);
            listeners.add(listener);
        } else {
            holders.set(type, holder);
            listeners.set(type, listener);
        }
    }

    /**
     * Neither add notifies the adapter; callers add before attaching it or notify themselves.
     */
    public void add(CardFactory.Card card) {
        cards.add(card);
    }

    public void add(CardFactory.Card card, int index) {
        cards.add(index, card);
    }

    public void setAnimateEnabled(boolean animateEnabled) {
        this.animateEnabled = animateEnabled;
    }

    /**
     * When set, showing the last card asks for one more ad.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Loads an ad through BoostInitializer and adds it at the end as an ad card. Nothing is added
     * when no ad fills.
     */
    public void loadAds() {
        final Context context = MainApplication.getInstance().getApplicationContext();
        register(ItemViewHolder.class, AdItemViewHolder.class);
        // Replaces the shared BoostInitializer's listener, so only the latest caller receives ads;
        // errors and multi-ad results are dropped.
        BoostInitializer.getInstance(context).setAdListener(new AdListener() {
            @Override
            public void onFacebookAdLoaded(h nativeAd) {
                addAd(AdViewFactory.createAdView(context, nativeAd));
            }

            @Override
            public void onFacebookAdsLoaded(k nativeAdsManager) {
            }

            @Override
            public void onAdMobAppInstallLoaded(c nativeAppInstallAd) {
                addAd(AdViewFactory.createAdView(context, nativeAppInstallAd));
            }

            @Override
            public void onAdMobContentLoaded(d nativeContentAd) {
                addAd(AdViewFactory.createAdView(context, nativeContentAd));
            }

            @Override
            public void onError(int network, int errorCode) {
            }
        });
        // With an ad already loaded the callback runs at once, adding the card within this call.
        BoostInitializer.getInstance(context).loadAd(context);
    }

    private void addAd(View adView) {
        // The ad view is wrapped as an ItemViewHolder model, which the registered AdItemViewHolder
        // shows.
        cards.add(CardFactory.createCard(new ItemViewHolder(adView)));
        notifyItemInserted(cards.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Every card's model class must be registered before the card is shown.
        return models.indexOf(cards.get(position).model.getClass());
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardHolder holder;
        try {
            // Holder classes need a public constructor taking the ViewGroup; any reflection
            // failure becomes an IllegalStateException.
            holder = (CardHolder) holders.get(viewType).getConstructor(ViewGroup.class).newInstance(parent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        holder.listener = listeners.get(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.bind(cards.get(position).model);
        // Example: binding 0, 1 and 2 animates each; rebinding 1 after scrolling back leaves
        // lastAnimated at 2, so there is no animation.
        if (animateEnabled && position > lastAnimated) {
            lastAnimated = position;
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.bottom_up));
        }
        // Binding the last card asks for another ad, which lands after it.
        if (loadMore && position == cards.size() - 1) {
            loadAds();
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
