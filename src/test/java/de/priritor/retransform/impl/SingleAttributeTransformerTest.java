/*
 * Checks the single-attribute source. It reads one key, optionally as a dotted path, looks under a
 * default top-level key or at the top level itself, and treats a missing key as a drop and a null
 * value as empty.
 */
package de.priritor.retransform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.TransformationFailedException;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.AttributeTransformationConfigTranslator;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SingleAttributeTransformerTest {

    private static AttributeTransformationResult transform(String key, boolean expressions, String defaultTopLevelKey,
                                                           Object data) throws TransformationFailedException {
        return AttributeTransformationConfigTranslator.translate(AttributeTransformationConfig.create(key), expressions,
                defaultTopLevelKey).transform(StructuredData.create(data));
    }

    @Test
    void readsValueByKey() throws Exception {
        // With the default key "user", "mail" is found inside the nested user map.
        assertEquals(List.of("a@b"), transform("mail", false, "user", Map.of("user", Map.of("mail", "a@b"))).getValues());
        // No "user" map exists here, and "mail" is still found at the top level.
        assertEquals(List.of("a@b"), transform("mail", false, "user", Map.of("mail", "a@b")).getValues());
        // A list value gives all of its elements as values.
        assertEquals(List.of("x", "y"), transform("groups", false, null, Map.of("groups", List.of("x", "y"))).getValues());
        final Map<String, Object> nested = Map.of("cache", Map.of("expires", Map.of("on", "07.11.2020")));
        // With expressions on, the dots split the key into a path through the nested maps.
        assertEquals(List.of("07.11.2020"), transform("cache.expires.on", true, null, nested).getValues());
        // The path is resolved below the default key "cache", so "expires.on" reaches the same
        // value.
        assertEquals(List.of("07.11.2020"), transform("expires.on", true, "cache", nested).getValues());
    }

    @Test
    void missingKeyDropsAndNullValueIsEmpty() throws Exception {
        assertEquals(AttributeTransformationResult.createDrop(null),
                transform("phone", false, null, Map.of("mail", "a@b")));
        // A missing segment of a dotted path also drops the attribute.
        assertEquals(AttributeTransformationResult.createDrop(null),
                transform("cache.nope", true, null, Map.of("cache", Map.of())));
        // A key that is present with a null value gives an empty result instead of a drop.
        assertEquals(AttributeTransformationResult.createEmpty(null),
                transform("mail", false, null, Collections.singletonMap("mail", null)));
        // Data that is not a map cannot be read by key, so the transformation throws.
        assertThrows(TransformationFailedException.class, () -> transform("mail", false, null, "no map"));
    }
}
