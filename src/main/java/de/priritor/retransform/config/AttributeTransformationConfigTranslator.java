/*
 * Turns a list of AttributeTransformationConfig into a map from target key strings to ready
 * AttributeTransformers. Call the chained with* setters first, because translate reads those
 * fields when it runs. The prefix shapes PROFILE keys; the expression flag, top-level key and user
 * adapter go to the base transformer; the four per-key maps give filter and static-value lists to
 * the PostTransformingAttributeTransformer that wraps it. Afterwards each static-value key with no
 * config gets its own StaticValueAttributeTransformer. The static translate helper runs all this
 * for a single config.
 */
package de.priritor.retransform.config;

import de.priritor.atlasuser.api.user.AtlasUserAdapter;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.impl.FieldCombinerTransformer;
import de.priritor.retransform.impl.FirstAttributeTransformer;
import de.priritor.retransform.impl.GroovyAttributeTransformer;
import de.priritor.retransform.impl.PostTransformingAttributeTransformer;
import de.priritor.retransform.impl.SingleAttributeTransformer;
import de.priritor.retransform.impl.StaticValueAttributeTransformer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class AttributeTransformationConfigTranslator {

    @Nonnull
    private final List<AttributeTransformationConfig> attributeTransformationConfigs;

    // Prepended only to PROFILE target names, e.g. prefix "p." and name "phone" give the key
    // "p.phone".
    @Nonnull
    private String profilePrefix = "";

    // Passed unchanged to each non-Groovy and Groovy base transformer; null is allowed.
    private String defaultTopLevelKey = null;

    private boolean handleValuesAsExpressions = false;

    // The four maps are keyed by the target key strings that translate computes. A key missing
    // from a map makes get return null for that wrapper.
    @Nonnull
    private Map<String, List<String>> dropAllIfValuesDontMatchAnyOfThese = Collections.emptyMap();

    @Nonnull
    private Map<String, List<String>> removeValuesNotMatchingAnyOfThese = Collections.emptyMap();

    @Nonnull
    private Map<String, List<String>> removeValuesMatchingAnyOfThese = Collections.emptyMap();

    @Nonnull
    private Map<String, List<String>> addTheseStaticValues = Collections.emptyMap();

    // Only the GROOVY source type receives this adapter; it may stay null.
    @Nullable
    private AtlasUserAdapter atlasUserAdapter;

    /**
     * Translates the given AttributeTransformationConfig into an AttributeTransformer.
     *
     * @param attributeTransformationConfig Object to be translated.
     * @param handleValuesAsExpressions If the values are to be handled as expressions.
     * @param defaultTopLevelKey The default top-level key passed on to the created transformer.
     * @return The transformer object.
     */
    @Nonnull
    public static AttributeTransformer translate(@Nonnull AttributeTransformationConfig attributeTransformationConfig,
                                                 boolean handleValuesAsExpressions,
                                                 @Nullable String defaultTopLevelKey) {

        AttributeTransformationConfigTranslator translator = new AttributeTransformationConfigTranslator(
                Collections.singletonList(attributeTransformationConfig));

        Map<String, AttributeTransformer> attributeTransformerMap = translator.
                withHandleValuesAsExpressions(handleValuesAsExpressions).
                withDefaultTopLevelKey(defaultTopLevelKey).
                translate();

        // With one config the map holds at most one entry. An UNMAPPED source leaves it empty, and
        // then iterator().next() throws NoSuchElementException.
        return attributeTransformerMap.values().iterator().next();
    }

    // The list is kept by reference, so later changes to it show up in the next translate call.
    @Nonnull
    public AttributeTransformationConfigTranslator(@Nonnull List<AttributeTransformationConfig> attributeTransformationConfigs) {
        this.attributeTransformationConfigs = attributeTransformationConfigs;
    }

    // Each with* setter mutates this instance and returns it for chaining. It affects only
    // translate calls made after it.
    @Nonnull
    public AttributeTransformationConfigTranslator withProfilePrefix(@Nonnull String profilePrefix) {
        this.profilePrefix = profilePrefix;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withHandleValuesAsExpressions(boolean handleValuesAsExpressions) {
        this.handleValuesAsExpressions = handleValuesAsExpressions;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withDefaultTopLevelKey(@Nullable String defaultTopLevelKey) {
        this.defaultTopLevelKey = defaultTopLevelKey;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withDropAllIfValuesDontMatchAnyOfThese(@Nonnull Map<String, List<String>> dropAllIfValuesDontMatchAnyOfThese) {
        this.dropAllIfValuesDontMatchAnyOfThese = dropAllIfValuesDontMatchAnyOfThese;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withRemoveValuesNotMatchingAnyOfThese(@Nonnull Map<String, List<String>> removeValuesNotMatchingAnyOfThese) {
        this.removeValuesNotMatchingAnyOfThese = removeValuesNotMatchingAnyOfThese;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withRemoveValuesMatchingAnyOfThese(@Nonnull Map<String, List<String>> removeValuesMatchingAnyOfThese) {
        this.removeValuesMatchingAnyOfThese = removeValuesMatchingAnyOfThese;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withAddTheseStaticValues(@Nonnull Map<String, List<String>> addTheseStaticValues) {
        this.addTheseStaticValues = addTheseStaticValues;
        return this;
    }

    @Nonnull
    public AttributeTransformationConfigTranslator withAtlasUserAdapter(
            @Nullable AtlasUserAdapter atlasUserAdapter) {
        this.atlasUserAdapter = atlasUserAdapter;
        return this;
    }

    @Nonnull
    public Map<String, AttributeTransformer> translate() {

        Map<String, AttributeTransformer> attributeTransformerMap = new HashMap<>();

        for (AttributeTransformationConfig config : attributeTransformationConfigs) {
            // UNMAPPED sources get no entry here; their keys can still be filled by the
            // static-value pass below.
            if (config.getSource().getType() == Source.Type.UNMAPPED) {
                continue;
            }
            String targetString;
            // Example keys for name "dept" with prefix "p.": PROFILE gives "p.dept", SYSTEM and
            // CROWD give "dept", LINCHPIN and CONFLUENCE_CP both give "CONFLUENCE.CP.dept",
            // JIRA_EPROP gives "JIRA.EPROP.dept", and NONE gives "UNKNOWN.dept".
            switch (config.getTarget().getType()) {
                case PROFILE:
                    targetString = profilePrefix + config.getTarget().getName();
                    break;
                case SYSTEM:
                case CROWD:
                    targetString = config.getTarget().getName();
                    break;
                case LINCHPIN:
                case CONFLUENCE_CP:
                    targetString = "CONFLUENCE.CP." + config.getTarget().getName();
                    break;
                case JIRA_EPROP:
                    targetString = "JIRA.EPROP." + config.getTarget().getName();
                    break;
                case NONE:
                default:
                    targetString = "UNKNOWN." + config.getTarget().getName();
                    break;
            }

            // Throws IllegalArgumentException for a source type with no case in createTransformer.
            AttributeTransformer attributeTransformer = createTransformer(config.getSource());

            PostTransformingAttributeTransformer postTransformingAttributeTransformer = new PostTransformingAttributeTransformer(
                    attributeTransformer,
                    config.getTransformations(),
                    dropAllIfValuesDontMatchAnyOfThese.get(targetString),
                    removeValuesNotMatchingAnyOfThese.get(targetString),
                    removeValuesMatchingAnyOfThese.get(targetString),
                    addTheseStaticValues.get(targetString));

            // Configs that resolve to the same key collide: the later one in the list replaces the
            // earlier.
            attributeTransformerMap.put(targetString, postTransformingAttributeTransformer);
        }

        // Keys already built received their static values through the wrapper above. Only keys
        // with no config get a standalone StaticValueAttributeTransformer here.
        addTheseStaticValues
                .entrySet().stream()
                .filter(entry -> !attributeTransformerMap.containsKey(entry.getKey()))
                .forEach(entry -> {
                    StaticValueAttributeTransformer staticValueAttributeTransformer = new StaticValueAttributeTransformer(
                            entry.getValue());
                    attributeTransformerMap.put(entry.getKey(), staticValueAttributeTransformer);
                });

        return attributeTransformerMap;
    }

    // Chooses the base transformer by source type and reads only the field that type uses. GROOVY
    // ignores handleValuesAsExpressions and is the only type given the adapter. UNMAPPED falls to
    // default and throws.
    @Nonnull
    public AttributeTransformer createTransformer(@Nonnull Source source) {
        switch (source.getType()) {
            case SINGLE:
                return new SingleAttributeTransformer(source.getKey(), handleValuesAsExpressions, defaultTopLevelKey);
            case FIRST:
                return new FirstAttributeTransformer(source.getFields(), handleValuesAsExpressions, defaultTopLevelKey);
            case FIELD_COMBINER:
                return new FieldCombinerTransformer(source.getFieldCombinerExpression(), handleValuesAsExpressions, defaultTopLevelKey);
            case GROOVY:
                return new GroovyAttributeTransformer(source.getGroovyCode(), defaultTopLevelKey, atlasUserAdapter);
            default:
                throw new IllegalArgumentException("Invalid source type " + source.getType());
        }
    }


}
