/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * something that validates itself.
 */
package de.priritor.commons.validate.api;

public interface Validatable {

    ValidationResult validate();
}
