/*
 * Wraps the app's HTTP API as Volley requests and forwards the parsed results to screen code
 * through the interfaces in Z1ServiceCallback. A caller builds an instance with a Fragment or a
 * Context; the constructor keeps a reference to it for each callback interface it implements. Each
 * public method builds a JSON body and/or AUTH_ID and AUTH_KEY headers, adds the request to the
 * queue and returns at once. The success listeners run later, turn the JSON into Strings, User,
 * Video or Package objects with Gson, and send an "error" field in the response to onError or
 * onNoAuthentication. One shared error listener reports transport failures to every stored
 * callback, so a single instance can queue several calls.
 */
package com.rentalor.app.api;

import android.app.Fragment;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ek.utils.JsonArrayRequest;
import com.google.gson.Gson;
import com.rentalor.app.api.Z1ServiceCallback.AddOrderCallback;
import com.rentalor.app.api.Z1ServiceCallback.ForgotPasswordCallback;
import com.rentalor.app.api.Z1ServiceCallback.LoggedInCallback;
import com.rentalor.app.api.Z1ServiceCallback.PackageCallback;
import com.rentalor.app.api.Z1ServiceCallback.RegisterCallback;
import com.rentalor.app.api.Z1ServiceCallback.TVByYearCallback;
import com.rentalor.app.api.Z1ServiceCallback.TVYearsCallback;
import com.rentalor.app.api.Z1ServiceCallback.UpdateOrderCallback;
import com.rentalor.app.api.Z1ServiceCallback.UpdateProfileCallback;
import com.rentalor.app.data.User;
import com.rentalor.app.data.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Z1Service {

    /**
     * Queue supplied by the caller; every request is added here, so the requests run on that
     * queue's threads and cache.
     */
    private RequestQueue mRequestQueue;
    /**
     * Sets a 60000 ms timeout, 0 retries and a backoff multiplier of 1, so a POST that times out
     * reaches the error listener instead of being sent again. Only the requests that call
     * setRetryPolicy use it. The year, video list, package and logout requests keep the queue's
     * default policy.
     */
    DefaultRetryPolicy mNoRetryPolicy = new DefaultRetryPolicy(60000, 0, 1f);

    /**
     * Each callback stays null unless the constructor's target implements that interface, which is
     * why every listener checks for null before calling it.
     */
    private LoggedInCallback mLoggedInCallback;
    private RegisterCallback mRegisterCallback;
    private TVYearsCallback mTvYearsCallback;
    private UpdateProfileCallback mUpdateProfileCallback;
    private ForgotPasswordCallback mForgotPasswordCallback;
    private TVByYearCallback mTvByYearCallback;
    private PackageCallback mPackageCallback;
    private AddOrderCallback mAddOrderCallback;
    private UpdateOrderCallback mUpdateOrderCallback;

    /**
     * This constructor wires only the years, profile, add-order and update-order callbacks. A
     * Fragment that implements the login, register, forgot-password, video-list or package
     * interfaces gets no result through them.
     */
    public Z1Service(Fragment fragment, RequestQueue requestQueue) {
        mRequestQueue = requestQueue;

        // The checks are independent, so a single fragment that implements several interfaces is
        // stored in several fields.
        if (fragment instanceof TVYearsCallback) {
            mTvYearsCallback = (TVYearsCallback) fragment;
        }

        if (fragment instanceof UpdateProfileCallback) {
            mUpdateProfileCallback = (UpdateProfileCallback) fragment;
        }

        if (fragment instanceof AddOrderCallback) {
            mAddOrderCallback = (AddOrderCallback) fragment;
        }

        if (fragment instanceof UpdateOrderCallback) {
            mUpdateOrderCallback = (UpdateOrderCallback) fragment;
        }
    }

    /**
     * This constructor wires the other five interfaces. The video-list listener reports only to
     * mTvByYearCallback, which only this constructor sets, so video lists reach only a Context
     * that implements TVByYearCallback.
     */
    public Z1Service(Context context, RequestQueue requestQueue) {
        mRequestQueue = requestQueue;

        if (context instanceof LoggedInCallback) {
            mLoggedInCallback = (LoggedInCallback) context;
        }

        if (context instanceof RegisterCallback) {
            mRegisterCallback = (RegisterCallback) context;
        }

        if (context instanceof ForgotPasswordCallback) {
            mForgotPasswordCallback = (ForgotPasswordCallback) context;
        }

        if (context instanceof TVByYearCallback) {
            mTvByYearCallback = (TVByYearCallback) context;
        }

        if (context instanceof PackageCallback) {
            mPackageCallback = (PackageCallback) context;
        }
    }

    /**
     * This method is used to register new user
     * @param name User's name
     * @param mobile User's mobile number
     * @param email User's email
     * @param password User's password
     */
    public void register(String name, String mobile, String email, String password) {
        String mUrl = " https://cms.video-portal.example/api/register";
        JSONObject reqBody = new JSONObject();

        try {
            // The body keys must match the server's field names. The password is sent as given,
            // inside the JSON body.
            reqBody.put("name", name);
            reqBody.put("mobile", mobile);
            reqBody.put("email", email);
            reqBody.put("password", password);

            // Registration results go through isRegisterUserSuccessListener. Failures go through
            // the shared errorListener, which notifies every stored callback.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, reqBody, isRegisterUserSuccessListener(), errorListener());
            request.setRetryPolicy(mNoRetryPolicy);
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to login user into the apps
     * @param email User's email
     * @param password User's password
     */
    public void login(String email, String password) {
        String mUrl = " https://cms.video-portal.example/api/login";
        JSONObject reqBody = new JSONObject();

        try {
            // The credentials are sent in the body because no AUTH_ID or AUTH_KEY exists yet. The
            // member id and key come back in the User that isLoginSuccessful builds.
            reqBody.put("email", email);
            reqBody.put("password", password);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, reqBody, isLoginSuccessful(), errorListener());
            request.setRetryPolicy(mNoRetryPolicy);
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is use to send request password to user's email
     * @param email User's email
     */
    public void forgotPassword(String email) {
        String mUrl = " https://cms.video-portal.example/api/forgot_password";
        JSONObject reqBody = new JSONObject();

        try {
            // Only the email is sent. On success the callback gets no data, just
            // onForgotPasswordSuccess.
            reqBody.put("email", email);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, reqBody, forgotPasswordSuccessful(), errorListener());
            request.setRetryPolicy(mNoRetryPolicy);
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is use to get List of Years for TV content.
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void tvYears(final int memberId, final String authKey) {
        String mUrl = " https://cms.video-portal.example/api/vod_years/tv";

        // A POST with no JSON body. Authentication travels only in the headers that the getHeaders
        // override supplies when Volley builds the request.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, mUrl, null, getTVYearsSuccess(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The int id is turned into its decimal text for the header, so 42 is sent as
                // "42".
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * This method is use to get List of Years for Training
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void trainingYears(final int memberId, final String authKey) {
        String mUrl = " https://cms.video-portal.example/api/vod_years/training";

        // Uses the same years listener as tvYears, so training years also arrive through
        // onGetYear. A caller that asks for both must track which request it made last.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, mUrl, null, getTVYearsSuccess(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * This method is use to update user's information
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     * @param name User's name
     * @param mobile User's mobile number
     * @param email User's email
     * @param password User's password
     */
    public void updateProfile(final int memberId, final String authKey, String name, String mobile, String email, String password) {
        String mUrl = " https://cms.video-portal.example/api/update_profile";
        JSONObject reqBody = new JSONObject();

        try {
            reqBody.put("name", name);
            reqBody.put("mobile", mobile);
            reqBody.put("email", email);
            reqBody.put("password", password);

            // Unlike register, this request also carries the auth headers, and the response goes
            // through isUpdateProfileSuccess, which can report lost authentication.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, reqBody, isUpdateProfileSuccess(), errorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("AUTH_ID", String.valueOf(memberId));
                    params.put("AUTH_KEY", authKey);
                    return params;
                }
            };
            request.setRetryPolicy(mNoRetryPolicy);
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is use to get List of contents by Year TV
     * @param year Content's year
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void tvByYear(String year, final int memberId, final String authKey) {
        // The year is appended to the path as given, so "2017" becomes the last path segment.
        String mUrl = " https://cms.video-portal.example/api/videos/vod/tv/" + year;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, mUrl, null, getVideoListSuccess(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * This method is use to get List of contents by Year Training
     * @param year Content's year
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void trainingByYear(String year, final int memberId, final String authKey) {
        String mUrl = " https://cms.video-portal.example/api/videos/vod/training/" + year;

        // Shares getVideoListSuccess with tvByYear and live, so all three lists arrive through the
        // same onGetVideo.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, mUrl, null, getVideoListSuccess(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * This method is use to get List of contents for Live
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void live(final int memberId, final String authKey) {
        String mUrl = " https://cms.video-portal.example/api/videos/live/live/";

        // No year is used. The live list goes through the same video-list listener as the year
        // queries.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, mUrl, null, getVideoListSuccess(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * This method is use to do get list of available packages
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void packages(final int memberId, final String authKey) {
        String mUrl = " https://cms.video-portal.example/api/packages";

        // No request body is passed. The whole response object is mapped to a Package by
        // getPackagesSuccess.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, getPackagesSuccess(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * This method is use to update order after receiving response
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void updateOrder(final int memberId, final String authKey, String id, String transactionId, final String statusCode, String errorDescription) {
        String mUrl = " https://cms.video-portal.example/api/update_order";
        JSONObject reqBody = new JSONObject();

        try {
            reqBody.put("id", id);
            reqBody.put("transaction_id", transactionId);
            // statusCode is final because updateOrderSuccess captures it. The success callback
            // receives the status code that was sent, not one read from the response.
            reqBody.put("status_code", statusCode);
            reqBody.put("error_desc", errorDescription);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, reqBody, updateOrderSuccess(statusCode), errorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("AUTH_ID", String.valueOf(memberId));
                    params.put("AUTH_KEY", authKey);
                    return params;
                }
            };
            request.setRetryPolicy(mNoRetryPolicy);
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is use to submit order that about to be paid to get the ID.
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     * @param amount Total amount for the order
     */
    public void addOrder(final int memberId, final String authKey, float amount) {
        String mUrl = " https://cms.video-portal.example/api/add_order";
        JSONObject reqBody = new JSONObject();

        try {
            // The amount goes in as a JSON number. memberId is sent both in the body as member_id
            // and in the AUTH_ID header.
            reqBody.put("amount", amount);
            reqBody.put("member_id", memberId);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl, reqBody, addOrderSuccess(), errorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("AUTH_ID", String.valueOf(memberId));
                    params.put("AUTH_KEY", authKey);
                    return params;
                }
            };
            request.setRetryPolicy(mNoRetryPolicy);
            mRequestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is use to log user out
     * @param memberId User's ID
     * @param authKey User's AUTH_KEY
     */
    public void logout(final int memberId, final String authKey) {
        String mUrl = " https://cms.video-portal.example/api/logout";

        // A StringRequest is used and its listener is empty, so the response body is ignored. A
        // failure still reaches errorListener and notifies every stored callback.
        StringRequest request = new StringRequest(Request.Method.POST, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTH_ID", String.valueOf(memberId));
                params.put("AUTH_KEY", authKey);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * On Successful Register Listener
     * @return Result for Register Request
     */
    private Response.Listener<JSONObject> isRegisterUserSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The presence of an "error" key alone marks failure. Any other response,
                    // including an empty object, counts as a successful registration.
                    if (response.has("error")) {
                        if (mRegisterCallback != null) {
                            mRegisterCallback.onError(response.getString("error"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mRegisterCallback != null) {
                    mRegisterCallback.onRegisterSuccess();
                }
            }
        };
    }

    /**
     * On Successful Login Listener
     * @return Result for Login Request
     */
    private Response.Listener<JSONObject> isLoginSuccessful() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When an error is found and a login callback is set, it is reported and the
                    // method returns before Gson parses the response.
                    if (response.has("error")) {
                        if (mLoggedInCallback != null) {
                            mLoggedInCallback.onError(response.getString("error"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // Gson maps the top-level response object onto User. Keys without a matching field
                // are ignored, and fields without a key keep their defaults.
                User user = gson.fromJson(response.toString(), User.class);

                if (mLoggedInCallback != null) {
                    mLoggedInCallback.onLoggedIn(user);
                }
            }
        };
    }

    /**
     * On Successful Forgot Password Listener
     * @return Result for Forgot Password Request
     */
    private Response.Listener<JSONObject> forgotPasswordSuccessful() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same error routing as register: report the server's error text if a callback
                    // is set, otherwise fall through to the success call.
                    if (response.has("error")) {
                        if (mForgotPasswordCallback != null) {
                            mForgotPasswordCallback.onError(response.getString("error"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mForgotPasswordCallback != null) {
                    mForgotPasswordCallback.onForgotPasswordSuccess();
                }
            }
        };
    }

    /**
     * On Successful get list of years Listener
     * @return Result on List of Years
     */
    private Response.Listener<JSONArray> getTVYearsSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    // Each array element is read as a string in order, so ["2016","2017"] becomes
                    // a two-item list. The list is built in full before the callback runs.
                    ArrayList<String> years = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        years.add(jsonArray.getString(i));
                    }

                    if (mTvYearsCallback != null) {
                        mTvYearsCallback.onGetYear(years);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On Successful Update Profile Listener
     * @return Result or Update Profile Request
     */
    private Response.Listener<JSONObject> isUpdateProfileSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("error")) {
                        if (mUpdateProfileCallback != null) {
                            // Only the exact text "No Authentication" selects onNoAuthentication.
                            // Any other error text goes to onError, and both paths return before
                            // parsing.
                            if (response.get("error").equals("No Authentication")) {
                                mUpdateProfileCallback.onNoAuthentication();
                            }else {
                                mUpdateProfileCallback.onError(response.getString("error"));
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // On success the response is read as the updated User, so the callback receives
                // the member's current data.
                User user = gson.fromJson(response.toString(), User.class);

                if (mUpdateProfileCallback != null) {
                    mUpdateProfileCallback.onUpdateProfileSuccess(user);
                }
            }
        };
    }

    /**
     * On Successful get list of videos Listener
     * @return Result on List of Videos
     */
    private Response.Listener<JSONArray> getVideoListSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    // One Gson instance parses every element. If an element is not a JSON object,
                    // the JSONException ends the loop and the callback receives nothing, not a
                    // partial list.
                    Gson gson = new Gson();
                    ArrayList<Video> videos = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Video video = gson.fromJson(jsonArray.getJSONObject(i).toString(), Video.class);
                        videos.add(video);
                    }

                    // Only the TVByYear callback receives videos, whether the request was for TV,
                    // training or live content.
                    if (mTvByYearCallback != null) {
                        mTvByYearCallback.onGetVideo(videos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On Successful get available Package
     * @return Result on List of available packages
     */
    private Response.Listener<JSONObject> getPackagesSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // This listener has no error-key check; any object the server returns is mapped to
                // a Package.
                Gson gson = new Gson();
                // The package class is written out in full because the simple name Package would
                // resolve to java.lang.Package, which is imported implicitly.
                com.rentalor.app.data.Package temp = gson.fromJson(jsonObject.toString(), com.rentalor.app.data.Package.class);
                if (mPackageCallback != null) {
                    mPackageCallback.onGetPackage(temp);
                }
            }
        };
    }

    private Response.Listener<JSONObject> addOrderSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("error")) {
                        // The lost-authentication branch returns even when no callback is set. For
                        // other errors with no callback, control reaches the id check below, which
                        // also needs a callback, so nothing is reported.
                        if (response.get("error").equals("No Authentication")) {
                            if (mAddOrderCallback != null) {
                                mAddOrderCallback.onNoAuthentication();
                            }
                            return;
                        }else {
                            if (mAddOrderCallback != null) {
                                mAddOrderCallback.onError(response.getString("error"));
                                return;
                            }
                        }
                    }

                    if (mAddOrderCallback != null) {
                        // Success is reported only when the response carries an "id". A response
                        // with neither "error" nor "id" triggers no callback.
                        if (response.has("id")) {
                            int orderId = response.getInt("id");
                            mAddOrderCallback.onAddOrderSuccess(orderId);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> updateOrderSuccess(final String statusCode) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("error")) {
                        // Same routing as addOrderSuccess: the exact "No Authentication" text goes
                        // to onNoAuthentication, and any other error text goes to onError.
                        if (response.get("error").equals("No Authentication")) {
                            if (mUpdateOrderCallback != null) {
                                mUpdateOrderCallback.onNoAuthentication();
                            }
                            return;
                        }else {
                            if (mUpdateOrderCallback != null) {
                                mUpdateOrderCallback.onError(response.getString("error"));
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // The update-order response is read as a User, and the callback receives it
                // together with the status code captured when the request was made.
                User user = gson.fromJson(response.toString(), User.class);

                if (mUpdateOrderCallback != null) {
                    mUpdateOrderCallback.onUpdateOrderSuccess(statusCode, user);
                }
            }
        };
    }

    /**
     * This method is use to capture invalid errors that prevent the request to be processed
     * @return Listener that passes the error message to the registered callbacks
     */
    private Response.ErrorListener errorListener() {
        // A new listener is made for each request, but every one reads the same callback fields.
        // Any failed request therefore notifies every stored callback: for example, a Context that
        // implements both login and register has both onError methods called when a login times
        // out.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mLoggedInCallback != null) {
                    // getMessage may be null, for example on a timeout with no message, and the
                    // null is passed on to onError as is.
                    mLoggedInCallback.onError(volleyError.getMessage());
                }

                if (mRegisterCallback != null) {
                    mRegisterCallback.onError(volleyError.getMessage());
                }

                if (mForgotPasswordCallback != null) {
                    mForgotPasswordCallback.onError(volleyError.getMessage());
                }

                if (mUpdateProfileCallback != null) {
                    mUpdateProfileCallback.onError(volleyError.getMessage());
                }

                if (mTvYearsCallback != null) {
                    // A message that contains "JSONException", as in a parse failure wrapped
                    // around a JSONException, is treated as lost authentication. The null check
                    // keeps contains from running on a missing message.
                    if (volleyError.getMessage() != null && volleyError.getMessage().contains("JSONException")) {
                        mTvYearsCallback.onNoAuthentication();
                        // Returning here skips the video-list, package, add-order and update-order
                        // callbacks for this failure.
                        return;
                    }else {
                        mTvYearsCallback.onError(volleyError.getMessage());
                    }
                }

                if (mTvByYearCallback != null) {
                    mTvByYearCallback.onError(volleyError.getMessage());
                }

                if (mPackageCallback != null) {
                    mPackageCallback.onError(volleyError.getMessage());
                }

                if (mAddOrderCallback != null ){
                    mAddOrderCallback.onError(volleyError.getMessage());
                }

                if (mUpdateOrderCallback != null) {
                    mUpdateOrderCallback.onError(volleyError.getMessage());
                }
            }
        };
    }
}
