package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.widget.Toast;

import in.torvarex.thegooddoctor_doctorapp.Application.App;

/**
 * Toasts on the application context, for callers that have no Context at hand. Call from the
 * main thread.
 */
public class Toaster {

    public static void shortToast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
