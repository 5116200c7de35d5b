package com.bk;

import android.provider.Settings;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Base of the tests: the stand-in server (stubs/server) runs on the port that server.url names
 * (pom.xml), the device has an ANDROID_ID before the app is created, and FileProvider forgets the storage
 * folders of an earlier test (a device keeps the same ones; each test here has its own).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    public static final String ANDROID_ID = "5f2a8c1e9b3d7a60";

    @BeforeClass
    public static void startServer() throws Exception {
        int port = Integer.parseInt(System.getProperty("server.url").replaceAll(".*:(\\d+)/$", "$1"));
        try {
            // Loaded by name, so the stub server only has to be on the test classpath.
            Class.forName("StubServer").getMethod("start", int.class, Path.class).invoke(null, port, Paths.get("stubs/server"));
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) throw e; // already running
        }
    }

    @Before
    public void setDeviceId() {
        // Set before each test; with the lazy application, the app is created only after this
        // runs.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider; renaming it in the support library
        // breaks this reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
