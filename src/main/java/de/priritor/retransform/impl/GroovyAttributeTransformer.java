package de.priritor.retransform.impl;

import de.priritor.atlasuser.api.user.AtlasUserAdapter;
import de.priritor.commons.data.MapStructuredData;
import de.priritor.commons.data.StructuredData;
import de.priritor.commons.validate.api.ValidationResult;
import de.priritor.retransform.api.AttributeTransformationResult;
import de.priritor.retransform.api.AttributeTransformer;
import de.priritor.retransform.api.TransformationFailedException;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.MissingPropertyException;
import groovy.transform.ThreadInterrupt;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ASTTransformationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An AttributeTransformer that has a Groovy script as a transformation instructions.
 *
 * <p>When writing a script a set of variables is made available. For each key-value-pair of the current mapping the key can
 * be used as a variable name. The variable will hold the value. Additionally, an object {@link AtlasUserAdapter} is made
 * available to the script.</p>
 *
 * Scripts will be compiled once on initialization.
 */
public class GroovyAttributeTransformer implements AttributeTransformer {
    private static final Logger logger = LoggerFactory.getLogger(GroovyAttributeTransformer.class);
    /**
     * The default timeout, in the same unit as {@link #getTimeout()}.
     */
    public static final long DEFAULT_TIMEOUT = 2;
    /**
     * The script source
     */
    @Nonnull
    private final String script;
    /**
     * the timeout in seconds before the transformation gets canceled
     */
    private final long timeout;
    /**
     * The key of a nested map whose entries are made available directly in the script as variables.
     *
     * May be <code>null</code> to not copy anything.
     */
    @Nullable
    private final String defaultTopLevelKey;
    /**
     * Provides requests to userprofiles
     */
    @Nullable
    private final AtlasUserAdapter atlasUserAdapter;
    /**
     * set during initialization. <code>null</code> says that the compilation in the constructor went fine.
     */
    private String compilationErrorMessage;
    /**
     * The compiled script class, <code>null</code> if the compilation failed.
     */
    private Class<GroovyAttributeTransformerScript> scriptClass;
    /**
     * Name of the binding variable holding the entire mapping that can be edited directly by the script.
     */
    private static final String MAPPING = "mapping";
    /**
     * Name of a mapping that holds the result of the script
     */
    private static final String GROOVY_RESULT = "groovyResult";
    /**
     * Name of a mapping that indicates if the user should be dropped.
     */
    private static final String MAPPING_DROP = "drop";

    /**
     * Constructor
     *
     * @param script the script
     * @param timeout the timeout in seconds
     * @param defaultTopLevelKey the default-toplevel-key if the mapping in is found in the context is a nested mapping
     * @param atlasUserAdapter the AtlasUserAdapter. may be <code>null</code>. In this case only some groovy-script-features can be used
     */
    public GroovyAttributeTransformer(@Nonnull final String script,
                                      final long timeout,
                                      @Nullable final String defaultTopLevelKey,
                                      @Nullable final AtlasUserAdapter atlasUserAdapter) {
        this.script = script;
        this.timeout = timeout;
        this.defaultTopLevelKey = defaultTopLevelKey;
        this.atlasUserAdapter = atlasUserAdapter;

        // The base class gives each compiled script the helpers of
        // GroovyAttributeTransformerScript. The star imports let scripts use the API and user
        // types without import statements.
        final CompilerConfiguration compilerConfig = new CompilerConfiguration();
        compilerConfig.setScriptBaseClass(GroovyAttributeTransformerScript.class.getCanonicalName());
        final ImportCustomizer importCustomizer = new ImportCustomizer();
        importCustomizer.addStarImports("de.priritor.retransform.api", "de.priritor.atlasuser.api.user");
        // ThreadInterrupt makes the compiled script check its thread's interrupt flag, so a
        // running script can stop once its thread is interrupted.
        compilerConfig.addCompilationCustomizers(
                new ASTTransformationCustomizer(ThreadInterrupt.class),
                importCustomizer
        );

        // A compilation failure never throws from the constructor. The message is kept for
        // validate(), and transform() rejects every call while scriptClass is null.
        try (final GroovyClassLoader groovyClassLoader = new GroovyClassLoader(this.getClass().getClassLoader(), compilerConfig)) {
            this.scriptClass = groovyClassLoader.parseClass(script);
            this.compilationErrorMessage = null;
        } catch (CompilationFailedException | ClassCastException | IOException e) {
            this.compilationErrorMessage = e.getMessage();
            this.scriptClass = null;
        }

        // This is done to 'warm up' the Groovy scripts on creation.
        try {
            // The warm-up run uses an empty map. Any exception, including a failed compilation or
            // a failed script run, is swallowed and only logged at trace level.
            transform(StructuredData.create());
            logger.trace("--- Warmup-Run is done ---");
        } catch (final Exception e) {
            if (logger.isTraceEnabled()) {
                logger.trace("Initial Execution threw Exception, this  {}:{} in initial execution, this should be ignored",
                        e.getClass().getCanonicalName(),
                        e.getMessage()
                );
            }
        }
    }

