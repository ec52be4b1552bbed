package com.sydetor.tools;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.util.Locale;
import java.util.Optional;

/**
 * Whether the processor supports AVX2.
 */
final class CpuFeatures {

    /** The feature id passed to {@code IsProcessorFeaturePresent} for AVX2. */
    private static final int AVX2_FEATURE_ID = 40;

    /** System property that skips the check and assumes AVX2 is present. */
    static final String ASSUME_AVX2_PROPERTY = "sydetor.voice.assumeAvx2";

    private CpuFeatures() {}

    /**
     * The answer of Windows; empty on other systems or when the check fails.
     */
    static Optional<Boolean> detectAvx2() {
        // Any other system returns empty without touching native code.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
            return Optional.empty();
        }
        // The property is read only on Windows and bypasses the native call entirely.
        if (Boolean.getBoolean(ASSUME_AVX2_PROPERTY)) return Optional.of(true);
        // The confined arena unloads kernel32 lookups when the block ends.
        try (Arena arena = Arena.ofConfined()) {
            MethodHandle handle = Linker.nativeLinker().downcallHandle(
                    SymbolLookup.libraryLookup("kernel32", arena)
                            .find("IsProcessorFeaturePresent").orElseThrow(),
                    FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_INT));
            return Optional.of(((int) handle.invokeWithArguments(AVX2_FEATURE_ID)) != 0);
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }
}
