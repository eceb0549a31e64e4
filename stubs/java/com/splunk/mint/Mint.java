/*
 * Stand-in for Splunk Mint (com.splunk.mint:mint), a crash-report service that no registry serves.
 * Nothing is reported.
 */
package com.splunk.mint;

import android.app.Application;

public class Mint {

    public static void initAndStartSession(Application application, String apiKey) {
    }
}
