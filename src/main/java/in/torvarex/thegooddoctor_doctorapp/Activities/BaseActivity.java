/*
 * Gives every screen shared plumbing: a reused progress dialog, alert dialogs that do nothing once
 * the activity is finishing, a Play Store link, text sharing, keyboard hiding and a photo-capture
 * flow. The Firebase auth listener is built in onCreate, added in onStart and removed in onStop,
 * so the sign-in hooks run only while the screen is started, with firebaseUser updated first. In
 * the photo flow, showHQFileUploadOption leads to startHQCamera, directly or through
 * onRequestPermissionsResult. startHQCamera creates mHQImageFile and hands its content Uri to the
 * camera app. The path survives recreation through onSaveInstanceState and onCreate, and the
 * subclass's onActivityResult then calls grabImage to decode that file.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Config;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;

import java.io.File;

/**
 * Base of every screen: prefs, the Firebase sign-in state, progress and alert dialogs, sharing,
 * the Play Store page and picking a full-size photo from the camera or the gallery.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request codes of showHQFileUploadOption; callers read the results in onActivityResult.
     */
    public final int RC_HQ_GALLERY = 5001;
    public final int RC_HQ_CAMERA = 5002;
    /**
     * Private because only onRequestPermissionsResult in this class reacts to it.
     */
    private final int RC_HQ_CAMERA_PERMISSION = 5003;

    /**
     * Must equal the authority of a FileProvider declared for the app, or getUriForFile in
     * startHQCamera throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "in.torvarex.thegooddoctor_doctorapp.fileprovider";
    /**
     * Bundle key written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_HQ_IMAGE_PATH = "hq_image_path";
    // grabImage scales the photo down until neither side exceeds this
    private static final int HQ_IMAGE_MAX_SIDE = 1600;

    protected SharedPrefsHelper sharedPrefsHelper;
    protected FirebaseAuth mFirebaseAuth;
    protected FirebaseUser firebaseUser;
    /**
     * True only between onResume and onPause.
     */
    protected boolean activityInFront;

    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private ProgressDialog mProgressDialog;
    /**
     * Set by each camera launch and never cleared, so grabImage keeps returning the last capture
     * until another launch replaces it. The gallery path leaves it untouched.
     */
    private File mHQImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and blanks the screen in the recent-apps view; it is set
        // before any subclass content is shown.
        if (Config.screenShotDisabled) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Restores the pending capture path so grabImage still finds the photo after the activity
        // was recreated while the camera was open.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_HQ_IMAGE_PATH) != null) {
            mHQImageFile = new File(savedInstanceState.getString(STATE_HQ_IMAGE_PATH));
        }

        mFirebaseAuth = FirebaseAuth.getInstance();
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Written before the hooks run, so overrides can read firebaseUser.
                firebaseUser = user;
                if (user != null) {
                    onFirebaseSignIn(firebaseAuth);
                } else {
                    onFirebaseSignout(firebaseAuth);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Firebase calls the listener once right after it is added, so the sign-in hooks run again
        // each time the screen becomes visible.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing it here keeps callbacks from reaching a stopped screen and drops the listener's
        // reference to this activity.
        mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityInFront = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a still-showing dialog from outliving its window when the
        // activity is destroyed.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may take long enough for this activity to be recreated.
        if (mHQImageFile != null) {
            outState.putString(STATE_HQ_IMAGE_PATH, mHQImageFile.getAbsolutePath());
        }
    }

    /**
     * Called when a Firebase user is signed in; firebaseUser is already set.
     */
    public void onFirebaseSignIn(FirebaseAuth firebaseAuth) {
    }

    /**
     * Called when no Firebase user is signed in.
     */
    public void onFirebaseSignout(FirebaseAuth firebaseAuth) {
    }

    /**
     * A modal progress dialog with the message; a second call only changes the message.
     */
    public void showProgressDialog(String message) {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the call is dropped instead.
        if (isFinishing()) {
            return;
        }
        // Built once and reused, so repeated calls update one dialog instead of stacking new ones.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    /**
     * Safe to call when no dialog is showing.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showBasicAlertDialog(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Closes the screen once the dialog goes away, by OK, back or a tap outside.
     */
    public void showAlertDialogAndFinishActivity(String message) {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        // A dismiss listener rather than a button listener, so every way of closing the dialog
        // finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * A dialog that cannot be closed: its button opens the Play Store page and the dialog stays.
     */
    public void showCompulsoryUpdateDialog(String message) {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Update required")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update", null)
                .create();
        // setCancelable(false) blocks the back key; this also blocks taps outside the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show() so that the click does not dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPlayStorePage();
            }
        });
    }

    /**
     * Opens this app in the Play Store app, or on the Play website when the store is missing.
     */
    public void launchPlayStorePage() {
        String packageName = getPackageName();
        try {
            // The market: scheme opens the store app; ActivityNotFoundException means no app
            // handles it, so the web page is used.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void shareOnOtherApps(String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown on every call, even when the user has a default app for sharing
        // text.
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lets the user take a full-size photo (result RC_HQ_CAMERA, read it with grabImage()) or
     * pick an image (result RC_HQ_GALLERY, the image's Uri in the result's data).
     */
    public void showHQFileUploadOption() {
        // Index 2, Cancel, matches neither branch below and only dismisses the dialog.
        final String[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        new AlertDialog.Builder(this)
                .setTitle("Select Photo")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The camera starts only with the permission granted, either now or
                            // later in onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                startHQCamera();
                            } else {
                                ActivityCompat.requestPermissions(BaseActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, RC_HQ_CAMERA_PERMISSION);
                            }
                        } else if (which == 1) {
                            startGalleryPicker();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_HQ_CAMERA_PERMISSION) {
            // An empty result array, as after an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startHQCamera();
            } else {
                showBasicAlertDialog("Camera permission is needed to take a photo. You can choose one from the gallery instead.");
            }
        }
    }

    private void startHQCamera() {
        // getExternalFilesDir returns null when shared storage is unavailable. The FileProvider
        // paths must cover whichever directory is used.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The timestamp gives each capture its own file; this class never deletes earlier ones.
        mHQImageFile = new File(dir, "hq_capture_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, mHQImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the full-size photo into the file through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The photo lands in mHQImageFile, not in the result intent, which is why callers use
            // grabImage.
            startActivityForResult(intent, RC_HQ_CAMERA);
        } catch (ActivityNotFoundException e) {
            showBasicAlertDialog("No camera app found. Please choose the image from the gallery.");
        }
    }

    private void startGalleryPicker() {
        // The picked image comes back as a Uri in the result's data; nothing is copied locally.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, RC_HQ_GALLERY);
        } catch (ActivityNotFoundException e) {
            showBasicAlertDialog("No app found to pick an image.");
        }
    }

    /**
     * The photo taken through showHQFileUploadOption, scaled down when large, or null when there
     * is none or it cannot be read.
     */
    public Bitmap grabImage() {
        // The file can be missing, for example when the user backed out of the camera before it
        // wrote anything.
        if (mHQImageFile == null || !mHQImageFile.exists()) {
            return null;
        }
        String path = mHQImageFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions into outWidth and outHeight without allocating
        // pixels. An unreadable file leaves them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Powers of two match how the decoder applies inSampleSize. For 4000×3000, a size of 1
        // gives 4000 and 2 gives 2000, both over 1600. A size of 4 gives 1000×750 and stops the
        // loop.
        while (options.outWidth / sampleSize > HQ_IMAGE_MAX_SIDE || options.outHeight / sampleSize > HQ_IMAGE_MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options so inJustDecodeBounds is false and this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
