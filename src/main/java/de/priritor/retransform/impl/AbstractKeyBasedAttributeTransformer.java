/*
 * Reads a value out of StructuredData by key and turns the read into an
 * AttributeTransformationResult for key-based transformers. read() optionally descends into a
 * default top-level map, then looks the key up directly or, when splitKey is set, follows a
 * dot-separated path through nested maps. The ReadResult records whether the key exists separately
 * from its value, and createAttributeTransformationResult() maps the cases absent, null, empty and
 * filled onto different results. Subclasses supply transform() and call read() or
 * transformSingleKey() with the settings held here.
 */
package de.priritor.retransform.impl;

import de.priritor.commons.data.MapStructuredData;
import de.priritor.commons.data.StructuredData;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractKeyBasedAttributeTransformer implements AttributeTransformer {

  private final String defaultTopLevelKey;

  private final boolean splitKey;

  protected AbstractKeyBasedAttributeTransformer(boolean splitKey, String defaultTopLevelKey) {
    this.splitKey = splitKey;
    this.defaultTopLevelKey = defaultTopLevelKey;
  }

  public String getDefaultTopLevelKey() {
    return defaultTopLevelKey;
  }

  public boolean isSplitKey() {
    return splitKey;
  }

  @Override
  public ValidationResult validate() {
    return ValidationResult.create();
  }

  /**
   * Converts the result of reading a field. The conversion checks what kind of result the given read result
   * holds and maps it to a {@link AttributeTransformationResult}
   *
   * @param readResult result to be converted, never {@code null}
   * @return attribute transformation result, never {@code null}
   */
  @Nonnull
  public static AttributeTransformationResult createAttributeTransformationResult(@Nonnull ReadResult readResult) {

    // Presence is checked before the data because readPath() can return a not-present result that
    // still carries the enclosing map as data.
    if (! readResult.isKeyPresent()) {
      return AttributeTransformationResult.createDrop("Key " + readResult.getKey() + " is not present.");
    } else if (readResult.getData() == null) {
      return AttributeTransformationResult.createEmpty("Key " + readResult.getKey() + " has null as value.");
    } else if (readResult.getData().isEmpty()) {
      return AttributeTransformationResult.create(Collections.emptyList(), false, false, "Data under key is empty.");
    } else {
      // A list is passed on as its string values; any other value becomes a one-element list.
      if (readResult.getData().isList()) {
        return AttributeTransformationResult.create(readResult.getData().asStringList(), false, false, null);
      } else {
        // Single item
        return AttributeTransformationResult.create(Collections.singletonList(readResult.getData().asString()), false, false, null);
      }
    }
  }

  public AttributeTransformationResult transformSingleKey(String key, StructuredData data) throws
      TransformationFailedException {
    try {
      ReadResult readResult = read(key, data, getDefaultTopLevelKey(), isSplitKey());
      return createAttributeTransformationResult(readResult);
    } catch (Exception e) {
      throw new TransformationFailedException(e);
    }
  }

  public static ReadResult read(@Nonnull String key, @Nonnull StructuredData data, @Nullable String defaultTopLevelKey,
      boolean splitKey) {
    final MapStructuredData mapStructuredData = data.asMap();
    final MapStructuredData dataToWorkWith;

    // A null or blank default key such as "  " is ignored. With default key "attrs" and data
    // {attrs: {mail: x}}, key "mail" is read from the inner map; if "attrs" is absent, the key is
    // looked up in the root map instead.
    if (defaultTopLevelKey != null && ! defaultTopLevelKey.trim().isEmpty()) {
      if (mapStructuredData.containsKey(defaultTopLevelKey)) {
        dataToWorkWith = mapStructuredData.get(defaultTopLevelKey).asMap();
      } else {
        dataToWorkWith = mapStructuredData;
      }
    } else {
      dataToWorkWith = mapStructuredData;
    }

    if (splitKey) {
      return readWithSplittingTheKey(key, dataToWorkWith);
    } else {
      if (! dataToWorkWith.containsKey(key)) {
        return new ReadResult(key, null, false);
      } else {
        StructuredData dataToReturn = dataToWorkWith.get(key);
        return new ReadResult(key, dataToReturn, true);
      }
    }
  }

  @Nonnull
  private static ReadResult readWithSplittingTheKey(@Nonnull String key, @Nonnull MapStructuredData data) {

    // The dot is escaped because split() takes a regex, so "a.b.c" becomes [a, b, c]; the copy
    // into an ArrayList is needed because readPath() removes from it and the fixed-size list from
    // Arrays.asList() would throw.
    ArrayList<String> keyList = new ArrayList<>(Arrays.asList(key.split("\\.")));
    return readPath(keyList, data);
  }

  @Nonnull
  private static ReadResult readPath(@Nonnull List<String> keys, @Nonnull MapStructuredData data) {
    // When the remaining path does not pass hasKey(), the result carries the joined path and the
    // current map but is marked not present.
    if (! data.hasKey(keys)) {
      return new ReadResult(String.join(".", keys), data, false);
    } else {
      // Consumes the first segment from the caller's list, so each recursion works on the rest of
      // the path.
      String firstKey = keys.remove(0);
      if (! data.containsKey(firstKey)) {
        return new ReadResult(firstKey, null, false);
      } else {
        StructuredData dataUnderKey = data.get(firstKey);
        // A null value ends the walk: on the last segment the key counts as present with no data,
        // in the middle the path is treated as absent.
        if (dataUnderKey == null) {
          if (keys.isEmpty()) {
            return new ReadResult(firstKey, null, true);
          } else {
            return new ReadResult(firstKey, data, false);
          }
        } else {
          // For {a: {b: x}} and keys [a, b], the recursion ends with ReadResult("b", x, true); the
          // reported key is the last segment, not the full path.
          if (keys.isEmpty()) {
            return new ReadResult(firstKey, dataUnderKey, true);
          } else {
            return readPath(keys, dataUnderKey.asMap());
          }
        }
      }
    }
  }

  public static class ReadResult {

    private final String key;

    private final StructuredData data;

    private final boolean keyPresent;

    public ReadResult(@Nonnull String key, @Nullable StructuredData data, boolean keyPresent) {
      this.key = key;
      this.data = data;
      this.keyPresent = keyPresent;
    }

    @Nonnull
    public String getKey() {
      return key;
    }

    @Nullable
    public StructuredData getData() {
      return data;
    }

    public boolean isKeyPresent() {
      return keyPresent;
    }
  }
}
