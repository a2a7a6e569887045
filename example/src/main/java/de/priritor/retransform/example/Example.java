/*
 * Reads a list of transformation configs from the JSON file named by the first argument and
 * validates each one through a Spring context, keeping only those without errors. The kept configs
 * are translated into transformers keyed by target. Each transformer then runs, in key order, on
 * the user map read from the second argument, and its values, drop flags and message, or its
 * failure, are printed. The context is closed before translation, because the translator is built
 * without it.
 */
package de.priritor.retransform.example;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.priritor.atlasuser.impl.user.communardo.CommunardoUserProfileAdapter;
import de.priritor.commons.data.StructuredData;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;
import de.priritor.retransform.config.AttributeTransformationConfig;
import de.priritor.retransform.config.AttributeTransformationConfigTranslator;
import de.priritor.retransform.config.AttributeTransformationConfigValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host plug-in's part: validates the configs of a JSON file, translates the valid ones
 * and runs them on the user of another JSON file.
 * <p>
 * Usage: <code>Example configs.json user.json</code>
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        final ObjectMapper objectMapper = new ObjectMapper();
        // The anonymous TypeReference keeps the element type, so Jackson builds
        // AttributeTransformationConfig objects instead of plain maps.
        final List<AttributeTransformationConfig> configs = objectMapper.readValue(new File(args[0]),
                new TypeReference<List<AttributeTransformationConfig>>() { });

        final List<AttributeTransformationConfig> validConfigs = new ArrayList<>();
        // Try-with-resources closes the context as soon as validation ends.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The host hands in the attributes configured in the Communardo user profiles.
            context.registerBean(CommunardoUserProfileAdapter.class,
                    () -> new CommunardoUserProfileAdapter(Map.of(1, "location")));
            // The adapter is registered before scan and refresh, so beans created during refresh
            // can use it.
            context.scan("de.priritor.retransform");
            context.refresh();
            final AttributeTransformationConfigValidator validator = context.getBean(AttributeTransformationConfigValidator.class);
            for (AttributeTransformationConfig config : configs) {
                final ValidationResult result = validator.validate(config);
                // The target name prefixes every message, so each error or warning can be traced
                // to its config.
                final String target = config.getTarget().getName();
                result.getErrors().forEach(error -> System.out.println(target + ": error: " + error));
                result.getWarnings().forEach(warning -> System.out.println(target + ": warning: " + warning));
                // Warnings are printed but do not exclude a config; only errors do.
                if (result.getErrors().isEmpty()) {
                    validConfigs.add(config);
                }
            }
        }

        // Keys are target keys such as "CONFLUENCE.CP.cp", or "UNKNOWN.None" for a config without
        // a target.
        final Map<String, AttributeTransformer> transformers = new AttributeTransformationConfigTranslator(validConfigs).translate();
        // The raw Map.class gives a plain nested map, which StructuredData.create wraps for the
        // transformers.
        final StructuredData user = StructuredData.create(objectMapper.readValue(new File(args[1]), Map.class));
        // Copying into a TreeMap sorts by key, so the output order does not depend on the order of
        // the translated map.
        for (Map.Entry<String, AttributeTransformer> entry : new TreeMap<>(transformers).entrySet()) {
            try {
                final AttributeTransformationResult result = entry.getValue().transform(user);
                // A result with values [x] and the drop flag set prints as "key = [x] drop".
                System.out.println(entry.getKey() + " = " + result.getValues()
                        + (result.isDrop() ? " drop" : "")
                        + (result.isDropAll() ? " drop-user" : "")
                        + (result.getMessage() != null ? " (" + result.getMessage() + ")" : ""));
            } catch (TransformationFailedException e) {
                // A failing transformer is reported, and the loop goes on with the next key.
                System.out.println(entry.getKey() + ": failed: " + e.getMessage());
            }
        }
    }
}
