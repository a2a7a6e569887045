/*
 * Top-level validator contract for a whole AttributeTransformationConfig, returning a
 * ValidationResult for that config type.
 */
package de.priritor.retransform.config;

import de.priritor.commons.validate.api.TopLevelValidator;
import de.priritor.commons.validate.api.ValidationResult;

public interface AttributeTransformationConfigValidator extends TopLevelValidator<AttributeTransformationConfig> {

    @Override
    ValidationResult validate(AttributeTransformationConfig value);
}
