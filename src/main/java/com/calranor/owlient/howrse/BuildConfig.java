package com.calranor.owlient.howrse;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final long _BUILDINFO_TIMESTAMP = 1728651239392L;
    public static final String APPLICATION_ID = "com.calranor.owlient.howrse";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.4.0";
    public static final int VERSION_CODE = 40400;
}
