/*
 * Checks the Groovy source end to end. The tests cover returned values, old-style results through
 * mapping, dropping the attribute or the user, compile and run failures, stopping endless or slow
 * scripts, and access to the adapter through the script base class.
 */
package de.priritor.retransform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priritor.atlasuser.api.user.AtlasUserAdapter;
import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.AttributeTransformationConfigTranslator;
import de.priritor.retransform.config.Source;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class GroovyAttributeTransformerTest {

    /**
     * The endless script counts this latch down in its finally block. A count of 2 is reached only
     * if both of its runs are stopped.
     */
    static final CountDownLatch STOPPED = new CountDownLatch(2);

    private static AttributeTransformer translate(String script) {
        // The default top-level key "user" makes the entries of the nested user map visible as
        // script variables, as dept shows.
        return AttributeTransformationConfigTranslator.translate(AttributeTransformationConfig.create(
                Source.createGroovy(script)), false, "user");
    }

    private static AttributeTransformationResult transform(String script, Map<String, Object> data)
            throws TransformationFailedException {
        return translate(script).transform(StructuredData.create(data));
    }

    @Test
    void returnsScriptValues() throws Exception {
        // "mail" comes from the top level and "dept" from inside "user", giving "m d".
        assertEquals(List.of("m d"), transform("return mail + ' ' + dept",
                Map.of("mail", "m", "user", Map.of("dept", "d"))).getValues());
        // A returned list becomes the values, with the number 1 turned into the string "1".
        assertEquals(List.of("a", "1"), transform("return ['a', 1]", Map.of()).getValues());
        // A value set in mapping.groovyResult wins over the returned value, so "x" is used instead
        // of "y".
        assertEquals(List.of("x"), transform("mapping.groovyResult = 'x'; return 'y'", Map.of()).getValues());
        assertEquals(List.of("The script seems to be in the old style using 'mapping.groovyResult'. It should be updated."),
                translate("mapping.groovyResult = 'x'").validate().getWarnings());
    }

    @Test
    void dropsAttributeOrUser() throws Exception {
        final AttributeTransformationResult dropAttribute = AttributeTransformationResult.create(List.of(), true, false, null);
        assertEquals(dropAttribute, transform("return DROP", Map.of()));
        assertEquals(dropAttribute, transform("return [DROP]", Map.of()));
        // Reading an undefined variable drops the attribute instead of failing, while the same
        // script with "mail" present returns "M".
        assertEquals(dropAttribute, transform("return mail.toUpperCase()", Map.of("name", "n")));
        assertEquals(List.of("M"), transform("return mail.toUpperCase()", Map.of("mail", "m")).getValues());
        // Setting mapping.drop drops the whole user, with no values and a fixed message, even
        // though the script returns "x".
        assertEquals(AttributeTransformationResult.create(List.of(), false, true,
                "User is dropped in transformation"),
                transform("mapping.drop = true; return 'x'", Map.of()));
    }

    @Test
    void failuresThrow() {
        final TransformationFailedException failed = assertThrows(TransformationFailedException.class,
                () -> transform("throw new IllegalStateException('bad')", Map.of()));
        // A runtime exception is wrapped, with its message appended after "Executing script
        // failed: ".
        assertEquals("Executing script failed: bad", failed.getMessage());

        // Validation already compiles the script and reports the parser's message as an error.
        assertTrue(translate("return (").validate().getErrors().get(0).contains("Unexpected input"));
        assertTrue(assertThrows(TransformationFailedException.class, () -> transform("return (", Map.of()))
                .getMessage().startsWith("Compiling script failed: "));

        // A script that sleeps is built directly through the constructor; the run is expected to
        // fail instead of returning 1.
        final GroovyAttributeTransformer sleeping = new GroovyAttributeTransformer("sleep 3000; return 1", 1, null, null);
        assertThrows(TransformationFailedException.class, () -> sleeping.transform(StructuredData.create()));
    }

    @Test
    void endlessScriptIsStoppedAfterDefaultTimeout() throws Exception {
        // The outer limit of 10 seconds fails the test if the transformer's default limit does not
        // stop the endless loop first.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(TransformationFailedException.class,
                () -> transform("try { while (true) {} } finally { "
                        + "de.priritor.retransform.impl.GroovyAttributeTransformerTest.STOPPED.countDown() }", Map.of())));
        // the warm-up run and the transformation both stop their script
        assertTrue(STOPPED.await(5, TimeUnit.SECONDS));
    }

    @Test
    void scriptSeesAtlasUserAdapter() throws Exception {
        // With no adapter configured, the getter throws, and that exception becomes the cause of
        // the transformation failure.
        final TransformationFailedException failed = assertThrows(TransformationFailedException.class,
                () -> transform("return atlasUserAdapter", Map.of()));
        assertInstanceOf(NoAtlasUserAdapterAvailableException.class, failed.getCause());

        final AtlasUserAdapter adapter = new AtlasUserAdapter() {
            @Override
            public String toString() {
                return "adapter";
            }
        };
        // The adapter given to the translator reaches the script; the config has no target, so it
        // is fetched as "UNKNOWN.None".
        final AttributeTransformer transformer = new AttributeTransformationConfigTranslator(List.of(
                AttributeTransformationConfig.create(Source.createGroovy("return atlasUserAdapter.toString()"))))
                .withAtlasUserAdapter(adapter).translate().get("UNKNOWN.None");
        assertEquals(List.of("adapter"), transformer.transform(StructuredData.create()).getValues());
    }
}
