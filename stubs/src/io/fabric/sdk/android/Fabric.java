// Stand-in for the Fabric SDK (not served here): with() only writes the kits to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return instance;
    }
}
