package com.gallenex.mymohid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.gallenex.mymohid.nbic";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "nbic";
    public final static int VERSION_CODE = 83;
    public final static String VERSION_NAME = "8.3";
}
