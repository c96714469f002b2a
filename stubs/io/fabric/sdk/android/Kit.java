// Plain stand-in for the crash-reporting service's SDK (not served): a kit that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
