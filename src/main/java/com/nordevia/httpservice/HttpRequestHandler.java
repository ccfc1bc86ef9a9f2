package com.nordevia.httpservice;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.nordevia.model.NHDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends JSON requests to the server through one Volley queue. method is a Volley Request.Method.
 * A reply reaches the listener as onSuccess(object, null) or onSuccess(null, array); an error as
 * onError(error, the response body text, the HTTP status), and with no response as a JSON text
 * with a "message" and status 0. A non-empty token goes in the header "Authorization: Bearer".
 */
public class HttpRequestHandler {
    private static RequestQueue requestQueue = null;

    public static void makeJsonObjReq(JSONObject object, String url, int method, SuccessListener listener, String token) {
        send(method, url, object, false, listener, token);
    }

    public static void makeJsonArrayRequestUsingArray(JSONArray array, String url, int method, SuccessListener listener, String token) {
        send(method, url, array, true, listener, token);
    }

    /**
     * Sends an object and reads an array back.
     */
    public static void makeCustomRequest(String url, JSONObject object, SuccessListener listener, int method, String token) {
        send(method, url, object, true, listener, token);
    }

    private static void send(int method, String url, Object body, final boolean arrayReply,
                             final SuccessListener listener, final String token) {
        getRequestQueue().add(new JsonRequest<Object>(method, url, body == null ? null : body.toString(),
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (arrayReply) {
                            listener.onSuccess(null, (JSONArray) response);
                        } else {
                            listener.onSuccess((JSONObject) response, null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            listener.onError(error, new String(response.data), response.statusCode);
                        } else {
                            listener.onError(error, "{\"message\":\"Sorry, we are unable to serve you at this point. Please visit back later.\"}", 0);
                        }
                    }
                }) {
            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                    return Response.success(arrayReply ? new JSONArray(json) : (Object) new JSONObject(json),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(response));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        });
    }

    /**
     * Callers pass no Context, so the queue takes the one NHDataManager holds, or else the running
     * application's (DataUpdateService and the classic screens never set one there).
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Context context = NHDataManager.getInstance().getContext();
            try {
                if (context == null) {
                    context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
