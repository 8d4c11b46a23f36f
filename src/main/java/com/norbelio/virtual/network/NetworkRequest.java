/*
 * Volley request that sends an optional JSON body and parses the whole reply into a JSONObject.
 * The constructors all chain down to the five-argument one. A URL alone means GET, a URL plus a
 * params map puts the params into the URL through RequestUtil.buildUrl, and a URL plus a
 * JSONObject means POST. Every instance gets a 10 second initial timeout with Volley's default
 * retry count and backoff multiplier.
 */
package com.norbelio.virtual.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest extends JsonRequest<JSONObject> {

    /**
     * Creates a new request.
     *
     * @param url      URL to fetch the JSON at
     * @param listener Listener to receive the JSON response
     */
    public NetworkRequest(String url, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // The body is null, so a GET sends nothing beyond the URL.
        this(Method.GET, url, null, listener, errorListener);
    }

    public NetworkRequest(String url, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The params become part of the URL rather than a body, and the request ends up as a GET
        // through the URL-only constructor.
        this(RequestUtil.buildUrl(url, params), listener, errorListener);
    }

    /**
     * Creates a new request.
     *
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public NetworkRequest(String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, jsonRequest, listener, errorListener);
    }

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public NetworkRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is the JSONObject's string form. A null jsonRequest stays null, so no body is
        // written.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
                listener, errorListener);
        // 10000 ms is the initial socket timeout, replacing Volley's shorter default. Retries and
        // backoff keep Volley's defaults.
        setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers declare.
            String jsonString = new String(response.data, "UTF-8");
            // The cache headers are parsed so Volley's cache can store and serve this reply.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
