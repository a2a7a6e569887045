package de.priritor.retransform.impl;

/**
 * Thrown when there is no AtlasUserAdapter available.
 */
public class NoAtlasUserAdapterAvailableException extends RuntimeException {
    /**
     * Unchecked, so throwers need not declare it; the message is fixed.
     */
    public NoAtlasUserAdapterAvailableException() {
        super("No AtlasUserAdapter available!");
    }
}
