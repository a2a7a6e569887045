package de.priritor.retransform.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.priritor.retransform.api.AttributeTransformationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An AttributeTransformationResult holds the result of an AttributeTransformer that is run on a attributeData input.
 * One AttributeTransformationResult object can be transformed into a userprofile attribute value to be written to the userprofile.
 *
 * Create with <tt>AttributeTransformationResult.create(String value)</tt>, or
 * <tt>AttributeTransformationResult.create(String value, boolean drop)</tt>, or
 * <tt>AttributeTransformationResult.create(List<String> values, boolean dropAttribute, boolean dropAll)</tt>.
 *
 * Instances of this class are immutable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransformationResultImpl implements AttributeTransformationResult {
    /**
     * drop marks the attribute as dropped; dropAll marks the whole user as dropped.
     */
    private final boolean drop;
    private final boolean dropAll;
    @Nonnull
    private final List<String> values;
    @Nullable
    private final String message;

    /**
     * Instantiate a new TransformationResultImpl instance.
     * @param values The string values to transform.
     * @param dropAttribute If this attribute should be dropped if not matched.
     * @param dropAll If the user should be dropped if not matched.
     */
    public TransformationResultImpl(final List<String> values, final boolean dropAttribute, final boolean dropAll) {
        this(values, dropAttribute, dropAll, null);
    }
    public TransformationResultImpl(final List<String> values, final boolean dropAttribute, final boolean dropAll,
                                    @Nullable final String message) {
        // Null becomes an empty list. Otherwise an unmodifiable copy is kept, so neither callers
        // nor getValues() users can change the stored values.
        if (values == null) {
            this.values = Collections.emptyList();
        } else {
            this.values = Collections.unmodifiableList(new ArrayList<>(values));
        }
        this.drop = dropAttribute;
        this.dropAll = dropAll;
        this.message = message;
    }

    @Nonnull
    @Override
    public List<String> getValues() {
        return values;
    }

    @Nullable
    @Override
    public String getFirstValue() {
        // Returns null, not an exception, when there are no values.
        if (values.isEmpty()){
            return null;
        } else {
            // it is expected the first value => index 0 is sufficient
            return values.get(0);
        }
    }

    @Override
    public boolean isDrop() {
        return this.drop;
    }

    @Override
    public boolean isDropAll() {
        return this.dropAll;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Nullable
    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(final Object other) {
        // Compares with any AttributeTransformationResult through its getters, not only this
        // class. Value order matters because List.equals is used.
        if (other == null) {
            return false;
        } else if (!(other instanceof AttributeTransformationResult)) {
            return false;
        } else if (!Objects.equals(message, ((AttributeTransformationResult) other).getMessage())) {
            return false;
        }

        final AttributeTransformationResult otherResult = (AttributeTransformationResult) other;

        if (drop != otherResult.isDrop()) {
            return false;
        } else if (dropAll != otherResult.isDropAll()) {
            return false;
        } else if (!values.equals(otherResult.getValues())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares. Another implementation that equals
        // this one must hash them the same way for hash-based collections to work.
        return Objects.hash(drop, dropAll, values, message);
    }
}
