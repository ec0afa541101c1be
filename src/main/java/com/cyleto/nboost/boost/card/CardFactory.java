package com.cyleto.nboost.boost.card;

/**
 * Makes the cards AdCardAdapter holds. A card shows its model through the holder registered for
 * the model's class.
 */
public class CardFactory {

    public static Card createCard(Object model) {
        return new Card(model);
    }

    public static class Card {
        public final Object model;

        Card(Object model) {
            this.model = model;
        }
    }
}
