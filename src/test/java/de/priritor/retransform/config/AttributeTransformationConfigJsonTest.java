/*
 * Checks that Jackson reads configs with defaults filled in, skips unknown properties, and writes
 * and reads a transformation result back to an equal object.
 */
package de.priritor.retransform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.priritor.commons.util.boundedregex.RegexAndReplacement;
import de.priritor.retransform.api.AttributeTransformationResult;

import java.util.List;

import org.junit.jupiter.api.Test;

class AttributeTransformationConfigJsonTest {

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void readsConfigsWithDefaultsAndResultsBack() throws Exception {
        // The first entry gives only groovyCode as its source and carries an extra "ignored" key,
        // yet it must equal a plain Groovy config, so unknown keys are skipped.
        final List<AttributeTransformationConfig> configs = objectMapper.readValue("""
                [{"source": {"groovyCode": "return 1"}, "target": {"type": "SYSTEM", "name": "a"}, "ignored": 1},
                 {"source": {"type": "SINGLE", "key": "mail"}, "target": {"type": "PROFILE", "name": "b"},
                  "transformations": {"regexAndReplacement": {"enabled": true,
                                      "items": [{"regex": "a", "replacement": "b"}]}}}]
                """, new TypeReference<List<AttributeTransformationConfig>>() { });

        assertEquals(List.of(
                AttributeTransformationConfig.create(Source.createGroovy("return 1"), Target.createSystem("a")),
                AttributeTransformationConfig.createRequired(Source.createSingle("mail"), Target.createProfile("b"),
                        Transformations.createRegexAndReplacement(false, null,
                                List.of(new RegexAndReplacement("a", "b"))))), configs);
        // The JSON gives no dropOption, so NONE is the value read for a missing one.
        assertEquals(Transformations.DropOption.NONE,
                configs.get(1).getTransformations().getRegexAndReplacement().getDropOption());

        // Round trip: the result is written to a JSON string and read back, and it must equal the
        // original, including its message "m".
        final AttributeTransformationResult result = AttributeTransformationResult.create(List.of("x"), true, false, "m");
        assertEquals(result, objectMapper.readValue(objectMapper.writeValueAsString(result),
                AttributeTransformationResult.class));
    }
}