    /**
     * Constructor with no {@link AtlasUserAdapter} specified.
     *
     * @param script the script
     * @param timeout the timeout in seconds
     * @param defaultTopLevelKey the default-toplevel-key if the mapping in is found in the context is a nested mapping
     */
    public GroovyAttributeTransformer(final String script, final long timeout, final String defaultTopLevelKey) {
        this(script, timeout, defaultTopLevelKey, null);
    }

    /**
     * Constructor with the default timeout of {@value DEFAULT_TIMEOUT} and an {@link AtlasUserAdapter} specified.
     *
     * @param script the script
     * @param defaultTopLevelKey the default-toplevel-key if the mapping in is found in the context is a nested mapping
     * @param atlasUserAdapter the AtlasUserAdapter. may be <code>null</code>. In this case only some groovy-script-features can be used
     */
    public GroovyAttributeTransformer(final String script,
                                      final String defaultTopLevelKey,
                                      final AtlasUserAdapter atlasUserAdapter) {
        this(script, DEFAULT_TIMEOUT, defaultTopLevelKey, atlasUserAdapter);
    }

    /**
     * Constructor with the default timeout of {@value DEFAULT_TIMEOUT} and no {@link AtlasUserAdapter} specified.
     *
     * @param script the script
     * @param defaultTopLevelKey the default-toplevel-key if the mapping in is found in the context is a nested mapping
     */
    public GroovyAttributeTransformer(final String script, final String defaultTopLevelKey) {
        this(script, DEFAULT_TIMEOUT, defaultTopLevelKey, null);
    }


