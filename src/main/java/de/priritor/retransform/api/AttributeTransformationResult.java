/*
 * Describes the outcome of one attribute transformation: a list of values, a drop flag, a drop-all
 * flag and an optional message. Jackson and the create factories both build a
 * TransformationResultImpl. createDrop gives a dropped result with no values, and createEmpty
 * gives no values without dropping.
 */
package de.priritor.retransform.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.priritor.retransform.impl.TransformationResultImpl;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public interface AttributeTransformationResult {

    /**
     * Jackson creator: when drop or dropAll is missing from the JSON, the primitive parameter
     * defaults to false.
     */
    @JsonCreator
    static AttributeTransformationResult create(
            @JsonProperty("values") List<String> values,
            @JsonProperty("drop") boolean drop,
            @JsonProperty("dropAll") boolean dropAll,
            @JsonProperty("message") String message
    ) {
        return new TransformationResultImpl(values, drop, dropAll, message);
    }

    static AttributeTransformationResult createDrop(String message) {
        return create(Collections.emptyList(), true, false, message);
    }

    static AttributeTransformationResult createEmpty(String message) {
        return create(Collections.emptyList(), false, false, message);
    }

    @Nonnull
    List<String> getValues();

    @Nullable
    String getFirstValue();

    boolean isDrop();

    boolean isDropAll();

    boolean isEmpty();

    @Nullable
    String getMessage();

}
