/*
 * Checks how the translator keys each transformer by target type, with the profile prefix applied.
 * A required config that has no source appears only when static values are configured for its
 * target name.
 */
package de.priritor.retransform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AttributeTransformationConfigTranslatorTest {

    @Test
    void keysPerTargetTypeAndStaticValues() throws Exception {
        final Map<String, AttributeTransformer> transformers = new AttributeTransformationConfigTranslator(List.of(
                AttributeTransformationConfig.create("a", Target.Type.PROFILE, "dept"),
                AttributeTransformationConfig.create("a", Target.Type.SYSTEM, "sys"),
                AttributeTransformationConfig.create("a", Target.Type.CROWD, "crowd"),
                AttributeTransformationConfig.create("a", Target.Type.CONFLUENCE_CP, "cp"),
                AttributeTransformationConfig.create("a", Target.Type.LINCHPIN, "lp"),
                AttributeTransformationConfig.create("a", Target.Type.JIRA_EPROP, "ep"),
                AttributeTransformationConfig.create("a"),
                AttributeTransformationConfig.createRequired(Target.createSystem("skipped")),
                AttributeTransformationConfig.createRequired(Target.createSystem("static"))))
                .withProfilePrefix("p.")
                .withAddTheseStaticValues(Map.of("static", List.of("s")))
                .translate();

        // PROFILE gets the prefix "p.", SYSTEM and CROWD keep the bare name, CONFLUENCE_CP and
        // LINCHPIN share "CONFLUENCE.CP.", JIRA_EPROP gets "JIRA.EPROP.", and a missing target
        // gives "UNKNOWN.None". The "skipped" config is absent.
        assertEquals(Set.of("p.dept", "sys", "crowd", "CONFLUENCE.CP.cp", "CONFLUENCE.CP.lp", "JIRA.EPROP.ep",
                "UNKNOWN.None", "static"), transformers.keySet());
        final StructuredData data = StructuredData.create(Map.of("a", "v"));
        // The source key "a" reads "v" from the data, whatever key the transformer is filed under.
        assertEquals(List.of("v"), transformers.get("p.dept").transform(data).getValues());
        // The static transformer returns its configured value, although its config names no
        // source.
        assertEquals(List.of("s"), transformers.get("static").transform(data).getValues());

        // Translated alone, a required config without a source throws NoSuchElementException
        // instead of yielding a transformer.
        assertThrows(NoSuchElementException.class, () -> AttributeTransformationConfigTranslator.translate(
                AttributeTransformationConfig.createRequired(Target.createSystem("skipped")), false, null));
    }
}
