/*
 * Holds one mapping from a Source to a Target, with optional Transformations and readOnly and
 * required flags. Jackson builds it through the full constructor, and code builds it through the
 * static create helpers. A null transformations argument is replaced by an empty Transformations,
 * so getTransformations never returns null. The translator reads source, target and
 * transformations to build one transformer per config, and the validator checks each of the three
 * parts.
 */
package de.priritor.retransform.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class describes how to transform attributes from a given source (an attribute and its transformations) into a
 * desired target. The target can be an attribute, a profile or a system.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttributeTransformationConfig {

    @Nonnull
    private final Target target;

    @Nonnull
    private final Source source;

    @Nonnull
    private final Transformations transformations;

    private final boolean readOnly;
    private final boolean required;

    /**
     * Defaults: no transformations, so the empty set is substituted, and neither read-only nor
     * required.
     */
    public AttributeTransformationConfig(Source source, Target target) {
        this(source, target, null, false, false);
    }

    public AttributeTransformationConfig(Source source, Target target, boolean readOnly, boolean required) {
        this(source, target, null, readOnly, required);
    }

    /**
     * Jackson entry point. Missing readOnly or required become false, and missing transformations
     * become null and then an empty Transformations.
     */
    @JsonCreator
    public AttributeTransformationConfig(
            @Nonnull @JsonProperty("source") Source source,
            @Nonnull @JsonProperty("target") Target target,
            @Nullable @JsonProperty("transformations") Transformations transformations,
            @JsonProperty("readOnly") boolean readOnly,
            @JsonProperty("required") boolean required) {

        this.source = source;
        this.target = target;
        if (Objects.isNull(transformations)) {
            // If a transform is not specified, we use an empty Transformations object
            this.transformations = new Transformations(false, null, null, null);
        } else {
            this.transformations = transformations;
        }
        this.readOnly = readOnly;
        this.required = required;
    }

    @Nonnull
    public Source getSource() {
        return source;
    }

    @Nonnull
    public Target getTarget() {
        return target;
    }

    @Nonnull
    public Transformations getTransformations() {
        return transformations;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Wraps sourceKey in a SINGLE source with no transformations, e.g. create("mail",
     * Target.Type.PROFILE, "email") reads attribute mail into profile field email.
     */
    public static AttributeTransformationConfig create(String sourceKey, Target.Type targetType, String targetName) {
        Source source = Source.createSingle(sourceKey);
        Target target = new Target(targetType, targetName);
        return new AttributeTransformationConfig(source, target);
    }

    /**
     * The target is the NONE placeholder from Target.createEmpty, so after translation this
     * mapping is keyed by the UNKNOWN prefix.
     */
    public static AttributeTransformationConfig create(String sourceKey) {
        Source source = Source.createSingle(sourceKey);
        return new AttributeTransformationConfig(source, Target.createEmpty());
    }

    public static AttributeTransformationConfig create(Source source) {
        return new AttributeTransformationConfig(source, Target.createEmpty());
    }

    public static AttributeTransformationConfig create(Source source, Target target) {
        return new AttributeTransformationConfig(source, target, false, false);
    }

    public static AttributeTransformationConfig createRequired(Source source, Target target) {
        return new AttributeTransformationConfig(source, target, false, true);
    }

    public static AttributeTransformationConfig createRequired(Source source, Target target, Transformations transformations) {
        return new AttributeTransformationConfig(source, target, transformations, false, true);
    }

    /**
     * An UNMAPPED source makes translate skip this config, so it yields no transformer even though
     * its target is marked required.
     */
    public static AttributeTransformationConfig createRequired(Target target) {
        return new AttributeTransformationConfig(Source.createUnmapped(), target, false, true);
    }

    /**
     * Equality covers target, source and transformations only. Configs that differ just in
     * readOnly or required compare equal and share a hash code. target must be non-null here, or
     * target.equals throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttributeTransformationConfig that = (AttributeTransformationConfig) o;

        return target.equals(that.target) && source.equals(that.source) && transformations.equals(that.transformations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, source, transformations);
    }
}
