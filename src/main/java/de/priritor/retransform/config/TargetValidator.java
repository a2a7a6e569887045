/*
 * Validator for a Target that also receives its enclosing AttributeTransformationConfig.
 */
package de.priritor.retransform.config;

import de.priritor.commons.validate.api.Validator;

public interface TargetValidator extends Validator<Target, AttributeTransformationConfig> {

}
