/*
 * Sends API calls through one Volley RequestQueue and turns the replies into callbacks. The
 * request* methods call onStart on the UiNetwork, queue a NetworkRequest to NetConst.APP_API_URL,
 * and return a RequestInfo that retryRequest can resubmit later; postString instead sends a form
 * POST to any URL. Each reply body goes to handleResponse, which reads the ret code with Gson. It
 * routes the outcome to the UiNetwork if one is given, and otherwise to the IResponse. Transport
 * failures go to handleError, which reports them after one second. The Gson and Handler instances
 * are shared by all requests made through one helper.
 */
package com.norbelio.virtual.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norbelio.virtual.beans.StatusInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONObject;

public class VolleyHelper {

	private RequestQueue requestQueue;
	private Gson gson;
	private Context context;
	/**
	 * Created lazily on the first transport error. Volley delivers error callbacks on the main
	 * thread by default, so the Handler binds to that thread's Looper.
	 */
	private Handler handler = null;

	public VolleyHelper(Context context) {
		this.context = context;

		// One queue per helper; every request made through this instance goes into it.
		requestQueue = Volley.newRequestQueue(context);
		gson = new GsonBuilder().create();

	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void enqueueRequest(String tag, String baseURL, NetParams params,
			Listener<JSONObject> listener, ErrorListener errorListener) {

		NetworkRequest request = new NetworkRequest(baseURL, params, listener,
				errorListener);
		// A tag lets callers cancel a group of requests with RequestQueue.cancelAll(tag). A null
		// tag leaves the request untagged.
		if (tag != null) {
			request.setTag(tag);
		}
		requestQueue.add(request);
	}

	public <T extends StatusInfo> RequestInfo requestData(final NetParams params,
			final IResponse<T> response) {
		// No UiNetwork is passed, so onStart never fires and every outcome reaches response
		// directly.
		return requestWithoutTag(params, response, null);
	}
	
	public RequestInfo retryRequest(RequestInfo requestInfo){
		// Sends again with the stored values and returns a new RequestInfo holding the same three
		// values.
		return requestWithoutTag(requestInfo.getParams(), requestInfo.getResponse(), requestInfo.getNetwork());
	}
	
	public <T extends StatusInfo> RequestInfo requestWithTag(final String tag,
			final NetParams params, final IResponse<T> response,
			final UiNetwork network) {

		// onStart fires synchronously, before the request is queued.
		if (network != null) {
			network.onStart();
		}

		enqueueRequest(tag, NetConst.APP_API_URL, params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						Log.w("netresponse", json.toString());
						// When response is null the reply is only logged, and the UiNetwork gets
						// no outcome callback at all.
						if (response != null) {
							handleResponse(json.toString(), params, response, network);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (response != null) {
							handleError(error, response, network);
						}
					}
				});
		
		// This returned RequestInfo is what RequestExecute keeps for its retry listener.
		return new RequestInfo(params, response, network);
	}
	
	/**
	 * Behaves exactly like requestWithTag, with the same callbacks and return value.
	 */
	public <T extends StatusInfo> RequestInfo requestWithTagCopy(final String tag,
			final NetParams params, final IResponse<T> response,
			final UiNetwork network) {

		if (network != null) {
			network.onStart();
		}

		enqueueRequest(tag, NetConst.APP_API_URL, params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						Log.w("netresponse", json.toString());
						if (response != null) {
							handleResponse(json.toString(), params, response, network);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (response != null) {
							handleError(error, response, network);
						}
					}
				});
		
