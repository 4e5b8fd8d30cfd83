package com.dorrotec.suzhou;

import com.dorrotec.suzhou.server.MuseumServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's part for tests and runs: starts the web-service stand-in on a free loopback port and
 * points every base address the app names at it, before the app's classes read their settings.
 * The server's classes stay outside Robolectric's sandbox, so a test sees the same instance.
 */
public class MuseumTestRunner extends RobolectricTestRunner {
    /**
     * Created once per JVM. The runner class is kept out of the sandbox (see
     * createClassLoaderConfig), so its static block runs once and every test class reaches this
     * one instance.
     */
    public static final MuseumServer SERVER = new MuseumServer();

    static {
        try {
            SERVER.start();
        } catch (java.io.IOException e) {
            // A failed start fails class initialisation, and with it every test that uses this
            // runner.
            throw new IllegalStateException(e);
        }
        SERVER.pointSettings();
    }

    public MuseumTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The server and Gson are loaded outside the sandbox. Otherwise a test's JsonObject would
        // be a different class from the one state() holds, and a second sandboxed copy of this
        // runner would start another server.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.dorrotec.suzhou.server").doNotAcquirePackage("com.google.gson")
                .doNotAcquireClass(MuseumTestRunner.class).build();
    }
}
