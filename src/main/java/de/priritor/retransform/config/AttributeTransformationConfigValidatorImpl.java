/*
 * Spring component that validates a whole config by nesting three results, under source, target
 * and transformations, in one ValidationResult.
 */
package de.priritor.retransform.config;

import de.priritor.commons.validate.api.ValidationResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AttributeTransformationConfigValidatorImpl implements AttributeTransformationConfigValidator {

    private final TargetValidator targetValidator;

    @Autowired
    public AttributeTransformationConfigValidatorImpl(
            TargetValidator targetValidator
    ) {
        this.targetValidator = targetValidator;
    }

    @Override
    public ValidationResult validate(AttributeTransformationConfig attributeTransformationConfig) {

        ValidationResult result = ValidationResult.create();
        result.add("source", attributeTransformationConfig.getSource().validate());
        // The target check goes to the injected TargetValidator, which also receives the enclosing
        // config; source and transformations validate themselves.
        result.add("target", targetValidator.validate(
                attributeTransformationConfig.getTarget(), attributeTransformationConfig));
        result.add("transformations", attributeTransformationConfig.getTransformations().validate());

        // All three parts are always checked; nothing stops at the first error.
        return result;
    }
}
