/*
 * Supplies a fixed list of values as the transformation result, whatever the input. The result is
 * built once in the constructor, and every transform call returns that same instance. Validation
 * never reports anything.
 */
package de.priritor.retransform.impl;

import de.priritor.commons.data.StructuredData;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An AttributeTransformer that returns <tt>AttributeTransformationResult.create(_values, false, false)</tt> for any attribute data input.
 */
public class StaticValueAttributeTransformer implements AttributeTransformer {
    /**
     * The result of transform
     */
    private final AttributeTransformationResult attributeTransformationResult;

    /**
     * Constructor
     *
     * @param staticValues the values of the result
     */
    public StaticValueAttributeTransformer(@Nullable final List<String> staticValues) {
        // A null list yields an empty result with neither drop flag set, rather than failing.
        if (staticValues == null) {
            this.attributeTransformationResult = new TransformationResultImpl(Collections.emptyList(), false, false);
        } else {
            // The list is copied and made unmodifiable, so later changes to the caller's list
            // cannot alter the shared result.
            this.attributeTransformationResult = new TransformationResultImpl(
                    Collections.unmodifiableList(new ArrayList<>(staticValues)),
                    false,
                    false
            );
        }
    }

    @Override
    public AttributeTransformationResult transform(@Nonnull final StructuredData data) throws TransformationFailedException {
        return attributeTransformationResult;
    }

    @Nonnull
    @Override
    public ValidationResult validate() {
        return ValidationResult.create();
    }
}
