package com.symevel.app.theberlinwall;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.symevel.app.theberlinwall";
    public static final String BUILD_TYPE = "release";
    public static final String BRANCH = "develop";
    public static final String COMMIT_HASH = "5c1f210";
    public static final String SIMPLE_VERSION_NAME = "2.1.1";
    public static final String CANONICAL_VERSION_NAME = "develop/0.0.0-5c1f210";
    public static final int VERSION_CODE = 912;
    public static final String VERSION_NAME = "2.2.0";
}
