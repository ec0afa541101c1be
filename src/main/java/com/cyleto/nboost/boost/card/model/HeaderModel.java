package com.cyleto.nboost.boost.card.model;

/**
 * Model of the header card that HeaderViewHolder shows.
 */
public class HeaderModel {
}
