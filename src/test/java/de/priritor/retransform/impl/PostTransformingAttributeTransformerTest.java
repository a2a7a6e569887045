/*
 * Checks the transformations applied after a source has read its values, namely lowercasing,
 * splitting, added constants and regex replacement with its drop options. It also checks the
 * per-target filters and static values set on the translator. DATA is shared: "v" holds Ab and cD,
 * and "csv" holds "a,b".
 */
package de.priritor.retransform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priritor.commons.data.StructuredData;
import de.priritor.commons.util.boundedregex.RegexAndReplacement;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.AttributeTransformationConfigTranslator;
import de.priritor.retransform.config.Source;
import de.priritor.retransform.config.Target;
import de.priritor.retransform.config.Transformations;
import de.priritor.retransform.config.Transformations.DropOption;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PostTransformingAttributeTransformerTest {

    private static final StructuredData DATA = StructuredData.create(Map.of("v", List.of("Ab", "cD"), "csv", "a,b"));

    private static AttributeTransformationResult transform(String key, Transformations transformations)
            throws TransformationFailedException {
        return AttributeTransformationConfigTranslator.translate(new AttributeTransformationConfig(
                Source.createSingle(key), Target.createEmpty(), transformations, false, false), false, null).transform(DATA);
    }

    private static AttributeTransformationResult regex(DropOption dropOption) throws TransformationFailedException {
        // The expected values show lowercasing before the regex, giving ab and cd. Only "ab"
        // matches ^a(.), and it becomes "xb".
        return transform("v", Transformations.createRegexAndReplacement(true, dropOption,
                List.of(new RegexAndReplacement("^a(.)", "x$1"))));
    }

    @Test
    void appliesTransformations() throws Exception {
        assertEquals(List.of("ab", "cd"), transform("v", Transformations.createToLowerCase(true)).getValues());
        // "a,b" is split at "," into a and b, and the constant "k" is appended after them.
        assertEquals(List.of("a", "b", "k"), transform("csv", new Transformations(false, null,
                new Transformations.SplitAttribute(true, ","),
                new Transformations.AddConstant(true, List.of("k")))).getValues());
    }

    @Test
    void regexDropOptions() throws Exception {
        // NONE keeps the value the regex did not change, so "cd" stays next to "xb".
        assertEquals(AttributeTransformationResult.create(List.of("xb", "cd"), false, false, null), regex(DropOption.NONE));
        // With DROP_VALUE_IF_NOT_APPLIED, "cd" is removed because the regex did not match it.
        assertEquals(AttributeTransformationResult.create(List.of("xb"), false, false, null),
                regex(DropOption.DROP_VALUE_IF_NOT_APPLIED));
        // Because "cd" did not match, the attribute is dropped, and the values stay lowercased but
        // unreplaced.
        assertEquals(AttributeTransformationResult.create(List.of("ab", "cd"), true, false, null),
                regex(DropOption.DROP_ATTRIBUTE_IF_NOT_APPLIED));
        // The same miss here drops the whole user instead of the attribute.
        assertEquals(AttributeTransformationResult.create(List.of("ab", "cd"), false, true, null),
                regex(DropOption.DROP_USER_IF_NOT_APPLIED));
    }

    @Test
    void perTargetFiltersAndStaticValues() throws Exception {
        final Map<String, AttributeTransformer> transformers = new AttributeTransformationConfigTranslator(List.of(
                AttributeTransformationConfig.create("v", Target.Type.SYSTEM, "dropUser"),
                AttributeTransformationConfig.create("v", Target.Type.SYSTEM, "filtered"),
                AttributeTransformationConfig.create("missing", Target.Type.SYSTEM, "static")))
                .withDropAllIfValuesDontMatchAnyOfThese(Map.of("dropUser", List.of("z.*"), "filtered", List.of("A.*")))
                .withRemoveValuesNotMatchingAnyOfThese(Map.of("filtered", List.of("A.*", "c.*")))
                .withRemoveValuesMatchingAnyOfThese(Map.of("filtered", List.of(".*D")))
                .withAddTheseStaticValues(Map.of("static", List.of("s")))
                .translate();

        // Neither Ab nor cD matches z.*, so the user is dropped, and the values are kept as read.
        assertEquals(AttributeTransformationResult.create(List.of("Ab", "cD"), false, true, null),
                transformers.get("dropUser").transform(DATA));
        // For "filtered", Ab matches A.*, so the user is not dropped. Both values pass the
        // keep-list A.* and c.*, and cD matches .*D and is removed, leaving Ab.
        assertEquals(List.of("Ab"), transformers.get("filtered").transform(DATA).getValues());
        // The source key is missing, which alone would drop the attribute; the static value gives
        // ["s"] with both drop flags false.
        assertEquals(AttributeTransformationResult.create(List.of("s"), false, false, null),
                transformers.get("static").transform(DATA));
    }
}
