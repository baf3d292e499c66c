package com.norraro.musicplayer.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server: the server starts once for the JVM on
 * 127.0.0.1, before the app reads the settings that point it there, and the app and the tests
 * share that one server.
 */
public class HostRunner extends RobolectricTestRunner {

    static {
        try {
            String url = StandInServer.getInstance().getBaseUrl();
            System.setProperty("musicplayer.soundcloud.url", url);
            System.setProperty("musicplayer.itunes.url", url);
            System.setProperty("musicplayer.vendor.url", url);
            System.setProperty("musicplayer.parse.url", url + "/1/");
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").build();
    }
}
