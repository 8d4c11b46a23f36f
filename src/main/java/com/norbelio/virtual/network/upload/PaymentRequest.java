/*
 * A Volley GET request with no body. The reply is decoded as UTF-8 and parsed into a JSONObject,
 * with cache headers taken from the response.
 */
package com.norbelio.virtual.network.upload;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest extends JsonRequest<JSONObject>{
	
	public PaymentRequest(String url, Listener<JSONObject> listener,ErrorListener errorListener) {
		super(Method.GET, url, null, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {

			// Either failure, an unsupported charset or text that is not a JSON object, becomes a
			// ParseError. That error goes to the error listener instead of the success listener.
			String jsonString = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException jsone) {
			return Response.error(new ParseError(jsone));
		}
	}

}