		return new RequestInfo(params, response, network);
	}

	/**
	 * Used by requestData and retryRequest. Because the request is queued without a tag, cancelAll
	 * by tag cannot reach it.
	 */
	public <T extends StatusInfo> RequestInfo requestWithoutTag(final NetParams params,
			final IResponse<T> response, final UiNetwork network) {

		if (network != null) {
			network.onStart();
		}

		enqueueRequest(null, NetConst.APP_API_URL, params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						Log.w("netresponse", json.toString());
						if (response != null) {
							handleResponse(json.toString(), params, response, network);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (response != null) {
							handleError(error, response, network);
						}
					}
				});
		
		return new RequestInfo(params, response, network);

	}
	
	/**
	 * Behaves exactly like requestWithoutTag.
	 */
	public <T extends StatusInfo> RequestInfo requestWithoutTagCopy(final NetParams params,
			final IResponse<T> response, final UiNetwork network) {

		if (network != null) {
			network.onStart();
		}

		enqueueRequest(null, NetConst.APP_API_URL, params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						Log.w("netresponse", json.toString());
						if (response != null) {
							handleResponse(json.toString(), params, response, network);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (response != null) {
							handleError(error, response, network);
						}
					}
				});
		
		return new RequestInfo(params, response, network);

	}

	/**
	 * queryParams become the query string through buildUrl, and postParams go into the form-encoded
	 * body.
	 */
	public <T> void postWithParams(String url, NetParams queryParams,
			final NetParams postParams, final IResponse<T> response,
			final UiNetwork network) {

		// queryParams is handed to buildUrl as a Map, so its empty values are left out of the URL.
		String fullUrl = RequestUtil.buildUrl(url, queryParams);

		postString(fullUrl, postParams, response, network);

	}

	public <T> void postString(String url, final NetParams postParams,
			final IResponse<T> response, final UiNetwork network) {

		Log.w("netrequest", "url=" + url);
		// postParams is dereferenced here, so it must not be null.
		Log.w("netrequest", "post=" + postParams.toString());

		if (network != null) {
			network.onStart();
		}
		// Unlike the request* methods, the reply is read as a String rather than a JSONObject, and
		// the caller supplies the full URL.
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String body) {
						// response is used without a null check, so callers must pass one for a
						// successful reply to be parsed.
						handleResponse(body, postParams, response, network);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error, response, network);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				return postParams;
			}
		};

		requestQueue.add(stringRequest);

	}

	private <T> void handleResponse(final String body, final NetParams params,
			final IResponse response, final UiNetwork network) {
		// The body is parsed twice: first into StatusInfo to read ret and msg, then, on success,
		// into response.getType().
		StatusInfo status = gson.fromJson(body, StatusInfo.class);
		Log.i("TTAG", status.toString());

		// On a bad request, a msg containing the userid text is treated as a login problem and
		// sent to onLoginRequired with the request's service param. Any other msg is reported as
		// an ordinary error.
		if (status.getRet() == NetConst.ERROR_BAD_REQUEST) {
			if (status.getMsg().contains("缺少必要参数userid")) {
				if (network == null) {
					response.onError(status.getRet(), status.getMsg());
				} else {
					network.onLoginRequired(params.get("service"));
				}
			} else {
				if (network == null) {
					response.onError(status.getRet(), status.getMsg());
				} else {
					network.onError(status.getRet(), status.getMsg());
				}
			}
		} else if (status.getRet() == NetConst.ERROR_UNAUTHORIZED) {
			if (network == null) {
				response.onError(status.getRet(), status.getMsg());
			} else {
				network.onLoginRequired(params.get("service"));
			}

		} else if (status.getRet() == NetConst.ERROR_NOT_ACCEPTABLE) {
			if (network == null) {
				response.onError(status.getRet(), status.getMsg());
			} else {
				network.onError(status.getRet(), status.getMsg());
				network.onFinished();
			}

		} else if (status.getRet() == NetConst.STATUS_OK) {
			Object parsed = null;
			try {
				// response.getType() supplies the full target type. Because IResponse is used raw,
				// the parsed Object is passed on unchecked.
				parsed = gson.fromJson(body, response.getType());
			} catch (Exception e) {
				// A Gson failure is reported with ret -1 and the exception message, and onSuccess
				// is not called.
				e.printStackTrace();
				if (network == null) {
					response.onError(-1, e.getMessage());
				} else {
					network.onError(-1, e.getMessage());
				}
				return;
			}

			// A null parse result is reported as an error carrying the server's ret and msg.
			if (parsed == null) {
				if (network == null) {
					response.onError(status.getRet(), status.getMsg());
				} else {
					network.onError(status.getRet(), status.getMsg());
				}

			} else {

				// onSuccess hides loading by default, and it runs before onUserData.
				if (network != null) {
					network.onSuccess();
				}

				response.onUserData(parsed);
			}

		} else {
			if (network == null) {
				response.onError(status.getRet(), status.getMsg());
			} else {
				network.onError(status.getRet(), status.getMsg());
			}

		}
	}

	private <T> void handleError(VolleyError error, final IResponse response,
			final UiNetwork network) {
		if (handler == null) {
			handler = new Handler();
		}

		// Reporting is delayed by 1000 ms. The VolleyError itself is not passed on, so every
		// transport failure looks the same: ret -1 with the fixed message, or onNetworkError.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (network == null) {

					response.onError(-1, "网络异常");
				} else {
					network.onNetworkError();
				}

			}
		}, 1000);
	}

}
