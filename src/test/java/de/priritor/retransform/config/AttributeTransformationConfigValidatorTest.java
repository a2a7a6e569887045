/*
 * Starts a single Spring context for the whole class, with an adapter that knows only attribute id
 * 1, and closes it after all tests. The tests check the validator's errors and warnings, each of
 * which is prefixed by the path of the config field it concerns.
 */
package de.priritor.retransform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priritor.atlasuser.impl.user.communardo.CommunardoUserProfileAdapter;
import de.priritor.commons.util.boundedregex.RegexAndReplacement;
import de.priritor.commons.validate.api.ValidationResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class AttributeTransformationConfigValidatorTest {

    private static AnnotationConfigApplicationContext context;

    private static AttributeTransformationConfigValidator validator;

    @BeforeAll
    static void startContext() {
        context = new AnnotationConfigApplicationContext();
        // Id 1 is the only configured attribute, so "COMMUNARDO_UP.1" is valid, while
        // "COMMUNARDO_UP.2" only draws a warning.
        context.registerBean(CommunardoUserProfileAdapter.class, () -> new CommunardoUserProfileAdapter(Map.of(1, "x")));
        context.scan("de.priritor.retransform");
        context.refresh();
        validator = context.getBean(AttributeTransformationConfigValidator.class);
    }

    @AfterAll
    static void closeContext() {
        context.close();
    }

    private static List<String> errors(Source source, Target target, Transformations transformations) {
        // Builds the config with its constructor so that arbitrary transformations can be passed
        // in; only the error list is compared.
        return validator.validate(new AttributeTransformationConfig(source, target, transformations, false, false)).getErrors();
    }

    @Test
    void validConfigHasNoMessages() {
        final ValidationResult result = validator.validate(AttributeTransformationConfig.create(
                Source.createFirst(List.of("a")), Target.createProfile("COMMUNARDO_UP.1")));
        assertEquals(List.of(), result.getErrors());
        assertEquals(List.of(), result.getWarnings());
    }

    @Test
    void errorsAreReportedUnderTheirPath() {
        final Target target = Target.createSystem("t");
        // An empty single key is reported under "source.key".
        assertEquals(List.of("source.key: Please enter a value."), errors(Source.createSingle(""), target, null));
        // List entries are reported by index: the empty name is at index 1 of the fields.
        assertEquals(List.of("source.fields.1: Please enter an attribute name."),
                errors(Source.createFirst(List.of("a", "")), target, null));
        // An empty field list is an error for the list as a whole, not for an entry.
        assertEquals(List.of("source.fields: Please enter at least one value for this transformer."),
                errors(Source.createFirst(List.of()), target, null));
        assertEquals(List.of("target.name: Please enter a value."),
                errors(Source.createSingle("a"), Target.createSystem(null), null));
        // Errors from every enabled transformation are collected in the order regex, split,
        // constant. "(" is an unbalanced regex at item 0, and the empty constant is at index 1.
        assertEquals(List.of("transformations.regexAndReplacement.0: Regex is invalid",
                        "transformations.splitAttribute.separator: Separator must be set",
                        "transformations.addConstant.1: Value must not be empty"),
                errors(Source.createSingle("a"), target, new Transformations(false,
                        new Transformations.RegexAndReplacementWrapper(true, List.of(new RegexAndReplacement("(", "")), null),
                        new Transformations.SplitAttribute(true, ""),
                        new Transformations.AddConstant(true, List.of("a", "")))));
    }

    @Test
    void communardoTargetIdsAreChecked() {
        final ValidationResult unknownId = validator.validate(AttributeTransformationConfig.create(
                "a", Target.Type.PROFILE, "COMMUNARDO_UP.2"));
        // An unconfigured id is not an error, so a caller that filters on errors alone still keeps
        // this config.
        assertEquals(List.of(), unknownId.getErrors());
        assertEquals(List.of("target: Attribute COMMUNARDO_UP.2 is not configured in Communardo User Profiles and will be ignored."),
                unknownId.getWarnings());
        // A non-numeric id part, unlike an unknown id, is an error.
        assertEquals(List.of("target: Failed to get id-part from COMMUNARDO_UP.x"),
                errors(Source.createSingle("a"), Target.createProfile("COMMUNARDO_UP.x"), null));
    }
}
