package de.priritor.retransform.impl;

import de.priritor.atlasuser.api.user.AtlasUserAdapter;

import groovy.lang.Script;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The base class of every script compiled by {@link GroovyAttributeTransformer}. Scripts read the
 * adapter as <code>atlasUserAdapter</code> and drop the attribute with <code>return DROP</code> or
 * <code>return [DROP]</code>.
 */
public abstract class GroovyAttributeTransformerScript extends Script {
    /**
     * Returned by a script to drop the attribute.
     */
    public static final DropResult DROP = new DropResult();
    /**
     * Set by the transformer before each run, may be <code>null</code>.
     */
    @Nullable
    private AtlasUserAdapter atlasUserAdapter;

    public void setAtlasUserAdapter(@Nullable final AtlasUserAdapter atlasUserAdapter) {
        this.atlasUserAdapter = atlasUserAdapter;
    }

    /**
     * Get the atlasUserAdapter
     *
     * @return the atlasUserAdapter
     * @throws NoAtlasUserAdapterAvailableException if the transformer has no adapter
     */
    @Nonnull
    public AtlasUserAdapter getAtlasUserAdapter() {
        if (atlasUserAdapter == null) {
            throw new NoAtlasUserAdapterAvailableException();
        }
        return atlasUserAdapter;
    }

    /**
     * A result that drops the attribute: no values, drop set, dropAll not.
     */
    public static class DropResult extends TransformationResultImpl {
        public DropResult() {
            super(Collections.emptyList(), true, false);
        }
    }
}
