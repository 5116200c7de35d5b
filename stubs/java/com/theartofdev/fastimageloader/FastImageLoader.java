// Stand-in for Fast Image Loader (com.theartofdev.fastimageloader.FastImageLoader): settings and image specs.
package com.theartofdev.fastimageloader;

import android.app.Application;
import android.util.Log;

import com.theartofdev.fastimageloader.adapter.IdentityAdapter;

import java.util.HashMap;
import java.util.Map;

public class FastImageLoader {
    private static FastImageLoader instance;

    private final Application application;
    private final Map<String, int[]> specs = new HashMap<>();
    private IdentityAdapter uriEnhancer = new IdentityAdapter();
    private boolean writeLogsToLogcat;
    private int logLevel = Log.INFO;

    private FastImageLoader(Application application) {
        this.application = application;
    }

    public static FastImageLoader init(Application application) {
        instance = new FastImageLoader(application);
        return instance;
    }

    public FastImageLoader setDefaultUriEnhancer(IdentityAdapter uriEnhancer) {
        this.uriEnhancer = uriEnhancer;
        return this;
    }

    public FastImageLoader setWriteLogsToLogcat(boolean writeLogsToLogcat) {
        this.writeLogsToLogcat = writeLogsToLogcat;
        return this;
    }

    public FastImageLoader setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** This stand-in draws no debug indicator. */
    public FastImageLoader setDebugIndicator(boolean debugIndicator) {
        return this;
    }

    public static SpecBuilder buildSpec(String key) {
        return new SpecBuilder(key);
    }

    /** The URL to download for the given image URL. */
    public static String enhanceUrl(String url) {
        return instance.uriEnhancer.enhance(url);
    }

    /** {error drawable, broken image drawable} of the spec, or null for an unknown spec. */
    public static int[] getErrorDrawables(String specKey) {
        return instance.specs.get(specKey);
    }

    public static void logFailure(String url, Exception e) {
        if (instance.writeLogsToLogcat && instance.logLevel <= Log.WARN) {
            Log.w("FastImageLoader", "Failed to load " + url, e);
        }
    }

    public static class SpecBuilder {
        private final String key;
        private int errorRes;
        private int brokenRes;

        SpecBuilder(String key) {
            this.key = key;
        }

        public SpecBuilder setErrorDrawables(int errorRes, int brokenRes) {
            this.errorRes = errorRes;
            this.brokenRes = brokenRes;
            return this;
        }

        public void build() {
            instance.specs.put(key, new int[]{errorRes, brokenRes});
        }
    }
}
