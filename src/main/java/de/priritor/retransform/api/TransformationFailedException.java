/*
 * Checked exception for a failed transformation. Its constructors build the message from a cause,
 * a plain text, a regex replacement result or a validation result.
 */
package de.priritor.retransform.api;

import de.priritor.commons.util.boundedregex.RegexAndReplacementResult;
import de.priritor.commons.validate.api.ValidationResult;

@SuppressWarnings("unused")
public class TransformationFailedException extends Exception {

    public TransformationFailedException(Throwable t) {
        super(t.getMessage(), t);
    }

    /**
     * The title is joined to the cause's message, e.g. title "Parse" and cause message "bad" give
     * "Parse: bad".
     */
    public TransformationFailedException(String title, Throwable t) {
        super(title + ": " + t.getMessage(), t);
    }

    public TransformationFailedException(String msg) {
        super(msg);
    }

    public TransformationFailedException(RegexAndReplacementResult res) {
        super("Input Value " + res.getInputValue() + " Line " + res.getIndex() + " : " + res.getRegex() + " -> " + res.getReplacement() + " : " + res.getMessage());
        // The message is built before this check because super must be the first call. An ok
        // result then aborts construction with IllegalStateException.
        if (res.isOk()) {
            throw new IllegalStateException("a TransformationFailedException cannot be created from a RegexAndReplacementResult with status ok");
        }
    }

    /**
     * No cause is attached here; only the text of the error list goes into the message.
     */
    public TransformationFailedException(ValidationResult res) {
        super("Transformation failed because the Transformer wasn't valid: " + res.getErrors());
    }

}
