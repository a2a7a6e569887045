/*
 * Returns the value of the first key in the list that has a usable value, trying keys in their
 * given order and skipping absent keys, null or empty data and lists made only of empty strings;
 * when none qualifies it returns a drop result, and any exception is wrapped.
 */
package de.priritor.retransform.impl;

import de.priritor.commons.data.StructuredData;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.TransformationFailedException;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FirstAttributeTransformer extends AbstractKeyBasedAttributeTransformer {

  private final List<String> keys;

  public FirstAttributeTransformer(@Nonnull List<String> keys, boolean splitKey, @Nullable
      String defaultTopLevelKey) {
    super(splitKey, defaultTopLevelKey);
    this.keys = keys;
  }

  @Nonnull
  @Override
  public AttributeTransformationResult transform(@Nonnull StructuredData data) throws
      TransformationFailedException {

    try {
      for (String key : keys) {
        final AbstractKeyBasedAttributeTransformer.ReadResult readResult = read(key, data, super.getDefaultTopLevelKey
            (), super.isSplitKey());

        if (readResult.isKeyPresent() && (readResult.getData() != null) && (! readResult.getData().isEmpty())) {
          final StructuredData readData = readResult.getData();

          // For keys [a, b] with a = ["", ""] and b = x, a is skipped and the result comes from b.
          if (isListAndContainsEmptyStringsOnly(readData)) {
            continue;
          }

          return createAttributeTransformationResult(readResult);
        }
      }

      return AttributeTransformationResult.createDrop("No value for any of the keys");
    } catch (Exception e) {
      throw new TransformationFailedException(e);
    }
  }

  private boolean isListAndContainsEmptyStringsOnly(@Nonnull StructuredData readData) {
    return readData.isList() && readData.asStringList().stream().allMatch(String::isEmpty);
  }
}
