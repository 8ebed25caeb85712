/*
 * Stand-in for the crash-report service's start-up call (not served here). It starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing, unlike the library's Fabric.with, which returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
