/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * validates a value on its own.
 */
package de.priritor.commons.validate.api;

public interface TopLevelValidator<T> {

    ValidationResult validate(T value);
}
