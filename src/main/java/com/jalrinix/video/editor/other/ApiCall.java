/*
 * Wraps one app-wide Volley RequestQueue and offers static helpers that build form, multipart, GET
 * and JSON requests and queue them. Each helper logs the URL, sets the same retry policy and
 * enqueues through getInstance, so the first call creates the singleton and its queue from the
 * application context. The form and multipart helpers add the Const.api_version entry to the
 * caller's parameter map before sending. All helpers except makePostMulti1 return at once and
 * report through the given listeners; makePostMulti1 waits on a RequestFuture and returns the
 * response itself.
 */
package com.jalrinix.video.editor.other;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.dto.DataPart;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ApiCall {
    /**
     * Lazily created by getInstance and then reused for every static helper call.
     */
    private static ApiCall mInstance;
    private RequestQueue mRequestQueue;
    /**
     * Static, so each constructor call replaces it for every instance; it holds the application
     * context, not the context that was passed in.
     */
    private static Context mCtx;

    public ApiCall(Context context) {
        mCtx = context.getApplicationContext();
        // The queue is built here, so mCtx must already be set by the line above.
        mRequestQueue = getRequestQueue();

    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two queues; the
     * context only matters on the first call.
     */
    public static synchronized ApiCall getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiCall(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }


    //Post method
    public static void makePost(Context context, final String url, final String morePath, final Map<String, String> parameters,
                                Response.Listener<String> response, Response.ErrorListener errorResponse) {
        System.out.println("api_get_call-----------" + url + morePath);
        System.out.println("api_get_call-----------" + parameters);
        // This mutates the caller's map, so the caller's map keeps the extra entry afterwards, and
        // a null map throws before anything is queued.
        parameters.put(Const.api_version,Const.api_secrate);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url + morePath, response, errorResponse) {


            @Override
            protected Map<String, String> getParams() {


                // The same map object is returned, not a copy, so Volley encodes whatever it holds
                // when the body is built.
                return parameters;
            }

        };
        // Volley waits 300000 ms (five minutes) for the first attempt and allows one retry; with
        // multiplier 1.0 the retry timeout grows by 300000 ms to 600000 ms.
        jsonObjReq.setRetryPolicy(new
                DefaultRetryPolicy(300000, 1, 1.0f));
        ApiCall.getInstance(context).addToRequestQueue(jsonObjReq);

    }
    /**
     * Multipart upload: text fields come from parameters and file parts from parts, both read by
     * VolleyMultipartRequest when it builds the body.
     */
    public static void makePostMulti(Context context, final String url, final String morePath, final Map<String, String> parameters,final Map<String, DataPart> parts,
                                     Response.Listener<NetworkResponse> response, Response.ErrorListener errorResponse) {

            System.out.println("api_get_call-----------" + url + morePath);
            System.out.println("api_get_call-----------" + parameters);
        parameters.put(Const.api_version, Const.api_secrate);

        VolleyMultipartRequest jsonObjReq = new VolleyMultipartRequest(Request.Method.POST,
            url + morePath, response, errorResponse,null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return parameters;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                return parts;
            }
        };
            jsonObjReq.setRetryPolicy(new
                    DefaultRetryPolicy(300000, 1, 1.0f));
            ApiCall.getInstance(context).addToRequestQueue(jsonObjReq);
    }


    // Blocks until the response arrives; returns null if the request fails or is interrupted.
    public static NetworkResponse makePostMulti1(Context context, final String url, final String morePath, final Map<String, String> parameters,
                                     final Map<String, DataPart> parts) {

        System.out.println("api_get_call-----------" + url + morePath);
        System.out.println("api_get_call-----------" + parameters);
        RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
            parameters.put(Const.api_version, Const.api_secrate);

        // Listeners are null and the future is passed instead, so the result is available only
        // through future.get below.
        VolleyMultipartRequest jsonObjReq = new VolleyMultipartRequest(Request.Method.POST,
                url + morePath, null, null,future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return parameters;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                return parts;
            }
        };
        jsonObjReq.setRetryPolicy(new
                DefaultRetryPolicy(300000, 1, 1.0f));
        ApiCall.getInstance(context).addToRequestQueue(jsonObjReq);
        try {
            // get() has no time limit, so the calling thread stays blocked until the future
            // completes or the thread is interrupted.
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }
    /**
     * Despite the name this is built and queued the same way as makePostMulti and does not wait;
     * the outcome arrives through the listeners.
     */
    public static void makePostMultiSync(Context context, final String url, final String morePath, final Map<String, String> parameters,final Map<String, DataPart> parts,
                                     Response.Listener<NetworkResponse> response, Response.ErrorListener errorResponse) {

        System.out.println("api_get_call-----------" + url + morePath);
        System.out.println("api_get_call-----------" + parameters);
        parameters.put(Const.api_version, Const.api_secrate);

        VolleyMultipartRequest jsonObjReq = new VolleyMultipartRequest(Request.Method.POST,
                url + morePath, response, errorResponse,null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return parameters;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                return parts;
            }
        };
        jsonObjReq.setRetryPolicy(new
                DefaultRetryPolicy(300000, 1, 1.0f));
        ApiCall.getInstance(context).addToRequestQueue(jsonObjReq);
    }


    public static void makeGET1(Context context, final String urlMain, Response.Listener<String> response, Response.ErrorListener errorResponse) {
        System.out.println("api_get_call-----------" + urlMain);

        // Only spaces are encoded, so "a b.mp4" becomes "a%20b.mp4" while other reserved
        // characters pass through unchanged.
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, urlMain.replaceAll(" ", "%20"), response, errorResponse) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("charset", "utf-8");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                // A GET sends no body, so this content type has no body to describe.
                return "application/json; charset=utf-8";
            }

        };
        jsonObjReq.setRetryPolicy(new
                DefaultRetryPolicy(300000, 1, 1.0f));
        ApiCall.getInstance(context).addToRequestQueue(jsonObjReq);
    }



//    json request
    public static void makePostData(Context ctx, String url, JSONObject jsonBody, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorResponse) {
        System.out.println("api_get_call-----------" + url);
        System.out.println("api_get_call-----------" + jsonBody);


            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    url, jsonBody, listener, errorResponse) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("charset", "utf-8");
                    // The header value is "key=" followed by the noti_key string resource, read
                    // from the passed context each time Volley asks for the headers.
                    headers.put("Authorization","key="+ctx.getString(R.string.noti_key));

                    return headers;
                }
            };

            jsonObjReq.setRetryPolicy(new
                    DefaultRetryPolicy(300000, 1, 1.0f));
            // Only ctx is used for the singleton here, so on a first call it also decides which
            // application context the queue is created from.
            ApiCall.getInstance(ctx).addToRequestQueue(jsonObjReq);

        }

}
