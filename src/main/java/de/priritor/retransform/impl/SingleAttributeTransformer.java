package de.priritor.retransform.impl;

import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.TransformationFailedException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An AttributeTransformer that copies the value of an attribute with a single key into the result attributes as a single value.
 * If the value is a list, only the first entry will be used. Optionally a dot-separated key can be used either like `key1.key2` or as an Array ['key1', 'key2'] to access maps
 * in the mapping.<br>
 *
 * If you have e.g. such a mapping:<br>
 * {
 *      cache: {
 *          expires: {
 *              on: '07.11.2020'
 *          }
 *      }
 * }<br>
 * You can refer to cache.expires.on with the key cache.expires.on.
 * By default the separator is '.'. It can be changed if this is needed but it should either at the beginning or the end, not at both.<br>
 *
 * Additionally it is possible to omit the top-level. That means if the topLevel is 'cache' you can use 'expires.on'
 */
public class SingleAttributeTransformer extends AbstractKeyBasedAttributeTransformer {
    /**
     * The key to access the value in the mapping.
     */
    private final String key;

    /**
     * Create a new SingleAttributeTransformer.
     *
     * @param key the key to obtain the mapping-value from.
     * @param splitKey if key is split using the default separator
     * @param defaultTopLevelKey the key of the default top level locations. if provided it mustn't be an empty string.
     *                           this key is optional. All keys configured may be relative to this location,
     *                           relative to the root of the mapping or relative to the root- or toplevel-attributes.
     *                           That way the automatically excluded leading parent-keys from the location can be ommitted if
     *                           wished.
     */
    public SingleAttributeTransformer(@Nonnull final String key,
                                      final boolean splitKey,
                                      @Nullable final String defaultTopLevelKey) {
        // Key splitting and the default top-level key are handled by the superclass; this class
        // only holds the key.
        super(splitKey, defaultTopLevelKey);
        this.key = key;
    }

    @Nonnull
    @Override
    public AttributeTransformationResult transform(@Nonnull final StructuredData data) throws TransformationFailedException {
        // Every call resolves the same key; lookup and result rules come from transformSingleKey.
        return transformSingleKey(key, data);
    }
}
