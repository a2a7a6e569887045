/*
 * Describes where a transformation's input values come from. Each of the five source kinds uses
 * one of key, fieldCombinerExpression, groovyCode or fields, and leaves the rest null or empty.
 * Instances come from Jackson or the static create helpers. The translator reads the type and its
 * matching field to pick a base transformer. validate checks that the needed field is filled and,
 * for expressions and scripts, that a trial transformer validates.
 */
package de.priritor.retransform.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.priritor.commons.util.CollectionUtil;
import de.priritor.commons.util.StringUtil;
import de.priritor.commons.validate.api.Validatable;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.impl.FieldCombinerTransformer;
import de.priritor.retransform.impl.GroovyAttributeTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Defines a source for a transformation. This transformation will take a StructuredData object as input and provide a
 * String List as output.
 * <p>
 * A source can use any one of several different processors to produce this output.
 */
@SuppressWarnings({"unused", "OptionalUsedAsFieldOrParameterType"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Source implements Validatable {

    // UNMAPPED marks a config with no source: translation skips it and validate accepts it as it
    // is.
    public enum Type {SINGLE, FIRST, FIELD_COMBINER, GROOVY, UNMAPPED}

    private final Type type;

    /**
     * The attribute name key for the {@link Type#SINGLE} transformer
     */
    private final String key;

    /**
     * the string of the FieldCombiner
     */
    private final String fieldCombinerExpression;

    /**
     * The groovy code that transforms the data
     */
    private final String groovyCode;

    /**
     * the list of fields for the {@link Type#FIRST} transformer
     */
    private final List<String> fields;

    @JsonCreator
    public Source(@JsonProperty("type") Type type,
                  @JsonProperty("key") String key,
                  @JsonProperty("fieldCombinerExpression") String fieldCombinerExpression,
                  @JsonProperty("groovyCode") String groovyCode,
                  @JsonProperty("fields") List<String> fields
    ) {
        // A missing or null type defaults to GROOVY, so JSON without a type is read as a script
        // source.
        if (type == null) {
            this.type = Type.GROOVY;
        } else {
            this.type = type;
        }
        this.key = key;
        this.fieldCombinerExpression = fieldCombinerExpression;
        this.groovyCode = groovyCode;
        // fields is copied into a new list and is never null; JSON without fields gives an empty
        // list. getFields returns this internal list itself.
        if (fields == null) {
            this.fields = new ArrayList<>();
        } else {
            this.fields = new ArrayList<>(fields);
        }
    }

    @Nonnull
    public static Source createGroovy(@Nonnull String groovyCode) {
        return new Source(Type.GROOVY, null, null, groovyCode, null);
    }

    @Nonnull
    public static Source createSingle(@Nonnull String fieldName) {
        return new Source(Type.SINGLE, fieldName, null, null, null);
    }

    @Nonnull
    public static Source createFieldCombiner(@Nonnull String fieldCombinerExpression) {
        return new Source(Type.FIELD_COMBINER, null, fieldCombinerExpression, null, null);
    }

    @Nonnull
    public static Source createFirst(@Nonnull List<String> fields) {
        return new Source(Type.FIRST, null, null, null, fields);
    }

    @Nonnull
    public static Source createUnmapped() {
        return new Source(Type.UNMAPPED, null, null, null, null);
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getFieldCombinerExpression() {
        return fieldCombinerExpression;
    }

    public String getGroovyCode() {
        return groovyCode;
    }

    public List<String> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Source source = (Source) o;
        // All five fields are compared, including those the type does not use.
        return type == source.type &&
                Objects.equals(source.key, key) &&
                Objects.equals(fieldCombinerExpression, source.fieldCombinerExpression) &&
                Objects.equals(groovyCode, source.groovyCode) &&
                Objects.equals(fields, source.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, key, fieldCombinerExpression, groovyCode, fields);
    }

    @Override
    @Nonnull
    public ValidationResult validate() {
        ValidationResult result = ValidationResult.create();

        if (type == Type.UNMAPPED) {
            // if there is no mapping defined, there is nothing to validate for a given source!
            return result;
        }

        // For SINGLE, a null or empty key adds one error under "key".
        if (type == Type.SINGLE && StringUtil.isNullOrEmpty(key)) {
            result.add("key", "Please enter a value.");
        }
        if (type == Type.FIRST) {
            // The nested fields result is added even when it stays empty. Errors are recorded per
            // index, e.g. fields ["a", ""] flags index 1 only.
            ValidationResult fieldsValidation = ValidationResult.create();
            result.add("fields", fieldsValidation);
            if (!CollectionUtil.isNullOrEmpty(fields)) {
                for (int i = 0; i < fields.size(); i++) {
                    if (StringUtil.isNullOrEmpty(fields.get(i))) {
                        fieldsValidation.add(i, "Please enter an attribute name.");
                    }
                }
            } else {
                // there have to be field entries
                fieldsValidation.addError("Please enter at least one value for this transformer.");
            }
        }
        if (type == Type.FIELD_COMBINER) {
            if (StringUtil.isNullOrEmpty(fieldCombinerExpression)) {
                result.add("fieldCombinerExpression", "Please enter a field combiner expression.");
            } else {
                // A temporary transformer, with expressions enabled and top-level key "DEFAULT",
                // is built only to run its validate. Its result is nested under
                // fieldCombinerExpression.
                FieldCombinerTransformer transformer = new FieldCombinerTransformer(fieldCombinerExpression,
                        true, "DEFAULT");
                result.add("fieldCombinerExpression", transformer.validate());
            }

        }
        if (type == Type.GROOVY) {
            if (StringUtil.isNullOrEmpty(groovyCode)) {
                result.add("groovyCode", "You must enter some groovy code here.");
            } else {
                // The same trial approach for scripts, using the two-argument constructor with
                // top-level key "DEFAULT".
                GroovyAttributeTransformer groovyAttributeTransformer = new GroovyAttributeTransformer(groovyCode, "DEFAULT");
                result.add("groovyCode", groovyAttributeTransformer.validate());
            }
        }
        // Each type checks only its own field; the other fields are not validated.
        return result;
    }
}
