package de.priritor.retransform.impl;

import de.priritor.commons.data.StructuredData;
import de.priritor.commons.util.boundedregex.RegexAndReplacement;
import de.priritor.commons.util.boundedregex.RegexAndReplacementResult;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;
import de.priritor.retransform.config.Transformations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * PostTransformingAttributeTransformer receives an {@link AttributeTransformer} in the constructor and invokes it on {@link #transform(StructuredData)}.
 * The received resulting values are then post-processed by this class.
 *
 * <p>It is possible to use this AttributeTransformer as a setting to apply on any other AttributeTransformer.</p>
 * <p>Instances of this class are immutable.</p>
 */
public class PostTransformingAttributeTransformer implements AttributeTransformer {
    /**
     * The inner attributeTransformer
     */
    @Nonnull
    private final AttributeTransformer attributeTransformer;
    /**
     * The post-transformations to apply on the results of the inner attributeTransformer.
     */
    @Nonnull
    private final Transformations postTransformations;
    /**
     * The user is dropped if no value matches any of these expressions.
     */
    @Nullable
    private final List<String> dropAllIfValuesDontMatchAnyOfThese;
    /**
     * The remove-values-not-matching-any-of-these list.
     */
    @Nullable
    private final List<String> removeValuesNotMatchingAnyOfThese;
    /**
     * The remove-values-matching-any-of-these list.
     */
    @Nullable
    private final List<String> removeValuesMatchingAnyOfThese;
    /**
     * The add-these-static-values list.
     */
    @Nullable
    private final List<String> addTheseStaticValues;

    /**
     * Create the PostTransformingAttributeTransformer.
     */
    public PostTransformingAttributeTransformer(@Nonnull final AttributeTransformer attributeTransformer,
                                                @Nonnull final Transformations postTransformations,
                                                @Nullable final List<String> dropAllIfValuesDontMatchAnyOfThese,
                                                @Nullable final List<String> removeValuesNotMatchingAnyOfThese,
                                                @Nullable final List<String> removeValuesMatchingAnyOfThese,
                                                @Nullable final List<String> addTheseStaticValues) {
        this.attributeTransformer = attributeTransformer;
        this.postTransformations = postTransformations;
        this.dropAllIfValuesDontMatchAnyOfThese = dropAllIfValuesDontMatchAnyOfThese;
        this.removeValuesNotMatchingAnyOfThese = removeValuesNotMatchingAnyOfThese;
        this.removeValuesMatchingAnyOfThese = removeValuesMatchingAnyOfThese;
        this.addTheseStaticValues = addTheseStaticValues;
    }

    @Nonnull
    @Override
    public AttributeTransformationResult transform(@Nonnull final StructuredData attributeData) throws TransformationFailedException {
        //run actual transformer
        final AttributeTransformationResult result = attributeTransformer.transform(attributeData);
        // A dropped user skips every post-transformation and the result is returned unchanged.
        if (result.isDropAll()) {
            //if the user is dropped, the post-transformations have no effect.
            return result;
        }

        //list of values in the current transformation
        List<String> values = new ArrayList<>(result.getValues());
        //drop if attributeTransformer says so. maybe we change this value later
        boolean drop = result.isDrop();

        // Lowercasing uses the default locale and runs before the regex step, so patterns must
        // match lowercased text.
        if (postTransformations.isToLowerCase()) {
            values = values.stream().map(String::toLowerCase).collect(Collectors.toList());
        }
        if (postTransformations.getRegexAndReplacement().isEnabled()) {
            final List<RegexAndReplacement> regexAndReplacements = postTransformations.getRegexAndReplacement().getItems();
            final Transformations.DropOption dropOption = postTransformations.getRegexAndReplacement().getDropOption();
            final List<String> valuesAfterRegex = new ArrayList<>();

            for (final String current : values) {
                final RegexAndReplacementResult regexAndReplacementResult = RegexAndReplacement.apply(current, regexAndReplacements);
                // On the first value that no regex matches, the call returns at once with the
                // values from before this step. Later values are not processed.
                if (regexAndReplacementResult.isMatched()) {
                    valuesAfterRegex.add(regexAndReplacementResult.getResult());
                } else {
                    //handle not-matching
                    switch (dropOption) {
                        case DROP_USER_IF_NOT_APPLIED:
                            return new TransformationResultImpl(values, false, true);
                        case DROP_ATTRIBUTE_IF_NOT_APPLIED:
                            return new TransformationResultImpl(values, true, false);
                        case NONE:
                            valuesAfterRegex.add(current);
                            break;
                        // Any other option silently removes the non-matching value.
                        default:
                            //otherwise do nothing
                            break;
                    }
                }
            }

            values = valuesAfterRegex;
        }
        if (postTransformations.getSplitAttribute().isEnabled()) {
            final String separator = postTransformations.getSplitAttribute().getSeparator();
            if (separator == null) {
                throw new TransformationFailedException("Separator must not be null if Split Attribute is enabled");
            }
            final List<String> valuesAfterSplit = new ArrayList<>();
            for (final String current : values) {
                // String.split takes a regex, and trailing empty parts are removed. For example,
                // "a,,b," split on "," gives ["a", "", "b"].
                valuesAfterSplit.addAll(Arrays.asList(current.split(separator)));
            }
            //the values list is only updated here if split attribute was enabled. otherwise it keeps the current values.
            values = valuesAfterSplit;
        }
        // Constants added here still go through the drop-all check and the two remove filters
        // below.
        if (postTransformations.getAddConstant().isEnabled()) {
            //add all constants to the values
            values.addAll(postTransformations.getAddConstant().getValues());
        }

        if (dropAllIfValuesDontMatchAnyOfThese != null && !dropAllIfValuesDontMatchAnyOfThese.isEmpty()) {
            //to enable this one of the values must match the expressions in this list
            boolean matched = false;
            for (final String stringToMatch : dropAllIfValuesDontMatchAnyOfThese) {
                //if any value does match this stringToMatch, we can set matched to true
                if (values.stream().anyMatch(value -> value.matches(stringToMatch))) {
                    matched = true;
                    break;
                }
            }

            // The user is dropped with the values as they stand after split and constants.
            if (!matched) {
                // it was not matched so we drop all
                return new TransformationResultImpl(values, false, true);
            }
        }

        // The keep filter runs before the remove filter, so a value must pass both.
        if (removeValuesNotMatchingAnyOfThese != null && !removeValuesNotMatchingAnyOfThese.isEmpty()) {
            //to enable this only the values matching any one of the expressions will be kept, all other will be dropped.
            values = values.stream()
                    .filter(value -> removeValuesNotMatchingAnyOfThese.stream().anyMatch(value::matches))
                    .collect(Collectors.toList());
        }

        if (removeValuesMatchingAnyOfThese != null && !removeValuesMatchingAnyOfThese.isEmpty()) {
            //to enable this we drop all values that have any match with any one expression. keep all other
            values = values.stream()
                    .filter(value -> removeValuesMatchingAnyOfThese.stream().noneMatch(value::matches))
                    .collect(Collectors.toList());
        }

        // Static values override the inner transformer's drop flag. They are appended after all
        // filters, so they are never filtered out.
        if (addTheseStaticValues != null && !addTheseStaticValues.isEmpty()) {
            //we don't drop when static values are added
            drop = false;
            //assure that the list is not immutable
            values = new ArrayList<>(values);
            //finally there should be these static values added.
            values.addAll(addTheseStaticValues);
        }

        // dropAll is always false here; user drops return earlier.
        return new TransformationResultImpl(values, drop, false);
    }

    @Nonnull
    @Override
    public ValidationResult validate() {
        //just delegate to inner transformer
        return attributeTransformer.validate();
    }

    /**
     * Get the attributeTransformer for this instance
     *
     * @return the attributeTransformer
     */
    @Nonnull
    public AttributeTransformer getInnerAttributeTransformer() {
        return attributeTransformer;
    }
}
