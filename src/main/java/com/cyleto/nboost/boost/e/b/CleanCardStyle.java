package com.cyleto.nboost.boost.e.b;

/**
 * Model of the header card that CleanCardBinder shows on the cooler's result screen.
 */
public class CleanCardStyle {
}
