// Stand-in for the Fabric SDK (not served here): a library started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
