// Plain stand-in for the crash-reporting service's kit (not served): started through Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
