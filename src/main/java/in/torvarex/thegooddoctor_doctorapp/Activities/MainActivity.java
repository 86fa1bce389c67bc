/*
 * Hosts the doctor's main screen: a navigation drawer plus a bottom tab bar that swaps fragments
 * in one frame, and the code that signs the doctor into Firebase and keeps the backend in step.
 * onCreate reads the cached Doctor from shared preferences, shows the chat list, and starts
 * profile, version and device requests. Their replies all come back through requestCompleted or
 * requestEndedWithError, which tell them apart by the RC_ constants. A Firebase sign-out starts a
 * custom-token fetch and then signInWithCustomToken. On sign-in the cached doctor is merged into
 * Firestore, the FCM token is registered and the doctor's chat rooms are loaded into viewModels,
 * which the chat list fragment displays.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import de.hdodenhof.circleimageview.CircleImageView;

import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.Fragments.BotListFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.ChatListFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.DoctorFeedFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.PatientListFragment;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Consts;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.PermissionHelper;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.OldChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        NetworkResourceUtil.NetworkRequestResponseListener, NavigationView.OnNavigationItemSelectedListener {


    /**
     * Request codes are passed with each network call and compared in requestCompleted and
     * requestEndedWithError to route the reply, so each value must stay distinct.
     */
    final private int RC_SIGN_IN = 100;
    final private int RC_GET_FB_TOKEN = 200;
    final private int RC_SAVE_FCM_TOKEN = 300;
    final private int RC_PROFILE_REQUEST = 400;
    final private int RC_MIN_VERSION_REQUEST = 500;
    final private int RC_UPDATE_DEVICE_ID_API = 600;
    /**
     * Request code handed to PermissionHelper when asking for the video call permissions.
     */
    final private int PERMISSION_VIDEO_CALL = 99;

    String TAG = "MainActivity";

    private FirebaseFirestore mFirebaseFirestore;
    /**
     * Collection handles are built once in onCreate and reused by the sign-in, profile and chat
     * loading callbacks.
     */
    private CollectionReference mDoctorReference;
    private CollectionReference mChatRoomsReference;
    private CollectionReference mUserDataReferece;

    /**
     * Holds the token sent by saveFCMTokenOnServer so that the RC_SAVE_FCM_TOKEN reply can store
     * that same value once the server accepts it.
     */
    String fcmToken;

    /**
     * Null until a doctor is found in shared preferences or the profile reply is parsed; the share
     * text, Freshchat setup, nav header and chat query all check or depend on it.
     */
    private Doctor mDoctor;

    private RecyclerViewAdapter mAdapter;

    /**
     * Chat rows built by loadChats. The list is replaced rather than cleared, so the fragment only
     * sees new rows through updateViewModels.
     */
    ArrayList<ViewModel> viewModels = new ArrayList<>();

    BotListFragment mBotListFragment;
    ChatListFragment mChatListFragment;
    DoctorFeedFragment mDoctorFeedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                // Looked up here only to attach this activity as the drawer item listener.
                NavigationView navigationView = findViewById(R.id.nav_view);

        // Registering the toggle as the drawer listener and syncing it keeps the toolbar's drawer
        // icon in step with the drawer's open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // initialize database
        mFirebaseFirestore = FirebaseFirestore.getInstance();
        mDoctorReference = mFirebaseFirestore.collection(Consts.FB_DOCTORS_KEY);
        mChatRoomsReference = mFirebaseFirestore.collection(Consts.FB_CHAT_ROOMS_KEY);
        mUserDataReferece = mFirebaseFirestore.collection(Consts.FB_USERS_KEY);


        // With a cached doctor the crash reports are tagged and the drawer header is filled at
        // once, before the profile request answers.
        if (sharedPrefsHelper.hasDoctor()) {
            mDoctor = sharedPrefsHelper.getDoctor();

            Crashlytics.setUserName(mDoctor.getFullName());
            Crashlytics.setUserEmail(mDoctor.getEmail());
            Crashlytics.setUserIdentifier(mDoctor.getPhone());

            updateNavigationBar();
        }

        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_main_activity);

        setBottomNavigationClickListener();

        //Start first tab - home tab
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The chat list gets the current viewModels list, which is still empty at this point;
        // loadChats later pushes a new list to it.
        mChatListFragment = ChatListFragment.getInstance(this, viewModels);
        mBotListFragment = BotListFragment.getInstance(this);

        transaction.replace(R.id.frame_layout, mChatListFragment);
        transaction.commit();

        // These requests answer asynchronously through requestCompleted; the profile reply
        // refreshes mDoctor and the versions reply stores the minimum supported version.
        makeProfileRequest();
        checkMinSupportedVersion();
        setupFreshChat();

        // 35 is this build's version code
        if(35 < sharedPrefsHelper.getMinSupportedVersion()) {
            String message = "This app version is no longer supported. Please update the app from play store";
            showCompulsoryUpdateDialog(message);
            return;
        }

        PermissionHelper.mayRequestVideoCallPermission(MainActivity.this, PERMISSION_VIDEO_CALL);

        checkIfNeedToShowTnCSnackBar();
        startAppUpdater();
        sendOneSignalAppIdToBackend();
    }

    /**
     * Posts the push subscription user id as device_id. No branch in requestCompleted reads the
     * reply to RC_UPDATE_DEVICE_ID_API.
     */
    private void sendOneSignalAppIdToBackend() {

        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();

        HashMap<String, String> data = new HashMap<>();
        data.put("device_id", status.getSubscriptionStatus().getUserId());

        NetworkResourceUtil.makePostRequest(this, "https://app.backend.example/api/v1/accounts/device/", RC_UPDATE_DEVICE_ID_API, this, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the terms reminder only after the terms were accepted. If they were not, onResume
     * opens the terms screen instead.
     */
    private void checkIfNeedToShowTnCSnackBar() {

        if(!sharedPrefsHelper.areTermsOfUseAccepted()) {
            return;
        }

        long currentTime = new Date().getTime();
        long previousTime = sharedPrefsHelper.getTermsOfUseTimestamp();
        // Time since the reminder was last shown. For example, a stored timestamp eight days old
        // gives about 691,200,000 ms, above the week's 604,800,000 ms, so the snackbar shows and
        // the timestamp is reset to now.
        long diff = currentTime - previousTime;

        // one week in milliseconds
        if(diff > DateUtils.WEEK_IN_MILLIS) {

            SpannableString s = new SpannableString("By continuing to use the app you agree to the terms and conditions");
            // Underlines the last 20 characters, which are exactly "terms and conditions".
            s.setSpan(new UnderlineSpan(), s.length() - 20, s.length(), 0);

            Snackbar snackbar = Snackbar. make(findViewById(R.id.container), s, Snackbar.LENGTH_INDEFINITE);

            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));

            View snackBarView = snackbar.getView();
            // Tapping the message text opens the terms screen, while the OK action only dismisses
            // the indefinite snackbar.
            TextView tv =  snackBarView.findViewById(R.id.snackbar_text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, TermsOfUseActivity.class);
                    startActivity(intent);
                }
            });

            snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.dirty_yellow) );

            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });

            snackbar.show();
            // Stamping the time right after showing means the reminder appears again only once
            // another full week has passed.
            sharedPrefsHelper.setTermsOfUseTimestamp();
        }
    }

    private void setupFreshChat() {

        // The SDK is initialised before any user data is set, since the user and property calls
        // below go through the same Freshchat instance.
        FreshchatConfig freshchatConfig=new FreshchatConfig("YOUR_FRESHCHAT_APP_ID","YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(false);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        // On a first start no doctor is cached yet; the user is then named on the next start.
        if (mDoctor != null) {
            FreshchatUser user= Freshchat.getInstance(getApplicationContext()).getUser();

            user.setFirstName(mDoctor.getFirstName());
            user.setLastName(mDoctor.getLastName());

            Freshchat.getInstance(getApplicationContext()).setUser(user);

            Map<String,String> userProperties=new HashMap<>();
            userProperties.put("userType", "Doctor");
            // Properties let support staff see that the chat comes from a doctor and what phone
            // number the doctor uses.
            userProperties.put("phone", mDoctor.getPhone());
            //method to assign the user properties
            Freshchat.getInstance(getApplicationContext()).setUserProperties(userProperties);
        }

        // Chat notifications use the launcher icon, make a sound, have high priority and return to
        // this activity when the conversation is closed.
        FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(R.mipmap.ic_launcher)
                .launchActivityOnFinish(MainActivity.class.getName())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);

    }

    /**
     * Fills the first drawer header with the doctor's full name and loads the photo with Glide
     * only when the photo string is non-empty. It runs both from onCreate and after each profile
     * reply.
     */
    private void updateNavigationBar() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);

        if(mDoctor != null) {

            TextView userName = headerLayout.findViewById(R.id.userName);
            userName.setText(mDoctor.getFullName());

            if(mDoctor.getPhoto() != null && mDoctor.getPhoto().length() > 0) {
                CircleImageView userImage = headerLayout.findViewById(R.id.imageView);
                Glide.with(this).load(mDoctor.getPhoto()).into(userImage);
            }
        }

    }



    /**
     * A back press closes an open drawer first and only leaves the activity when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Runs the update check each time onCreate gets past the minimum version check.
     */
    private void startAppUpdater() {
        new AppUpdater(this)
                .setButtonDoNotShowAgain(null)
                .start();
    }


    // Overriding Navigation Drawer Listener
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Logout signs out of Firebase, wipes all stored prefs and starts the login screen. The
        // new-task and clear-task flags empty the back stack so Back cannot return here.
        if (id == R.id.nav_logout) {
            AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_sign_out_clicked);

            //Logout User

            FirebaseAuth.getInstance().signOut();
            sharedPrefsHelper.clearAllData();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_help) {
            AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_help_clicked);
            Freshchat.showConversations(this.getApplicationContext());
        }else if (id == R.id.nav_rate) {
            AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_rate_us_clicked);
            launchPlayStorePage();
        }  else if (id == R.id.nav_share) {

            AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_share_clicked);

            String shareText;

            // The clinic code is put in the text only when the doctor has a non-empty referral
            // code; otherwise a generic invitation with the same download link is shared.
            if(mDoctor != null && mDoctor.getReferralCode() != null && mDoctor.getReferralCode().length() > 0) {

                shareText = "Hello, download The Good Doctor App and stay connected " +
                        "with me using my clinic code: " + mDoctor.getReferralCode() +
                        ", Download link: " +
                        "https://play.google.com/store/apps/details?id=in.torvarex.thegooddoctor_patientapp";
            } else {
                shareText = "Hello, download The Good Doctor App and stay connected " +
                        "with me. Download link: " +
                        "https://play.google.com/store/apps/details?id=in.torvarex.thegooddoctor_patientapp";
            }
            shareOnOtherApps(shareText);


        } else if (id == R.id.nav_tnc) {
            AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_terms_of_use_clicked);
            Intent intent = new Intent(this, TermsOfUseActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_clinics) {
            Intent intent = new Intent(this, HospitalListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_payments) {
            Intent intent = new Intent(this, PaymentListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        }

        // Every drawer item closes the drawer, including items that start another screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    /**
     * The patients and feed tabs build a new fragment on each selection, while the bots and home
     * tabs reuse the fragments made in onCreate.
     */
    private void setBottomNavigationClickListener() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment = null;

                switch (item.getItemId()) {
                    case R.id.tab_patients:
                        fragment = PatientListFragment.getInstance();
                        break;
                    case R.id.tab_bots:
                        fragment = mBotListFragment;
                        break;
                    case R.id.tab_feed:
                        mDoctorFeedFragment = DoctorFeedFragment.getInstance(MainActivity.this);
                        fragment = mDoctorFeedFragment;
                        break;
                    case R.id.tab_home:

                        if(mChatListFragment == null) mChatListFragment = ChatListFragment.getInstance(MainActivity.this, viewModels);

                        // Pushes the latest chat rows when the home tab is reselected, because
                        // loadChats may have replaced viewModels after this fragment was created.
                        // An empty list is not pushed.
                        if(viewModels.size() > 0) {
                            mChatListFragment.updateViewModels(viewModels);
                        }

                        fragment = mChatListFragment;

                        break;
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();


                return true;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Runs on every resume, so until the terms are accepted the terms screen with its accept
     * buttons opens again each time the user comes back here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!sharedPrefsHelper.areTermsOfUseAccepted()) {
            Intent intent = new Intent(this, TermsOfUseActivity.class);
            intent.putExtra("showButtons", true);
            startActivity(intent);
        }

    }

    /**
     * firebaseUser is inherited from BaseActivity. The cached doctor is synced first, and then
     * that doctor's chat rooms are queried.
     */
    @Override
    public void onFirebaseSignIn(FirebaseAuth firebaseAuth) {
        super.onFirebaseSignIn(firebaseAuth);

        onSignedInInitialize(firebaseUser);
        loadChats();
    }

    /**
     * Losing the Firebase session starts the custom-token flow: fetch a token from the backend,
     * then sign in with it.
     */
    @Override
    public void onFirebaseSignout(FirebaseAuth firebaseAuth) {
        super.onFirebaseSignout(firebaseAuth);

        requestFirebaseTokenFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MyApp", "inside onActivityResult MainActivity, requestCode: " + requestCode);

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {

            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Writes to Firestore only when the signed-in uid matches the cached doctor's username. The
     * merge keeps document fields that the Doctor object does not set.
     */
    private void onSignedInInitialize(FirebaseUser user) {

        if(SharedPrefsHelper.getInstance().hasDoctor()) {
            mDoctor = SharedPrefsHelper.getInstance().getDoctor();

            if(user.getUid().equals(mDoctor.getUsername())) {
                mDoctorReference.document(mDoctor.getUsername()).set(mDoctor, SetOptions.merge());
                saveFCMTokenOnServer();
            }
        }
    }

    /**
     * Shown only while the activity is in front. Try again repeats the whole token fetch, and
     * Cancel leaves the doctor signed out.
     */
    private void showTryAgainFirebaseLoginDialog() {

        if(activityInFront) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.msg_firebase_login_try_again))
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestFirebaseTokenFromServer();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = dlgAlert.create();
            dialog.show();
        }
    }

    /**
     * The progress dialog stays up until the token sign-in succeeds or the fetch fails. The reply
     * arrives in requestCompleted under RC_GET_FB_TOKEN.
     */
    private void requestFirebaseTokenFromServer() {

        Log.d("MyApp", "requestFirebaseTokenFromServer");

        showProgressDialog(R.string.dlg_setting_up_chat_service);

        String url = "https://app.backend.example/api/gd_doctors/firebase_token/";
        NetworkResourceUtil.makeGetRequest(this, url, RC_GET_FB_TOKEN, this);
    }

    /**
     * Signs in with the backend-issued custom token. On success only the progress dialog is hidden
     * here; on failure a toast appears and the retry dialog is offered.
     */
    private void loginOnFirebase(String firebaseToken) {

        mFirebaseAuth.signInWithCustomToken(firebaseToken)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCustomToken:success");

                            hideProgressDialog();

                            FirebaseUser user = mFirebaseAuth.getCurrentUser();

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                            Toast.makeText(MainActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                            showTryAgainFirebaseLoginDialog();
                        }

                    }
                });
    }

    /**
     * Queries chat rooms whose members map has this doctor's username set to true. Each document
     * becomes an OldChatRoom wrapped in a ViewModel, and the new list replaces viewModels and is
     * pushed to the chat fragment if one exists.
     */
    private void loadChats() {

        if(mDoctor != null) {

            Log.d("MyApp", "Inside loadChats");

            // Query the chat rooms this doctor is a member of
            String member = "members." + mDoctor.getUsername();
            mChatRoomsReference.whereEqualTo(member, true).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {

                    Log.d("MyApp", "Inside onComplete");

                    if (task.isSuccessful()) {

                        Log.d("MyApp", "Inside task.isSuccessful");

                        viewModels = new ArrayList<>();

                        for (DocumentSnapshot document : task.getResult()) {
                            OldChatRoom chatRoom = document.toObject(OldChatRoom.class);
                            ViewModel viewModel = new ViewModel();
                            viewModel.setViewAsOldChatRoom(chatRoom);

                            viewModels.add(viewModel);
                        }

                        Log.d("MyApp", "showchats viewmodel length: " + viewModels.size());

                        if (mChatListFragment != null)
                            mChatListFragment.updateViewModels(viewModels);

                    } else {
                        Log.d("MyApp", "Error getting documents: ", task.getException());
                    }

                }
            });

        }

    }

    /**
     * Registers the FCM token only when it is non-null, non-empty and different from the token
     * last saved after a successful reply, so an unchanged token is not sent again. It needs
     * mDoctor set, which onSignedInInitialize ensures before calling it.
     */
    private void saveFCMTokenOnServer() {

        fcmToken = FirebaseInstanceId.getInstance().getToken();

        //Token should not be null
        //Previous saved FCM token should not be same as this one
        if(fcmToken != null && !sharedPrefsHelper.getFcmRegistrationToken().equals(fcmToken)) {

            //Check if token is empty
            if(fcmToken.length() > 0) {

                HashMap<String, String> data = new HashMap<>();
                data.put("registration_id", fcmToken);
                data.put("type", "android");
                data.put("name", mDoctor.getFullName());
                data.put("user_type", "doctor");

                //Set data also on Firebase cloud
                mUserDataReferece.document(mDoctor.getUsername()).set(data, SetOptions.merge());

                NetworkResourceUtil.makePostRequest(this, "https://app.backend.example/api/gd_doctors/fcm_device_register/", RC_SAVE_FCM_TOKEN, this, data);

            }

        }



    }

    private void makeProfileRequest() {

        String url = "https://app.backend.example/api/gd_doctors/profile/";

        NetworkResourceUtil.makeGetRequest(this, url, RC_PROFILE_REQUEST, this);
    }

    private void checkMinSupportedVersion() {
        NetworkResourceUtil.makeGetRequest(this, "https://app.backend.example/api/versions/", RC_MIN_VERSION_REQUEST, this);
    }

    @Override
    public void requestStarted() {

    }

    /**
     * Routes each reply by request code. The token reply is expected as success true with
     * data.token, the profile reply as a data object holding the doctor, and the versions reply as
     * data.tgd_doctor_app.android.minimum_version.
     */
    @Override
    public void requestCompleted(int requestCode, String response) {
        Log.d("MyApp", "requestCompleted. Response: " + response);

        try {
            if(requestCode == RC_GET_FB_TOKEN) {
                JSONObject jsonObject = new JSONObject(response);

                // All three keys must be present and success must be true; anything else falls
                // through to the error path below.
                if(jsonObject.has("success") && jsonObject.getBoolean("success") && jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    if(data.has("token")) {
                        String firebaseToken = data.getString("token");
                        loginOnFirebase(firebaseToken);
                        return;
                    }
                }
                // A reply without a token is handled as a failed request.
                requestEndedWithError(requestCode, null);
            } else if(requestCode == RC_SAVE_FCM_TOKEN) {
                JSONObject jsonObject = new JSONObject(response);

                if(jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    // Saves fcmToken only after the server confirms, so a failed registration is
                    // retried on the next sign-in.
                    sharedPrefsHelper.saveFCMRegistrationToken(fcmToken);
                }
            } else if(requestCode == RC_PROFILE_REQUEST) {
                hideProgressDialog();

                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject("data");

                // Only the presence of success is checked, not its value. The parsed doctor then
                // replaces mDoctor, the cache, the drawer header and the Firestore doctor
                // document.
                if(jsonObject.has("success")) {
                    String doctorJson = dataObject.toString();
                    mDoctor = new Gson().fromJson(doctorJson, Doctor.class);
                    SharedPrefsHelper.getInstance().saveDoctor(mDoctor);
                    updateNavigationBar();
                    //Update data also on firebase
                    mDoctorReference.document(mDoctor.getUsername()).set(mDoctor, SetOptions.merge());

                } else if(jsonObject.has("error")) {
                    JSONObject errorObject = jsonObject.getJSONObject("error");

                    if(errorObject.has("message")) {
                    }

                }
            } else if(requestCode == RC_MIN_VERSION_REQUEST) {
                JSONObject jsonObject = new JSONObject(response);

                if(jsonObject.has("success") && jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    JSONObject torvarexDoctorApp = data.getJSONObject("tgd_doctor_app");
                    JSONObject androidObject = torvarexDoctorApp.getJSONObject("android");

                    int minVersionCode = androidObject.getInt("minimum_version");

                    // The stored minimum is compared with the build version in the next onCreate.
                    sharedPrefsHelper.saveMinSupportedVersion(minVersionCode);
                }
            }
        } catch (JSONException e) {
            // A reply that does not parse changes no state. The request simply has no effect,
            // except that a token fetch fails as a failed request does.
            e.printStackTrace();
            if(requestCode == RC_GET_FB_TOKEN) requestEndedWithError(requestCode, null);
        }
    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }

    /**
     * Only a failed token fetch needs handling here: the progress dialog is hidden and the retry
     * dialog is offered. Errors from other requests are ignored.
     */
    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        if(requestCode == RC_GET_FB_TOKEN) {
            hideProgressDialog();
            showTryAgainFirebaseLoginDialog();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Returns null until a doctor has been cached or parsed from the profile reply.
     */
    public Doctor getDoctor() {
        return mDoctor;
    }

}
