package com.bk;

import android.provider.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.BindException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Base of the tests: the stand-in server (stubs/server) runs on the port that server.url names
 * (pom.xml), and the device has an ANDROID_ID before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    public static final String ANDROID_ID = "5f2a8c1e9b3d7a60";

    @BeforeClass
    public static void startServer() throws Exception {
        int port = Integer.parseInt(System.getProperty("server.url").replaceAll(".*:(\\d+)/$", "$1"));
        try {
            Class.forName("StubServer").getMethod("start", int.class, Path.class).invoke(null, port, Paths.get("stubs/server"));
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) throw e; // already running
        }
    }

    @Before
    public void setDeviceId() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
