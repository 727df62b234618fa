package com.joshdholtz.sentry;

import android.content.Context;

/**
 * Stand-in for the Sentry crash-reporting client for Android, which no package registry serves:
 * init only keeps the DSN; nothing is sent anywhere.
 */
public class Sentry {

    private static String dsn;

    public static void init(Context context, String dsn) {
        // Installs no crash handler, unlike the library.
        Sentry.dsn = dsn;
    }
}
