/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * map-shaped structured data.
 */
package de.priritor.commons.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A map that holds plain values: String, Number, Boolean, null, and nested MapStructuredData or
 * ListStructuredData.
 */
public class MapStructuredData extends LinkedHashMap<String, Object> implements StructuredData {

    /**
     * The entry under the key as StructuredData, <code>null</code> where the value is null or
     * absent.
     */
    @Nullable
    public StructuredData get(@Nonnull String key) {
        final Object value = super.get(key);
        return value == null ? null : of(value);
    }

    /**
     * True when every segment of the path is present, each below the one before through nested
     * maps.
     */
    public boolean hasKey(@Nonnull List<String> path) {
        Object current = this;
        for (String key : path) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(key)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return true;
    }

    @Override
    public boolean isMap() {
        return true;
    }

    @Nonnull
    @Override
    public MapStructuredData asMap() {
        return this;
    }

    @Nonnull
    @Override
    public MapStructuredData deepCopy() {
        return (MapStructuredData) toPlain(this);
    }

    /**
     * Converts maps and collections, nested ones too, into fresh MapStructuredData and
     * ListStructuredData; anything else is returned as it is.
     */
    @Nullable
    static Object toPlain(@Nullable Object value) {
        if (value instanceof Map) {
            final MapStructuredData map = new MapStructuredData();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), toPlain(v)));
            return map;
        } else if (value instanceof Collection) {
            final ListStructuredData list = new ListStructuredData();
            ((Collection<?>) value).forEach(v -> list.add(toPlain(v)));
            return list;
        }
        return value;
    }

    /**
     * A plain value as StructuredData: nested maps and lists as they are, anything else wrapped.
     */
    @Nonnull
    static StructuredData of(@Nullable Object plain) {
        return plain instanceof StructuredData ? (StructuredData) plain : new ValueStructuredData(plain);
    }
}
