/*
 * Checks that the first-attribute source walks its field names in order and uses the first one
 * with a usable value.
 */
package de.priritor.retransform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.AttributeTransformationConfigTranslator;
import de.priritor.retransform.config.Source;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FirstAttributeTransformerTest {

    @Test
    void takesFirstUsableValue() throws Exception {
        final AttributeTransformer transformer = AttributeTransformationConfigTranslator.translate(
                AttributeTransformationConfig.create(Source.createFirst(List.of("nickname", "aliases", "firstName"))),
                false, null);

        // The empty string and the list of empty strings are both skipped, so "firstName" supplies
        // "Jane".
        assertEquals(List.of("Jane"), transformer.transform(StructuredData.create(Map.of(
                "nickname", "", "aliases", List.of("", ""), "firstName", "Jane"))).getValues());
        // When no field has a usable value, the result is a drop with a null message.
        assertEquals(AttributeTransformationResult.createDrop(null),
                transformer.transform(StructuredData.create(Map.of("nickname", ""))));
    }
}
