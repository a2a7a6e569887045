/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * structured data holding one plain value.
 */
package de.priritor.commons.data;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One plain value; empty when the value is null or "".
 */
public class ValueStructuredData implements StructuredData {

    @Nullable
    private final Object value;

    public ValueStructuredData(@Nullable Object value) {
        this.value = value;
    }

    @Override
    public boolean isEmpty() {
        return value == null || "".equals(value);
    }

    @Nonnull
    @Override
    public ValueStructuredData deepCopy() {
        return new ValueStructuredData(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
