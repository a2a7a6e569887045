/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * a tree of validation messages.
 */
package de.priritor.commons.validate.api;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A tree of errors and warnings. Messages are listed with their path, e.g.
 * <code>source.fields.1: Please enter an attribute name.</code>; an unnamed nested result adds no
 * segment.
 */
public class ValidationResult {

    private final List<Message> messages = new ArrayList<>();

    // Nested results are kept by reference, so messages added to them later are listed too.
    private final List<Map.Entry<String, ValidationResult>> nested = new ArrayList<>();

    private record Message(@Nullable String path, @Nonnull String text, boolean warning) {
    }

    @Nonnull
    public static ValidationResult create() {
        return new ValidationResult();
    }

    public void addError(@Nonnull String message) {
        messages.add(new Message(null, message, false));
    }

    public void addWarning(@Nonnull String message) {
        messages.add(new Message(null, message, true));
    }

    public void add(@Nonnull String field, @Nonnull String message) {
        messages.add(new Message(field, message, false));
    }

    public void add(int index, @Nonnull String message) {
        add(String.valueOf(index), message);
    }

    public void add(@Nullable String field, @Nonnull ValidationResult result) {
        nested.add(new AbstractMap.SimpleEntry<>(field, result));
    }

    public void add(@Nonnull ValidationResult result) {
        add(null, result);
    }

    @Nonnull
    public List<String> getErrors() {
        return list(false, null);
    }

    @Nonnull
    public List<String> getWarnings() {
        return list(true, null);
    }

    @Nonnull
    private List<String> list(boolean warnings, @Nullable String prefix) {
        final List<String> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.warning() == warnings) {
                final String path = join(prefix, message.path());
                list.add(path == null ? message.text() : path + ": " + message.text());
            }
        }
        for (Map.Entry<String, ValidationResult> entry : nested) {
            list.addAll(entry.getValue().list(warnings, join(prefix, entry.getKey())));
        }
        return list;
    }

    @Nullable
    private static String join(@Nullable String prefix, @Nullable String segment) {
        if (prefix == null) {
            return segment;
        }
        return segment == null ? prefix : prefix + "." + segment;
    }
}
