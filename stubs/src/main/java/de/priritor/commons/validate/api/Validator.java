/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * validates a value within a context.
 */
package de.priritor.commons.validate.api;

public interface Validator<T, C> {

    ValidationResult validate(T value, C context);
}
