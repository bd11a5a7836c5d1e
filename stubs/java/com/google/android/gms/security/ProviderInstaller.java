package com.google.android.gms.security;

import android.content.Context;

/**
 * Stand-in for Google Play services' ProviderInstaller, which no served package provides:
 * the JVM's own TLS provider is used as it is, so there is nothing to install.
 */
public class ProviderInstaller {
    /**
     * Does nothing and never throws, unlike Play services, which can throw when it cannot install.
     */
    public static void installIfNeeded(Context context) {
    }
}
