/*
 * Stand-in for the maker's commons library (de.priritor.commons), which no registry serves:
 * the outcome of RegexAndReplacement.apply.
 */
package de.priritor.commons.util.boundedregex;

public class RegexAndReplacementResult {

    private final boolean ok;
    private final boolean matched;
    private final String result;
    private final String inputValue;
    private final int index;
    private final String regex;
    private final String replacement;
    private final String message;

    RegexAndReplacementResult(boolean ok, boolean matched, String result, String inputValue, int index, String regex,
                              String replacement, String message) {
        this.ok = ok;
        this.matched = matched;
        this.result = result;
        this.inputValue = inputValue;
        this.index = index;
        this.regex = regex;
        this.replacement = replacement;
        this.message = message;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isMatched() {
        return matched;
    }

    public String getResult() {
        return result;
    }

    public String getInputValue() {
        return inputValue;
    }

    public int getIndex() {
        return index;
    }

    public String getRegex() {
        return regex;
    }

    public String getReplacement() {
        return replacement;
    }

    public String getMessage() {
        return message;
    }
}
