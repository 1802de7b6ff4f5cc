package com.tormeren;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every class under "com.sun." to the JVM's own loader, so the EasySnackBar
 * stand-in (com.sun.easysnackbar, the package the app imports) would see other android.view
 * classes than the app's screens do. This runner has the sandbox load that one package too.
 */
public class SnackBarTestRunner extends RobolectricTestRunner {

    public SnackBarTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration and changes only which classes the sandbox loads.
        return new SandboxConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static class SandboxConfiguration extends InstrumentationConfiguration {

        SandboxConfiguration(Builder b) {
            // Every builder field is passed through unchanged.
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                    b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // Classes in com.sun.easysnackbar are loaded inside the sandbox. Every other name
            // follows the default rule.
            return name.startsWith("com.sun.easysnackbar.") || super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object o) {
            // Equal only to another SandboxConfiguration with the same settings.
            return o instanceof SandboxConfiguration && super.equals(o);
        }

        @Override
        public int hashCode() {
            // The +1 keeps its hash apart from that of the base configuration it wraps.
            return super.hashCode() + 1;
        }
    }
}
