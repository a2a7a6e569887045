/*
 * Holds the per-attribute transformation settings that Jackson builds through the annotated
 * constructors: a lower-case flag plus three sub-configurations for regex replacement, attribute
 * splitting and constant values. The top-level constructor replaces each missing sub-configuration
 * with a disabled default, so its getters never return null and callers can simply check
 * isEnabled(). Validation runs from the top-level object down into each sub-configuration, and
 * each sub-configuration reports errors only while it is enabled. The settings classes compare by
 * value, so equal settings compare equal whether they came from JSON or from the static factories.
 */
package de.priritor.retransform.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.priritor.commons.util.boundedregex.RegexAndReplacement;
import de.priritor.commons.validate.api.Validatable;
import de.priritor.commons.validate.api.ValidationResult;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class Transformations implements Validatable {
  /**
   * Kept by RegexAndReplacementWrapper, where NONE is the fallback when no option is given.
   */
  public enum DropOption {
    DROP_USER_IF_NOT_APPLIED,
    DROP_ATTRIBUTE_IF_NOT_APPLIED,
    DROP_VALUE_IF_NOT_APPLIED,
    NONE

  }

  private final boolean toLowerCase;
  private final RegexAndReplacementWrapper regexAndReplacement;
  private final SplitAttribute splitAttribute;
  private final AddConstant addConstant;

  @JsonCreator
  public Transformations(
      @JsonProperty("toLowerCase") boolean toLowerCase,
      @JsonProperty("regexAndReplacement") RegexAndReplacementWrapper regexAndReplacement,
      @JsonProperty("splitAttribute") SplitAttribute splitAttribute,
      @JsonProperty("addConstant") AddConstant addConstant) {
    this.toLowerCase = toLowerCase;

    // A missing block becomes a disabled wrapper, which in turn holds an empty item list and
    // DropOption.NONE.
    if (regexAndReplacement == null) {
      this.regexAndReplacement = new RegexAndReplacementWrapper(false, null, null);
    } else {
      this.regexAndReplacement = regexAndReplacement;
    }

    // Disabled with a null separator, which validate() accepts because the separator is only
    // checked while enabled.
    if (splitAttribute == null) {
      this.splitAttribute = new SplitAttribute(false, null);
    } else {
      this.splitAttribute = splitAttribute;
    }

    // Disabled with an empty value list.
    if (addConstant == null) {
      this.addConstant = new AddConstant(false, null);
    } else {
      this.addConstant = addConstant;
    }
  }

  public boolean isToLowerCase() {
    return toLowerCase;
  }

  public RegexAndReplacementWrapper getRegexAndReplacement() {
    return regexAndReplacement;
  }

  public SplitAttribute getSplitAttribute() {
    return splitAttribute;
  }

  public AddConstant getAddConstant() {
    return addConstant;
  }

  /**
   * Only the lower-case flag is set; the other three settings become their disabled defaults.
   */
  public static Transformations createToLowerCase(boolean toLowerCase) {
    return new Transformations(toLowerCase, null, null, null);
  }

  /**
   * The regex block is always enabled here; null entries turn into an empty list and a null option
   * into NONE inside the wrapper.
   */
  public static Transformations createRegexAndReplacement(boolean toLowerCase, DropOption option, List<RegexAndReplacement> entries) {
    RegexAndReplacementWrapper wrapper = new RegexAndReplacementWrapper(true, entries, option);
    return new Transformations(toLowerCase, wrapper, null, null);
  }

  /**
   * Equal to createToLowerCase(false), since both end up with the same disabled defaults.
   */
  public static Transformations createEmpty() {
    return new Transformations(false, null, null, null);
  }

  public static class SplitAttribute implements Validatable {

    private final boolean enabled;

    private final String separator;

    @JsonCreator
    public SplitAttribute(@JsonProperty("enabled") boolean enabled, @Nullable @JsonProperty("separator") String separator) {
      this.enabled = enabled;
      this.separator = separator;
    }

    public boolean isEnabled() {
      return enabled;
    }

    @Nullable
    public String getSeparator() {
      return separator;
    }

    @Override
    public ValidationResult validate() {
      ValidationResult result = ValidationResult.create();
      if (enabled) {
        // An empty string counts as unset, so enabled with "" fails just like enabled with null.
        if (separator == null || separator.isEmpty()) {
          result.add("separator", "Separator must be set");
        }
      }
      return result;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SplitAttribute that = (SplitAttribute) o;
      return enabled == that.enabled && Objects.equals(separator, that.separator);
    }

    @Override
    public int hashCode() {
      return Objects.hash(enabled, separator);
    }
  }

  public static class AddConstant implements Validatable {

    private final boolean enabled;

    private final List<String> values;

    @JsonCreator
    public AddConstant(@JsonProperty("enabled") boolean enabled, @Nullable @JsonProperty("values") List<String> values) {
      this.enabled = enabled;
      // Null becomes an empty list so size() and equals() need no null check; a given list is
      // stored as passed, and getValues() wraps it in a read-only view rather than copying it.
      if (values == null) {
        this.values = Collections.emptyList();
      } else {
        this.values = values;
      }
    }

    public boolean isEnabled() {
      return enabled;
    }

    public List<String> getValues() {
      return Collections.unmodifiableList(values);
    }

    @Override
    public ValidationResult validate() {
      final ValidationResult result = ValidationResult.create();

      // Errors are keyed by list position: values ["a", "", null] give errors at indices 1 and 2,
      // while an enabled block with no values passes.
      if (enabled) {
        final ValidationResult valueResult = ValidationResult.create();
        result.add(valueResult);
        for (int i = 0; i < values.size(); i++) {
          if (values.get(i) == null || values.get(i).isEmpty()) {
            valueResult.add(i, "Value must not be empty");
          }
        }
      }
      return result;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      AddConstant that = (AddConstant) o;
      return enabled == that.enabled && Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
      return Objects.hash(enabled, values);
    }
  }


  public static class RegexAndReplacementWrapper implements Validatable {

    private final boolean enabled;

    private final List<RegexAndReplacement> items;

    private final DropOption dropOption;

    @JsonCreator
    public RegexAndReplacementWrapper(
        @JsonProperty("enabled") boolean enabled,
        @Nullable @JsonProperty("items") List<RegexAndReplacement> items,
        @Nullable @JsonProperty("dropOption") DropOption dropOption) {
      this.enabled = enabled;
      // Null items become an empty list and a null dropOption becomes NONE, so JSON that leaves
      // either out still yields a usable wrapper.
      if (items == null) {
        this.items = Collections.emptyList();
      } else {
        this.items = items;
      }
      if (dropOption == null) {
        this.dropOption = DropOption.NONE;
      } else {
        this.dropOption = dropOption;
      }
    }

    public boolean isEnabled() {
      return enabled;
    }

    public List<RegexAndReplacement> getItems() {
      return Collections.unmodifiableList(items);
    }

    public DropOption getDropOption() {
      return dropOption;
    }

    @Override
    public ValidationResult validate() {
      final ValidationResult result = ValidationResult.create();

      if (enabled) {
        final ValidationResult itemResult = ValidationResult.create();
        result.add(itemResult);
        // Each item checks itself and answers with a boolean; failures are recorded by index, so a
        // bad second entry shows up under 1.
        for (int i = 0; i < items.size(); i++) {
          if (! items.get(i).validate()) {
            itemResult.add(i, "Regex is invalid");
          }
        }
      }
      return result;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      RegexAndReplacementWrapper that = (RegexAndReplacementWrapper) o;
      return enabled == that.enabled && Objects.equals(items, that.items) && dropOption == that.dropOption;
    }

    @Override
    public int hashCode() {
      return Objects.hash(enabled, items, dropOption);
    }
  }

  @Override
  public ValidationResult validate() {
    final ValidationResult result = ValidationResult.create();

    // Each sub-result is nested under its JSON field name; toLowerCase has nothing to check.
    result.add("regexAndReplacement", regexAndReplacement.validate());
    result.add("splitAttribute", splitAttribute.validate());
    result.add("addConstant", addConstant.validate());

    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Transformations that = (Transformations) o;
    // Because the constructor normalises nulls, a Transformations built with a null splitAttribute
    // equals one built with new SplitAttribute(false, null).
    return toLowerCase == that.toLowerCase
        && Objects.equals(regexAndReplacement, that.regexAndReplacement)
        && Objects.equals(splitAttribute, that.splitAttribute)
        && Objects.equals(addConstant, that.addConstant);
  }

  @Override
  public int hashCode() {
    return Objects.hash(toLowerCase, regexAndReplacement, splitAttribute, addConstant);
  }
}
