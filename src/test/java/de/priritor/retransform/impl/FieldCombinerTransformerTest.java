/*
 * Checks the field-combiner source, which replaces each {name} in an expression with the named
 * field's value. It also checks that unbalanced braces are reported by validation, or cause an
 * exception at transform time.
 */
package de.priritor.retransform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.TransformationFailedException;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.AttributeTransformationConfigTranslator;
import de.priritor.retransform.config.Source;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FieldCombinerTransformerTest {

    private static AttributeTransformationResult transform(String expression, Map<String, Object> data)
            throws TransformationFailedException {
        return AttributeTransformationConfigTranslator.translate(AttributeTransformationConfig.create(
                Source.createFieldCombiner(expression)), false, null).transform(StructuredData.create(data));
    }

    @Test
    void combinesFields() throws Exception {
        assertEquals(List.of("x@y"), transform("{a}@{b}", Map.of("a", "x", "b", "y")).getValues());
        // A missing field becomes an empty string, so "{a}@{b}" gives "@y".
        assertEquals(List.of("@y"), transform("{a}@{b}", Map.of("b", "y")).getValues());
        // A list-valued field contributes only its first element, so "p" is used and "q" is
        // ignored.
        assertEquals(List.of("p@y"), transform("{a}@{b}", Map.of("a", List.of("p", "q"), "b", "y")).getValues());
        // Text outside braces is copied literally, so "a" stays "a" even though a field named "a"
        // exists.
        assertEquals(List.of("x"), transform("a", Map.of("a", "x")).getValues());
    }

    @Test
    void unbalancedExpressionIsReported() {
        assertEquals(List.of("fieldCombinerExpression: Missing closing } at end of expression"),
                Source.createFieldCombiner("{a}@{b").validate().getErrors());
        // The index counts from 0, so the "}" right after "a" is at index 1.
        assertEquals(List.of("fieldCombinerExpression: Unexpected character } at index 1"),
                Source.createFieldCombiner("a}{b}").validate().getErrors());
        // Nested braces make the transformation throw instead of producing a value.
        assertThrows(TransformationFailedException.class, () -> transform("{a{b}}", Map.of("a", "x")));
    }
}
