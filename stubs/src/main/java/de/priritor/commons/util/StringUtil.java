/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves.
 */
package de.priritor.commons.util;

import javax.annotation.Nullable;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }
}
