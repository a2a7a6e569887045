/*
 * Produces one attribute value by filling an expression such as {a}@{b} with values read from
 * StructuredData, each placeholder naming a key resolved through the inherited read(). An
 * expression with no opening brace is read as a single key instead. readKeysFromExpression()
 * parses the placeholders and rejects misplaced braces; validate() runs the same parse, and
 * replaceFields() substitutes each key in turn through replaceField().
 */
package de.priritor.retransform.impl;

import de.priritor.commons.data.StructuredData;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.TransformationFailedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FieldCombinerTransformer extends AbstractKeyBasedAttributeTransformer {

  /**
   * Expression like {a}@{b} to be resolved
   */
  @Nonnull
  private final String fieldCombinerExpression;

  private static final char OPEN_BRACE = '{';

  private static final char CLOSING_BRACE = '}';

  public FieldCombinerTransformer(@Nonnull String fieldCombinerExpression, boolean splitKey,
      @Nonnull String defaultTopLevelKey) {
    super(splitKey, defaultTopLevelKey);
    this.fieldCombinerExpression = fieldCombinerExpression;
  }

  @Nonnull
  @Override
  public AttributeTransformationResult transform(@Nonnull StructuredData data) throws TransformationFailedException {
    try {
      // An expression with a '}' but no '{' also lands here and is read as a key rather than
      // rejected.
      if (! fieldCombinerExpression.contains(Character.toString(OPEN_BRACE))) {
        // No placeholders, so the whole expression is read as a single key
        return transformSingleKey(fieldCombinerExpression, data);
      } else {
        final String replaced = replaceFields(fieldCombinerExpression, data, getDefaultTopLevelKey(), isSplitKey());
        // The combined string is always returned as a one-element list, even when every
        // placeholder resolved to "".
        return AttributeTransformationResult.create(Collections.singletonList(replaced), false, false, null);
      }
    } catch (Exception e) {
      throw new TransformationFailedException(e);
    }
  }


  @Nonnull
  @Override
  public ValidationResult validate() {
    // A parse failure is reported as a single error carrying the exception's message.
    final ValidationResult validationResult = super.validate();
    try {
      readKeysFromExpression(fieldCombinerExpression);
    } catch (InvalidExpressionException e) {
      validationResult.addError(e.getMessage());
    }
    return validationResult;
  }

  @Nonnull
  public static String replaceFields(@Nonnull String fieldCombinerExpression, @Nonnull StructuredData data, @Nullable
      String defaultTopLevelKey, boolean splitKey) {

    List<String> keyList = readKeysFromExpression(fieldCombinerExpression);
    // "{}" yields an empty key during parsing; removing it up front means that key's later
    // replacement finds nothing to replace.
    String resultString = fieldCombinerExpression.replace("{}", "");

    for (String key : keyList) {
      ReadResult readResult = read(key, data, defaultTopLevelKey, splitKey);
      StructuredData resultData = readResult.getData();
      final String value;
      // Missing, null or empty data all become "", so with b absent and a = x, "{a}@{b}" gives
      // "x@".
      if (! readResult.isKeyPresent() || resultData == null || resultData.isEmpty()) {
        // No value to replace
        value = "";
      } else {
        if (resultData.isList()) {
          if (resultData.asList().isEmpty()) {
            value = "";
          } else {
            // List? Just take the first entry
            value = resultData.asList().get(0).asString();
          }
        } else {
          value = resultData.asString();
        }
      }
      // replace() swaps every occurrence at once, so a key listed twice is already gone on its
      // second pass.
      resultString = replaceField(resultString, key, value);
    }

    return resultString;
  }


  @Nonnull
  public static String replaceField(@Nonnull String expressionToBeReplaced, @Nonnull String key, @Nullable String value) {
    if (value == null) {
      value = "";
    }

    final String toBeReplaced = new StringBuilder().append(OPEN_BRACE).append(key).
        append(CLOSING_BRACE).toString();

    // A literal replacement, not a regex one, so keys with regex characters need no escaping.
    return expressionToBeReplaced.replace(toBeReplaced, value);
  }

  @Nonnull
  public static List<String> readKeysFromExpression(@Nonnull String fieldCombinerExpression) {
    if (fieldCombinerExpression == null) {
      throw new InvalidExpressionException("Expression must not be null");
    }

    // The empty check must come before the loop, because charAt(0) would throw on an empty string.
    if (fieldCombinerExpression.isEmpty()) {
      throw new InvalidExpressionException("Expression must not be empty");
    }

    final List<String> keyList = new ArrayList<>();

    final int maxIndex = fieldCombinerExpression.length() - 1;
    int index = 0;

    StringBuilder currentKeyBuilder = new StringBuilder();

    boolean activeOpenBrace = false;

    // Scans character by character with one flag for being inside braces: text between braces
    // collects into a key, text outside is skipped. "{a}@{b}" gives [a, b], "{a}{a}" gives [a, a],
    // "a}" fails at index 1 and "{a{" fails at index 2.
    while (true) {
      final char currentChar = fieldCombinerExpression.charAt(index);

      if (activeOpenBrace) {
        if (currentChar == CLOSING_BRACE) {
          // End of key
          keyList.add(currentKeyBuilder.toString());
          currentKeyBuilder = new StringBuilder();
          activeOpenBrace = false;
        } else if (currentChar == OPEN_BRACE) {
          // Opening brace in brace not allowed
          throw new InvalidExpressionException(index, currentChar);
        } else {
          currentKeyBuilder.append(currentChar);
        }
      } else {
        if (currentChar == CLOSING_BRACE) {
          // Unmatched closing brace
          throw new InvalidExpressionException(index, currentChar);
        } else if (currentChar == OPEN_BRACE) {
          // Start
          activeOpenBrace = true;
        }

      }

      // The old index is compared, so the last character at maxIndex is processed before the loop
      // exits.
      if (index++ >= maxIndex) {
        // End of loop
        break;
      }
    }

    // Catches an expression like "{a" that ends inside a placeholder.
    if (activeOpenBrace) {
      throw new InvalidExpressionException("Missing closing } at end of expression");
    }

    return keyList;
  }

  public static class InvalidExpressionException extends RuntimeException {

    private final char unexpectedChar;

    private final int index;

    public InvalidExpressionException(int index, char character) {
      super("Unexpected character " + character + " at index " + index);
      this.unexpectedChar = character;
      this.index = index;
    }

    /**
     * Without a position, index is -1 and the character is 0.
     */
    public InvalidExpressionException(@Nonnull String message) {
      super(message);
      this.unexpectedChar = 0;
      this.index = -1;
    }

    public char getUnexpectedChar() {
      return unexpectedChar;
    }

    public int getIndex() {
      return index;
    }
  }
}
