/*
 * Contract for turning a StructuredData input into an AttributeTransformationResult.
 * Implementations are Validatable and signal failure with the checked
 * TransformationFailedException.
 */
package de.priritor.retransform.api;

import de.priritor.commons.data.StructuredData;
import de.priritor.commons.validate.api.Validatable;

import javax.annotation.Nonnull;

@SuppressWarnings("unused")
public interface AttributeTransformer extends Validatable {

    AttributeTransformationResult transform(
            @Nonnull StructuredData structuredData
    ) throws TransformationFailedException;

}
