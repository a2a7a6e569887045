/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * one regex with its replacement, applied with java.util.regex.
 */
package de.priritor.commons.util.boundedregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public class RegexAndReplacement {

    private final String regex;

    private final String replacement;

    @JsonCreator
    public RegexAndReplacement(@JsonProperty("regex") String regex, @JsonProperty("replacement") String replacement) {
        this.regex = regex;
        this.replacement = replacement;
    }

    public String getRegex() {
        return regex;
    }

    public String getReplacement() {
        return replacement;
    }

    /**
     * True when the regex compiles.
     */
    public boolean validate() {
        try {
            Pattern.compile(regex);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Applies the first item whose regex finds a match in the value. Where none finds one, the
     * result is not matched and holds the value unchanged; an item that fails gives a result that
     * is not ok.
     */
    @Nonnull
    public static RegexAndReplacementResult apply(@Nonnull String value, @Nonnull List<RegexAndReplacement> items) {
        for (int i = 0; i < items.size(); i++) {
            final RegexAndReplacement item = items.get(i);
            try {
                final Matcher matcher = Pattern.compile(item.regex).matcher(value);
                if (matcher.find()) {
                    return new RegexAndReplacementResult(true, true, matcher.replaceAll(item.replacement), value, i,
                            item.regex, item.replacement, null);
                }
            } catch (RuntimeException e) {
                return new RegexAndReplacementResult(false, false, value, value, i, item.regex, item.replacement,
                        e.getMessage());
            }
        }
        return new RegexAndReplacementResult(true, false, value, value, -1, null, null, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RegexAndReplacement that = (RegexAndReplacement) o;
        return Objects.equals(regex, that.regex) && Objects.equals(replacement, that.replacement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regex, replacement);
    }
}
