/*
 * Wraps Volley to send the app's HTTP calls and report back through one listener interface. Most
 * methods call requestStarted, build a request and add it to the shared queue; on completion they
 * call requestCompleted with the body as text or requestEndedWithError with the Volley error, both
 * tagged with the caller's requestCode so one listener can tell several calls apart. Any error
 * carrying HTTP 403 also signs the user out, wipes stored preferences and restarts at the login
 * screen. NetworkAPI holds the server base address and the path of each endpoint, which callers
 * join to it.
 */
package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;

import in.torvarex.thegooddoctor_doctorapp.Activities.LoginActivity;
import in.torvarex.thegooddoctor_doctorapp.Utils.DataPart;
import in.torvarex.thegooddoctor_doctorapp.Utils.VolleyMultipartRequest;
import in.torvarex.thegooddoctor_doctorapp.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkResourceUtil {

    /**
     * requestCode is echoed back unchanged from the call that started the request.
     */
    public interface NetworkRequestResponseListener {
        void requestEndedWithError(int requestCode, VolleyError error);
        void requestCompleted(int requestCode, String response);
        /**
         * Gives the raw response with status code and headers; only the GET without params and the
         * multipart POST call it.
         */
        void requestResponse(NetworkResponse response);
        /**
         * Called before the request is queued; the multipart POST does not call it.
         */
        void requestStarted();
    }

    /**
     * Sends params as a form-encoded body and reports the response body as a string; the 20-second
     * timeout with zero retries means a slow POST is not sent a second time.
     */
    public static void makePostRequest(final Context context, String requestURL, final int requestCode, final NetworkRequestResponseListener listener, final HashMap<String, String> params) {
        listener.requestStarted();
        // Every call shares the application's one RequestQueue and its threads.
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestCompleted(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is told first, so it still hears of a 403 before logout starts a
                // new task.
                listener.requestEndedWithError(requestCode, error);
                NetworkResponse response = error.networkResponse;
                // networkResponse is null when no HTTP response arrived at all, as on a timeout or
                // lost connection, so only a real 403 from the server logs out.
                if (response != null && response.statusCode == 403) {
                    logout(context);
                }
            }
        }){
            @Override
            protected Map<String,String> getParams() {
                // Volley form-encodes this map as the body when the request is sent, so the map's
                // contents at that moment are what goes out.
                return params;
            }
        };
        // 20000 ms timeout and 0 retries; with no retries the backoff multiplier never takes
        // effect.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Same as makePostRequest but sent with the PUT method.
     */
    public static void makePutRequest(final Context context, String requestURL, final int requestCode, final NetworkRequestResponseListener listener, final HashMap<String, String> params) {
        listener.requestStarted();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.PUT, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestCompleted(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestEndedWithError(requestCode, error);
                NetworkResponse response = error.networkResponse;
                if (response != null && response.statusCode == 403) {
                    logout(context);
                }
            }
        }){
            @Override
            protected Map<String,String> getParams() {
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Sends jsonObject as the body and needs a JSON object in reply, or Volley reports a parse
     * error through requestEndedWithError. No retry policy is set, so Volley's default applies,
     * unlike makePostRequest.
     */
    public static void makeJSONPostRequest(final Context context, String requestURL, final int requestCode,
                                           final NetworkRequestResponseListener listener,
                                           JSONObject jsonObject,
                                           final HashMap<String, String> params) {
        listener.requestStarted();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestURL, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The parsed object is turned back into text so the listener gets the same
                        // String form as the other methods.
                        listener.requestCompleted(requestCode, response.toString());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.requestEndedWithError(requestCode, error);
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.statusCode == 403) {
                            logout(context);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mapHeader = new HashMap<>();
                mapHeader.put("Content-Type", "application/json; charset=utf-8");
                return mapHeader;
            }
        };
        //add request
        queue.add(jsonRequest);
    }

    /**
     * GET with no query params and Volley's default retry policy; it also reports the raw response
     * through requestResponse.
     */
    public static void makeGetRequest(final Context context, String requestURL, final int requestCode, final NetworkRequestResponseListener listener) {
        listener.requestStarted();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestCompleted(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestEndedWithError(requestCode, error);
                NetworkResponse response = error.networkResponse;
                if (response != null && response.statusCode == 403) {
                    logout(context);
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(final NetworkResponse response) {
                // Parsing runs on a network thread; the listener hears of the response on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Volley calls parseNetworkResponse only for responses it treats as
                        // success, and this runnable is queued on the main thread before the
                        // parsed result is delivered there, so requestResponse runs before
                        // requestCompleted.
                        listener.requestResponse(response);
                    }
                });
                Log.d("MyApp", "Response: " + response.statusCode);
                return super.parseNetworkResponse(response);
            }

        };
        queue.add(sr);
    }

    /**
     * Uses Volley's default retry policy, unlike POST and PUT. A GET has no body, so params go into
     * the URL's query.
     */
    public static void makeGetRequest(final Context context, String requestURL, final int requestCode, final NetworkRequestResponseListener listener, final HashMap<String, String> params) {
        listener.requestStarted();
        // params must not be null. Example: chatRoomsListAPI with {page=2} becomes
        // /api/v1/chat/rooms/?page=2; appendQueryParameter percent-encodes keys and values, and
        // their order follows the HashMap's iteration order.
        Uri.Builder uri = Uri.parse(requestURL).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        // requestURL is reassigned so the request below is built with the query attached.
        requestURL = uri.build().toString();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestCompleted(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestEndedWithError(requestCode, error);
                NetworkResponse response = error.networkResponse;
                if (response != null && response.statusCode == 403) {
                    logout(context);
                }
            }
        }) {
            @Override
            protected Map<String,String> getParams() {
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mapHeader = new HashMap<>();
                mapHeader.put("Content-Type", "application/x-www-form-urlencoded");
                return mapHeader;
            }
        };
        queue.add(sr);
    }

    /**
     * params become the text fields and byteData the file parts, each keyed by field name. Unlike
     * the other methods, there is no requestStarted call. requestResponse follows requestCompleted.
     */
    public static void makeMultiPartPostRequest(final Context context, String requestURL, final int requestCode, final NetworkRequestResponseListener listener, final HashMap<String, String> params, final HashMap<String, DataPart>byteData) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, requestURL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // new String with no charset decodes with the platform default, which is
                        // UTF-8 on Android.
                        String resultResponse = new String(response.data);
                        listener.requestCompleted(requestCode, resultResponse);
                        listener.requestResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.requestEndedWithError(requestCode, error);
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.statusCode == 403) {
                            logout(context);
                        }
                    }
                }) {

            // Text fields of the multipart body
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            // File parts of the multipart body
            @Override
            protected Map<String, DataPart> getByteData() {
                return byteData;
            }
        };
        // Same 20-second, no-retry policy as makePostRequest, so an upload is not sent a second
        // time on timeout.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Signs out through AuthUI, clears all saved preferences, then opens LoginActivity in a fresh
     * task. NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
     * cannot return to the signed-in screens. context must be an Activity, because it is cast and
     * finished. signOut returns a Task, and the preferences are cleared without waiting for it.
     */
    private static void logout(Context context) {
        AuthUI.getInstance().signOut(context);
        SharedPrefsHelper.getInstance().clearAllData();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
    }
    

    /**
     * Each path below is joined to serverAddress; some end in a query key such as ?page= and take
     * the value appended right after it, for example doctorFeedtAPI plus 3 gives
     * /api/gd_doctors/feed/?page=3.
     */
    public static class NetworkAPI {
        //local
        public static final String ipAddress = "192.168.100.20:8000";
        public static final String cloudServerIPAddress = "app.clinic-server.example";

        public static final String httpsProtocol = "https://";
        public static final String httpProtocol = "http://";

        /**
         * Built once when the class loads, from the https prefix and cloudServerIPAddress only.
         */
        public static final String serverAddress = NetworkResourceUtil.NetworkAPI.httpsProtocol + NetworkResourceUtil.NetworkAPI.cloudServerIPAddress;

        public static final String chatRoomsListAPI = "/api/v1/chat/rooms/";
        public static final String getOrCreateChatRoomAPI = "/api/v1/chat/room/";

        /**
         * Example: chatRoomMessagesAPI(42) returns /api/v1/chat/room/42/messages/.
         */
        public static final String chatRoomMessagesAPI (int roomId){
            return "/api/v1/chat/room/" + roomId + "/messages/";
        }
        public static final String chatRoomSendMessageAPI (int roomId){
            return "/api/v1/chat/room/" + roomId + "/message/";
        }

        public static final String updateRoomAPI (int roomId) {
            return "/api/v1/chat/room/" + roomId + "/";
        }

        public static final String botFetchAPI = "/api/bot/fetch/";
        public static final String botCreateAPI = "/api/bot/create/";

        public static final String patientPendingConsultAPI = "/api/gd_doctors/consults/patients/pending/";

        public static final String patientBotFieldHistoryAPI = "/api/v1/botbuilder/bot_field_response/patient/";

        public static final String botAssignAPI = "/api/bot/assign/";

        /**
         * Ends in ?gd_patient=, so the patient id is appended directly after it.
         */
        public static final String botPatientHistoryAPI = "/api/bot/patient/history/?gd_patient=";

        public static final String updateOneSignalDeviceIdAPI = "/api/v1/accounts/device/";

        public static final String patientDetailsAPI(int patientId) {
            return "/api/v1/gd_patient/patient_details/" + patientId + "/";
        }
        public static final String messagesSeenAPI (int roomId){
            return "/api/v1/chat/room/" + roomId + "/seen/";
        }

        public static final String doctorCreateConsult = "/api/gd_doctors/consults/create/";

        public static final String patientDocumentsAPI = "/api/gd_doctors/patient/reports/?id=";

        public static final String doctorFetchBotAPI = "/api/gd_doctors/bot/fetch/?cid=";

        public static final String doctorPatientsAPI = "/api/gd_doctors/gd_patients/";
        public static final String doctorPatientsAPIV1 = "/api/v1/gd_doctors/gd_patients/";

        public static final String doctorPaymentsAPI = "/api/gd_doctors/gd_payments/";

        public static final String doctorProfileAPI = "/api/gd_doctors/profile/";
        public static final String doctorProfileUpdateAPI = "/api/gd_doctors/update/";
        public static final String doctorHospitalListAPI = "/api/gd_doctors/gd_hospitals/";
        public static final String doctorClinicJoinAPI = "/api/gd_doctors/gd_hospital/join/";
        public static final String doctorClinicCreateAPI = "/api/gd_doctors/gd_hospital/create/";

        public static final String doctorSearchMedsAPI = "/api/gd_doctors/data/search/?medicine=";

        public static final String doctorFCMRegisterAPI = "/api/gd_doctors/fcm_device_register/";

        public static final String doctorLoginAPI = "/api/gd_doctors/login/";
        public static final String doctorRegisterAPI = "/api/gd_doctors/register/";
        public static final String doctorForgotPasswordAPI = "/api/gd_doctors/password_reset/";

        public static final String doctorTokenAPI = "/api/gd_doctors/firebase_token/";

        public static final String doctorFeedtAPI = "/api/gd_doctors/feed/?page=";

        public static final String doctorMinSupportedAppAPI = "/api/versions/";

        public static final String doctorGeneratePrescription = "/api/gd_doctors/prescriptions/generate/";

        public static final String doctorGhostPatientPrescriptionUpload = "/api/gd_doctors/ghost_patients/prescription/upload/";

        public static final String doctorGhostPatientCreateOrUpdateAPI = "/api/gd_doctors/ghost_patient/update/";

    }
}
