/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * list-shaped structured data.
 */
package de.priritor.commons.data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * A list that holds plain elements, as {@link MapStructuredData} holds plain values.
 */
public class ListStructuredData extends ArrayList<Object> implements StructuredData {

    @Override
    public boolean isList() {
        return true;
    }

    @Nonnull
    @Override
    public List<StructuredData> asList() {
        return stream().map(MapStructuredData::of).collect(Collectors.toList());
    }

    @Nonnull
    @Override
    public ListStructuredData deepCopy() {
        return (ListStructuredData) MapStructuredData.toPlain(this);
    }
}
