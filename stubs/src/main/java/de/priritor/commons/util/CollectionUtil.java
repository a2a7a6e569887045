/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves.
 */
package de.priritor.commons.util;

import java.util.Collection;

import javax.annotation.Nullable;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
