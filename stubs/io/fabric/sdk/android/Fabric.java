// Plain stand-in for the crash-reporting service's SDK (not served): starting it sends nothing,
// since the service is not here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Does nothing here, whereas the library's with initializes each kit.
     */
    public static void with(Context context, Kit... kits) {
    }
}