    @Nonnull
    @Override
    public AttributeTransformationResult transform(@Nonnull final StructuredData attributeData) throws TransformationFailedException {
        if (!attributeData.isMap()) {
            throw new TransformationFailedException("Input is no MapStructuredData");
        }

        // Deep copy, so edits the script makes to the mapping never reach the caller's data.
        final MapStructuredData attributeMap = attributeData.deepCopy().asMap();

        AttributeTransformationResult result;
        if (scriptClass == null) {
            throw new TransformationFailedException("Compiling script failed: " + compilationErrorMessage);
        }

        try {
            // A fresh script instance and binding per call, so variables set in one run never leak
            // into the next.
            final GroovyAttributeTransformerScript script = scriptClass.getDeclaredConstructor().newInstance();
            script.setAtlasUserAdapter(atlasUserAdapter);
            final Binding binding = new Binding();
            // if there is a top-level-key we put its values into the top-level-context so that they are available there
            if (getDefaultTopLevelKey() != null){
                // Top-level entries are bound first and root entries after, so on equal names the
                // root value wins. For example, with top-level key "cache" holding {on: 1} and
                // root {on: 2, cache: {...}}, `on` is 2 and `cache` is the nested map.
                Object topLevelAttributes = attributeMap.get(getDefaultTopLevelKey());
                if (topLevelAttributes != null){
                    //make each entry of the top-level map a script variable
                    ((Map<?, ?>) topLevelAttributes).forEach((k, v) -> binding.setProperty(String.valueOf(k), v));
                }
            }
            attributeMap.forEach((k, v) -> binding.setProperty(String.valueOf(k), v));
            // Bound last, so `mapping` always refers to the whole map, even if an attribute is
            // also named "mapping".
            binding.setProperty(MAPPING, attributeMap);
            script.setBinding(binding);


            // Runs asynchronously so that the wait below can be bounded by the timeout. A FutureTask,
            // unlike a CompletableFuture, interrupts its running thread when cancelled.
            final FutureTask<Object> future = new FutureTask<>(script::run);
            CompletableFuture.runAsync(future);
            Object returned;
            try {
                // The timeout is in seconds. When it expires, get throws TimeoutException, which
                // the generic handler below reports as a failed execution, and the finally block
                // interrupts the script.
                returned = future.get(timeout, TimeUnit.SECONDS);
                // The script may rebind `mapping`; the legacy keys are read only while it is still
                // a Map.
                if (binding.hasVariable(MAPPING)) {
                    final Object mappingObj = binding.getVariable(MAPPING);
                    if (mappingObj instanceof Map) {
                        final Map<String, Object> mapping = (Map<String, Object>) mappingObj;
                        // A groovyResult key overrides the script's return value, even when it
                        // holds null.
                        if (mapping.containsKey(GROOVY_RESULT)) {
                            returned = mapping.get(GROOVY_RESULT);
                        }
                        // Only Boolean true drops the user; the string "true" does not.
                        if (mapping.containsKey(MAPPING_DROP) && null != mapping.get(MAPPING_DROP) &&
                                mapping.get(MAPPING_DROP).equals(true)) {
                            return AttributeTransformationResult.create(Collections.emptyList(), false, true, "User is dropped in transformation");
                        }
                    }
                }
                // A null result and an empty StructuredData both give an empty result that drops
                // neither the attribute nor the user.
                if (null == returned) {
                    result = new TransformationResultImpl(Collections.emptyList(), false, false);
                } else if (returned instanceof StructuredData && ((StructuredData) returned).isEmpty()) {
                    result = new TransformationResultImpl(Collections.emptyList(), false, false);
                } else if (returned instanceof AttributeTransformationResult) {
                    result = (AttributeTransformationResult) returned;
                } else {
                    final List<String> values;
                    if (returned instanceof Collection) {
                        final Collection<?> returnedCollection = (Collection<?>) returned;

                        // A DropResult is recognised only as the sole element of a collection.
                        // Among other elements it is turned into its string form.
                        if (returnedCollection.size() == 1) {
                            final Object first = returnedCollection.iterator().next();
                            //this is the case of DROP
                            if (first instanceof GroovyAttributeTransformerScript.DropResult) {
                                return (GroovyAttributeTransformerScript.DropResult) first;
                            }
                        }
                        // Elements are converted with String.valueOf, so [1, null] becomes ["1",
                        // "null"].
                        values = returnedCollection.stream().map(String::valueOf).collect(Collectors.toList());
                    } else {
                        values = Collections.singletonList(String.valueOf(returned));
                    }
                    result = new TransformationResultImpl(values, false, false);
                }
            } catch (final ExecutionException e) {
                if (e.getCause() instanceof MissingPropertyException) {
                    // a missing variable drops the attribute
                    return new TransformationResultImpl(Collections.emptyList(), true, false);
                }
                // The future's wrapper is removed so that the script's own exception becomes the
                // cause.
                throw new TransformationFailedException("Executing script failed", e.getCause());
            } catch (final InterruptedException e) {
                // Restore interrupted state...
                Thread.currentThread().interrupt();
                throw new TransformationFailedException("Interrupted waiting for the script to complete.", e);
            } catch (final Exception e) {
                throw new TransformationFailedException("Executing script failed", e);
            } finally {
                // Has no effect on a finished script
                future.cancel(true);
            }
        } catch (final NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new TransformationFailedException("Creating script-instance failed", e);
        }

        return result;
    }

    /**
     * Return the script
     *
     * @return the script
     */
    @Nonnull
    public String getScript() {
        return script;
    }

    /**
     * get timeout
     *
     * @return a long
     */
    public long getTimeout() {
        return timeout;
    }

    @Nonnull
    @Override
    public ValidationResult validate() {
        final ValidationResult validationResult = ValidationResult.create();

        if (compilationErrorMessage != null) {
            validationResult.addError(compilationErrorMessage);
        }
        // A plain substring test on the source, so a match inside a comment or string literal also
        // warns.
        if (script.contains(MAPPING + "." + GROOVY_RESULT)) {
            validationResult.addWarning("The script seems to be in the old style using 'mapping.groovyResult'. It should be updated.");
        }

        return validationResult;
    }

    /**
     * The key of the location in the mapping that should be mapped to the top level to access it more directly in the groovy script.
     *
     * @return the key of the location in the mapping
     */
    @Nullable
    public String getDefaultTopLevelKey() {
        return defaultTopLevelKey;
    }
}
