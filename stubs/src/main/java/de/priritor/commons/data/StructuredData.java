/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * structured data of one of three shapes, a map, a list or one plain value.
 */
package de.priritor.commons.data;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data of one of three shapes: a {@link MapStructuredData}, a {@link ListStructuredData} or one
 * {@link ValueStructuredData}.
 */
public interface StructuredData {

    /**
     * An empty map.
     */
    @Nonnull
    static MapStructuredData create() {
        return new MapStructuredData();
    }

    /**
     * A {@link java.util.Map} becomes a map and a {@link java.util.Collection} a list, nested ones
     * too; anything else one plain value.
     */
    @Nonnull
    static StructuredData create(@Nullable Object value) {
        return MapStructuredData.of(MapStructuredData.toPlain(value));
    }

    default boolean isMap() {
        return false;
    }

    default boolean isList() {
        return false;
    }

    boolean isEmpty();

    /**
     * @throws IllegalStateException if this data is not a map
     */
    @Nonnull
    default MapStructuredData asMap() {
        throw new IllegalStateException("Data is no map: " + this);
    }

    /**
     * The elements, each as StructuredData.
     *
     * @throws IllegalStateException if this data is not a list
     */
    @Nonnull
    default List<StructuredData> asList() {
        throw new IllegalStateException("Data is no list: " + this);
    }

    @Nonnull
    default List<String> asStringList() {
        return asList().stream().map(StructuredData::asString).collect(Collectors.toList());
    }

    @Nonnull
    default String asString() {
        return String.valueOf(this);
    }

    @Nonnull
    StructuredData deepCopy();
}
