package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission requests.
 */
public class PermissionHelper {

    /**
     * Returns true when camera and microphone are both granted. Otherwise asks for the missing
     * ones with requestCode and returns false; the answer reaches the activity's
     * onRequestPermissionsResult.
     */
    public static boolean mayRequestVideoCallPermission(Activity activity, int requestCode) {
        String[] needed = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
