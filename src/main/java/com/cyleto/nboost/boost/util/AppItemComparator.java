/*
 * Sorts WhiteListApp items so that unchecked apps come before checked ones. Apps with the same
 * checked state are ordered by name using a collator for the China locale.
 */
package com.cyleto.nboost.boost.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.cyleto.nboost.whitelist.WhiteListApp;

public class AppItemComparator implements Comparator {
    Collator collator;

    public AppItemComparator() {
        collator = Collator.getInstance(Locale.CHINA);
    }

    public int compareItems(WhiteListApp first, WhiteListApp second) {
        // Only the sign counts to a sort: a positive value places first after second, so checked
        // apps sink to the end.
        if (first.checked && !second.checked) {
            return 1000;
        } else if (!first.checked && second.checked) {
            return -1000;
        } else return collator.compare(first.name, second.name);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((WhiteListApp) o1, (WhiteListApp) o2);
    }
}
