/*
 * Orders map entries by key using String.compareTo, so buildSign's output does not depend on map
 * order.
 */
package com.garvevio.payment.util;

import java.util.Comparator;
import java.util.Map;

final class EntryKeyComparator implements Comparator<Map.Entry<String, ?>> {
    @Override
    public int compare(Map.Entry<String, ?> entry1, Map.Entry<String, ?> entry2) {
        return entry1.getKey().compareTo(entry2.getKey());
    }
}
