/*
 * Checks a transformation target's configuration and collects the problems into a ValidationResult
 * instead of throwing. Type and name are checked first. Names prefixed with COMMUNARDO_UP. are
 * then parsed for a numeric id, which is looked up among the attributes the user profile adapter
 * reports as available.
 */
package de.priritor.retransform.impl;

import de.priritor.atlasuser.impl.user.communardo.CommunardoUserProfileAdapter;
import de.priritor.commons.util.StringUtil;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.Target;
import de.priritor.retransform.config.TargetValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This implementation validates the targets.<br>
 * For attribute name validation for Communardo it checks if the attribute is in configured in the Userprofile-configuration
 * of Communardo.
 */
@Component
public class TargetValidatorImpl implements TargetValidator {
    private final CommunardoUserProfileAdapter communardoUserProfileAdapter;

    @Autowired
    public TargetValidatorImpl(final CommunardoUserProfileAdapter communardoUserProfileAdapter) {
        this.communardoUserProfileAdapter = communardoUserProfileAdapter;
    }

    @Override
    public ValidationResult validate(
            final Target target,
            final AttributeTransformationConfig attributeTransformationConfig
    ) {
        final ValidationResult validationResult = ValidationResult.create();
        if (target.getType() == null) {
            validationResult.add("type", "Type must be set");
        }
        // A null type is not NONE, so a target with neither type nor name gets both the type error
        // and the name error.
        if (target.getType() != Target.Type.NONE && StringUtil.isNullOrEmpty(target.getName())) {
            validationResult.add("name", "Please enter a value.");
        }

        if (target.getName() != null && target.getName().startsWith("COMMUNARDO_UP.")){
            try {
                // For example, COMMUNARDO_UP.42 gives id 42, and an unconfigured id is only a
                // warning. A non-numeric suffix such as COMMUNARDO_UP.abc throws
                // NumberFormatException and is reported as an error.
                int id = Integer.parseInt(target.getName().substring("COMMUNARDO_UP.".length()));
                if (!communardoUserProfileAdapter.getAvailableAttributes().containsKey(id)) {
                    validationResult.addWarning("Attribute " + target.getName() + " is not configured in Communardo User Profiles and will be ignored.");
                }
            } catch (NullPointerException | NumberFormatException e) {
                validationResult.addError("Failed to get id-part from " + target.getName());
            }
        }

        return validationResult;
    }
}
